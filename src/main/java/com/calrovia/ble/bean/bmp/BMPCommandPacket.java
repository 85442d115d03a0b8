/*
 * Builds an outgoing command message around one BMPCommand: getCmd maps it to a protocol command
 * value and getData builds the payload bytes. Latest-measurement requests need a count, set
 * through setLatestNum before getData runs; the other commands send their own status code as a
 * single byte.
 */
package com.calrovia.ble.bean.bmp;

import com.calrovia.ble.bean.DeviceMessage;
import com.calrovia.ble.bean.constant.PacketProfile;

public class BMPCommandPacket extends DeviceMessage {


    /**
     * 获取最近数据 需要制定 条数
     */
    private int latestNum;

    /**
     * 命令
     */
    private BMPCommand packetCmd;


    public BMPCommandPacket(BMPCommand packetCmd) {
        this.packetCmd = packetCmd;
    }

    @Override
    public int getCmd() {
        // All three delete commands share one protocol command; only the status byte from getData
        // tells them apart.
        if( packetCmd == BMPCommand.DeleteAllMeasurements ||
                packetCmd == BMPCommand.Delete24hMeasurements ||
                packetCmd == BMPCommand.DeleteSingleMeasurements  ){
            return PacketProfile.BMP_PUSH_MEASUREMENT_DELETE.getCommndValue();
        }
        else if( packetCmd == BMPCommand.GetLatest24hMeasurement ||
                packetCmd == BMPCommand.GetLatestSingleMeasurement  ){
            return PacketProfile.BMP_PUSH_MEASUREMENT_LATEST.getCommndValue();
        }
        else if( packetCmd == BMPCommand.ReadMeasurementTimeInterval  ){
            return PacketProfile.BMP_READ_MEASUREMENT_INTERVAL.getCommndValue();
        }
        // Unknown or a null command yields 0.
        return 0;
    }

    @Override
    public byte[] getData() {
        /**
         *
         * 获取最后一组的数据值
         * 1字节获取最近测量结果条数n
         * 1字节获取的数据类型：
         * 0x00：最近测量数据（24h）
         * 0x01：最近一次测量值（single）
         */
        if(packetCmd == BMPCommand.GetLatest24hMeasurement)
        {
            // The count is cast to one byte, so 300 is sent as 44; the second byte picks 24h data
            // (0x00) or the last single value (0x01).
            return new byte[]{(byte)latestNum,0x00};
        }
        else if(packetCmd == BMPCommand.GetLatestSingleMeasurement)
        {
            return new byte[]{(byte) latestNum, 0x01};
        }
        else if(packetCmd != null)
        {
            // Delete commands land here, e.g. DeleteAllMeasurements sends 0xFF.
            return new byte[]{(byte)packetCmd.getStatus()};
        }
        return null;
    }

    public int getLatestNum() {
        return latestNum;
    }

    public BMPCommand getPacketCmd() {
        return packetCmd;
    }

    public void setLatestNum(int latestNum) {
        this.latestNum = latestNum;
    }

    public void setPacketCmd(BMPCommand packetCmd) {
        this.packetCmd = packetCmd;
    }
}
