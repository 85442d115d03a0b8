package com.calrovia.lssleepanalyze_ndk;

public enum LSSleepAnalyzeVersion {
    /**
     * The only version there is; dataAnalysis takes it as an argument.
     */
    LSSleepAnalyzeVersion_V3
}
