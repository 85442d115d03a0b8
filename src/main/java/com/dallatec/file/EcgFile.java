/*
 * Holds one ECG recording's settings and samples as public mutable fields, plus a static list of
 * section records shared by every instance. Display mode starts on and gain starts at 2, while the
 * other int fields start at 0. toString reports how many samples there are rather than the samples
 * themselves.
 */
package com.dallatec.file;

import java.util.ArrayList;
import java.util.List;

public class EcgFile {

    //fields
    public final static int MODE_OFF = 0;
    public final static int MODE_ON = 1;
    public static final int ANALYSIS_OFF = 0; //关闭程序分析波型
    public static final int ANALYSIS_ON = 1; //开启程序分析波型
    /**
     * The class has one list in total, so sections added while handling one file are seen through
     * every instance until removed.
     */
    public static List<SectionInfo> sections = new ArrayList<SectionInfo>();

    public int displayMode = MODE_ON;
    public int analysis;//程序分析模式
    public int measureMode;//测量模式
    public String time;
    public int smoothingMode;//平滑模式
    public List<Integer> ecgData = new ArrayList<Integer>();//ECG数据
    public int index;
    public int averageHeartRate;//平均心率
    public int gain = 2; //增益


    public static class SectionInfo {

        public int sectionId;
        public int sectionLength; //帧长度
        public int sectionIndex;

        @Override
        public String toString() {
            return "sectionInfo [sectionID=" + sectionId + ", sectionLength=" + sectionLength
                    + ", sectionIndex=" + sectionIndex + "]";
        }
    }


    @Override
    public String toString() {
        return "ECGFile [nMeasureMode=" + measureMode + ", nSmoothingMode=" + smoothingMode + ", time=" + time
                + ", ecgData=" + ecgData.size() + ", nAverageHR=" + averageHeartRate + ", nGain=" + gain + ", nAnalysis="
                + analysis + ", nIndex=" + index + "]";
    }

}
