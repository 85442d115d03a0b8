package com.calrovia.ble.parser;

import com.calrovia.ble.packet.ProtocolStateTracker;

import java.util.Collection;

/**
 * What a codec hands on. The codecs call the same events under different names (the A5 codec
 * onReceive..., the A6 one on...Request / onMeasureDataPacket, the pairing handlers override
 * onLoginReceived / onDataReceived / onUntreatedPacket); those names lead to the same method here.
 */
public abstract class WriteCallback {

    /**
     * Every hook does nothing unless overridden. A subclass can override either the shared method
     * or a single alias to handle that event on its own.
     */
    public void onDataParsed(String macAddress, Object data) {
    }

    public void onLoginReceived(String macAddress, ProtocolStateTracker packet) {
    }

    public void onDataReceived(String macAddress, ProtocolStateTracker packet) {
    }

    public void onUntreatedPacket(String macAddress, Collection packets) {
    }

    public void onDataSent(String macAddress, String value) {
    }

    public void onReceiveLoginRequest(String macAddress, ProtocolStateTracker packet) {
        // Both login names lead to onLoginReceived.
        onLoginReceived(macAddress, packet);
    }

    public void onLoginRequest(String macAddress, ProtocolStateTracker packet) {
        onLoginReceived(macAddress, packet);
    }

    public void onReceiveMeasureData(String macAddress, ProtocolStateTracker packet) {
        // Measure, init, ack, setting and user-info packets all reach onDataReceived. Overriding
        // it alone sees them all, with only the packet to tell them apart.
        onDataReceived(macAddress, packet);
    }

    public void onMeasureDataPacket(String macAddress, ProtocolStateTracker packet) {
        onDataReceived(macAddress, packet);
    }

    public void onInitRequest(String macAddress, ProtocolStateTracker packet) {
        onDataReceived(macAddress, packet);
    }

    public void onAckPacket(String macAddress, ProtocolStateTracker packet) {
        onDataReceived(macAddress, packet);
    }

    public void onSettingResponse(String macAddress, ProtocolStateTracker packet) {
        onDataReceived(macAddress, packet);
    }

    public void onUserInfoPacket(String macAddress, ProtocolStateTracker packet) {
        onDataReceived(macAddress, packet);
    }

    public void onReceivePackets(String macAddress, Collection packets) {
        // Both packet-list events reach onUntreatedPacket.
        onUntreatedPacket(macAddress, packets);
    }

    public void onIncompletePackets(String macAddress, Collection packets) {
        onUntreatedPacket(macAddress, packets);
    }

    /**
     * Leads to no other method, so it must be overridden to see messages.
     */
    public void onReceiveMessage(String macAddress, String message) {
    }
}
