/*
 * Holds the values of one ECG record, which the parsers in EcgFileIo fill and saveEcgFile writes
 * back, together with the section descriptors that parseEcgFile reads from its input.
 */
package com.dallatec.file2;

import java.util.ArrayList;
import java.util.List;

public class EcgFile {

    public static final int SMOOTHING_OFF = 0x00;
    public static final int SMOOTHING_ON = 0x01;
    public static final int MEASURE_MODE_OFF = 0x00;
    public static final int MEASURE_MODE_ON = 0x01;

    public int leadCount = 0x01;
    public String time;
    /**
     * Sample values; both ECG parsers add at most 4500 entries, each limited to 12 bits, so values
     * range from 0 to 4095.
     */
    public List<Integer> ecgData = new ArrayList<Integer>();
    /**
     * Static, so every EcgFile shares this one list; parseEcgFile clears it and refills it with
     * six entries on each call, replacing the previous input's entries.
     */
    public static List<SectionInfo> sections = new ArrayList<SectionInfo>();
    public int index;
    /**
     * leadCount and gain start at 1 and 2; parseEcgRecord reads both from its input, while
     * parseEcgFile reads only gain.
     */
    public int gain = 0x02;

    public int smoothingMode;
    public int averageHeartRate;
    public int analysisResult;
    public int measureMode;

    @Override
    public String toString() {
        return "ECGFile [nMeasureMode=" + measureMode + ", nSmoothingMode="
                + smoothingMode + ", time=" + time + ", ecgData="
                + ecgData.size() + ", nAverageHR=" + averageHeartRate
                + ", nGain=" + gain + ", nAnalysis=" + analysisResult
                + ", nIndex=" + index + "]";
    }

    public static class SectionInfo {
        public int sectionId;
        public int sectionLength;
        public int sectionIndex;

        @Override
        public String toString() {
            return "sectionInfo [sectionID=" + sectionId + ", sectionLength="
                    + sectionLength + ", sectionIndex=" + sectionIndex + "]";
        }
    }

}
