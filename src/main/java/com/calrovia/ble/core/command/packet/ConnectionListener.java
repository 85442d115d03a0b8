package com.calrovia.ble.core.command.packet;

import com.calrovia.ble.bean.constant.PacketProfile;

import java.util.List;

/**
 * A setting push on its way to a device: the command bytes, what they set, and for WeChat
 * devices the same setting as AirSync frames.
 */
public class ConnectionListener {
    private byte[] data;
    private String address;
    private PacketProfile profile;
    private List frames;

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getPacketData() {
        return data;
    }

    /**
     * Returns the same array as getPacketData, and neither method copies it.
     */
    public byte[] toBytes() {
        return data;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setProfile(PacketProfile profile) {
        this.profile = profile;
    }

    public PacketProfile getPacketProfile() {
        return profile;
    }

    /**
     * For WeChat devices the frames carry the same setting as the command bytes.
     */
    public void setFrames(List frames) {
        this.frames = frames;
    }

    public List getFrames() {
        return frames;
    }
}
