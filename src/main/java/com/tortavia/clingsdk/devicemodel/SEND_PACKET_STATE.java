package com.tortavia.clingsdk.devicemodel;

/**
 * Send state for one outgoing packet.
 */
public class SEND_PACKET_STATE {
    public byte []data; // transfered data;

    public boolean sent; // if this packet has been sent
    public float sendTime;   // when to send
    public int attempts; // how many tries for this packet

    public SEND_PACKET_STATE () {
        // A fresh packet starts as sent, so it is not queued until this is cleared.
        sent = true;
        sendTime = 0;
        attempts = 0;
    }
}
