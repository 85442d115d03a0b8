package com.calrovia.lssleepanalyze_ndk;

/**
 * One sleep period: when it began and ended (seconds since 1970), minutes of deep, light and
 * awake sleep in it, and how often the sleeper woke.
 */
public class LSSleepAnalyzeResult {
    /**
     * Filled by dataAnalysis from one group of six native values.
     */
    public long sleepTimeUTC;
    public long getupTimeUTC;
    public int deepSleepTime;
    public int lightSleepTime;
    public int awakeSleepTime;
    public int awakeCount;
}
