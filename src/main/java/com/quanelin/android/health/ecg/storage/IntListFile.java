/*
 * Stores integer lists as flat files of 4-byte little-endian values and reads them back.
 * writeIntList replaces any existing file and drains the caller's list as it packs each value low
 * byte first. readIntList reads the file in 1024-byte chunks and rebuilds one int from each group
 * of four bytes.
 */
package com.quanelin.android.health.ecg.storage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class IntListFile {
    /**
     * Null or empty input leaves the file system untouched. The caller's list is emptied as it is
     * encoded, and mkdir creates only the last directory level.
     */
    public static void writeIntList(String dirString, String fileName, List<Integer> datas) {
        if (datas == null || datas.size() == 0) {
            return;
        }
        File dirFile = new File(dirString);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        String pathString = dirString + "/" + fileName;
        //1.建立文件对象
        File file = new File(pathString);

        //如果文件存在，则删除
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //2.写入数据
        int index = 0;
        // Reserves four bytes per value plus one spare byte, but only the first index bytes are
        // written.
        int endIndex = datas.size() * 4 + 1;
        byte[] byte_data = new byte[endIndex];

        while (!datas.isEmpty()) {
            int data = datas.remove(0);
            byte_data[index++] = (byte) (data & 0xFF);
            byte_data[index++] = (byte) ((data & 0xFF00) >> 8);
            byte_data[index++] = (byte) ((data & 0xFF0000) >> 16);
            // Writes low byte first, so 0x12345678 becomes the bytes 78 56 34 12.
            byte_data[index++] = (byte) ((data & 0xFF000000) >> 24);
        }
        // The list is already empty here, so the first number printed is 0.
        System.out.println(  "datas.size()*4=" +datas.size() * 4+",index->" + index);
        FileOutputStream fos = null;
        try {
            // Append mode has no effect on the result, because the file was just deleted and
            // recreated empty.
            fos = new FileOutputStream(pathString, true);
            fos.write(byte_data,0,index);//把已填充的字节写到文件中
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Write failures are rethrown as unchecked exceptions, while directory and file
            // creation failures are only printed.
            throw new RuntimeException("Failed to write " + pathString, e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the file is missing or reading fails.
     */
    public static List<Integer> readIntList(String filePath) {

        FileInputStream fis = null;

        try {
            fis = new FileInputStream(filePath);

            InputStream in = new BufferedInputStream(fis);

            byte[] data = new byte[1024];

            int len;

            List<Integer> rawSampleDatas = new ArrayList<>();

            // Each chunk returned by read is decoded in groups of four from its own start.
            while((len = in.read(data)) != -1) {
                for(int index=0; index < len;) {
                    int byte0 = (data[index++] & 0x000000FF);
                    int byte1 = ((data[index++]<<8) & 0x0000FF00);
                    int byte2 = ((data[index++]<<16) & 0x00FF0000);
                    int byte3 = ((data[index++]<<24) & 0xFF000000);
                    // The masks keep the four bytes from overlapping, so the addition acts like a
                    // bitwise OR. A high byte of 0x80 or above yields a negative int, matching the
                    // value that was written.
                    int tmp = byte0+byte1+byte2+byte3;
                    rawSampleDatas.add(tmp);
                }
            }
            in.close();

            return rawSampleDatas;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
