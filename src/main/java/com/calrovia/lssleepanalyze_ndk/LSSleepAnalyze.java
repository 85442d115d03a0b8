package com.calrovia.lssleepanalyze_ndk;

import java.util.ArrayList;

/**
 * Sleep staging of a wristband's activity samples (one byte a sample, 0xFF where the band has
 * none), done by the native library LSSleepAnalyze.
 */
public class LSSleepAnalyze {

    static {
        // Loaded when the class is first used. Without the native library, that first use throws
        // UnsatisfiedLinkError.
        System.loadLibrary("LSSleepAnalyze");
    }

    /**
     * the sleep periods in the samples; null when the data can't be analysed (not hex, or no
     * samples)
     *
     * @param hexData        the samples as hex, two digits each
     * @param startUtc       time of the first sample, seconds since 1970
     * @param sampleSeconds  seconds between samples
     * @param timeZoneOffset the local offset from UTC in seconds
     */
    public static ArrayList<LSSleepAnalyzeResult> dataAnalysis(String hexData, long startUtc, int sampleSeconds, int timeZoneOffset,
                                                              LSSleepAnalyzeConfig config, LSSleepAnalyzeVersion version) {
        // An odd length, fewer than one sample, or a sample interval of zero or less returns null
        // before the native call is made.
        if (hexData == null || hexData.length() < 2 || hexData.length() % 2 != 0 || sampleSeconds <= 0) {
            return null;
        }
        byte[] samples = new byte[hexData.length() / 2];
        for (int i = 0; i < samples.length; i++) {
            // Upper and lower case hex both parse: "0aFF" gives the samples {0x0A, 0xFF}. Any
            // other character returns null.
            int hi = Character.digit(hexData.charAt(2 * i), 16);
            int lo = Character.digit(hexData.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            samples[i] = (byte) (hi << 4 | lo);
        }
        // With no config, all options are off.
        LSSleepAnalyzeConfig c = config != null ? config : new LSSleepAnalyzeConfig();
        long[] periods = analyze(samples, startUtc, sampleSeconds, c.isEnableNap(), c.isEnableMulti());
        if (periods == null) {
            return null;
        }
        ArrayList<LSSleepAnalyzeResult> results = new ArrayList<LSSleepAnalyzeResult>();
        // The values are read in groups of six, and any leftover is dropped: 13 values give two
        // results.
        for (int i = 0; i + 5 < periods.length; i += 6) {
            LSSleepAnalyzeResult result = new LSSleepAnalyzeResult();
            result.sleepTimeUTC = periods[i];
            result.getupTimeUTC = periods[i + 1];
            // Minutes and counts are narrowed to int.
            result.deepSleepTime = (int) periods[i + 2];
            result.lightSleepTime = (int) periods[i + 3];
            result.awakeSleepTime = (int) periods[i + 4];
            result.awakeCount = (int) periods[i + 5];
            results.add(result);
        }
        return results;
    }

    /**
     * six values a sleep period: fell asleep, got up (utc s), deep, light, awake (min), times
     * woken
     */
    private static native long[] analyze(byte[] samples, long startUtc, int sampleSeconds, boolean naps, boolean multiple);
}
