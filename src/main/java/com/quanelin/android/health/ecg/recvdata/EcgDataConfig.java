package com.quanelin.android.health.ecg.recvdata;

import android.os.Environment;

import java.io.File;

/**
 * 心电文件目录：接收的测量文件和下载的历史记录都放在这里
 */
public class EcgDataConfig {
    /**
     * Evaluated once when the class loads; EcgFileReceiver.dirPath copies it when that class
     * loads.
     */
    public static String ecgFileDir = Environment.getExternalStorageDirectory() + File.separator + "kaiyun"
            + File.separator + "ecg";
}
