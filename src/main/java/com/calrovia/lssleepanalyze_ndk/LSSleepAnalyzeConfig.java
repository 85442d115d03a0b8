package com.calrovia.lssleepanalyze_ndk;

/**
 * Analysis options: heart rate (the samples carry none, so it changes nothing), naps (periods
 * under three hours kept), several periods a day (else only the longest).
 */
public class LSSleepAnalyzeConfig {
    /**
     * All false by default, which is the config dataAnalysis uses when it is given none.
     */
    private boolean enableHR;
    private boolean enableNap;
    private boolean enableMulti;

    public void setEnableHR(boolean enableHR) {
        this.enableHR = enableHR;
    }

    public void setEnableNap(boolean enableNap) {
        this.enableNap = enableNap;
    }

    public boolean isEnableNap() {
        return enableNap;
    }

    public void setEnableMulti(boolean enableMulti) {
        this.enableMulti = enableMulti;
    }

    public boolean isEnableMulti() {
        return enableMulti;
    }
}
