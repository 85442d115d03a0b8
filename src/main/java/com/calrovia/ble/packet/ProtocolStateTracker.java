package com.calrovia.ble.packet;

/**
 * One logical packet of a device protocol while its frames come in, and once whole. The A5 and
 * A6 codecs and the upgrade parser name the same fields differently: total is also the frame
 * type's count (getType), the expected length is also length / payload length, and the checksum
 * check is valid / checksumValid / crcValid.
 */
public class ProtocolStateTracker {
    private String checksum;
    private boolean checksumValid;
    private String command;
    private String data;
    private int dataLength;
    private int expectedLength;
    private String header;
    private String identifier;
    private int index;
    private int packetCount;
    private int packetIndex;
    private byte[] payload;
    private String profile;
    private String sender;
    private String source;
    private int total;
    private int totalLength;

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /**
     * setCrc and setChecksum write the same field.
     */
    public void setCrc(String crc) {
        this.checksum = crc;
    }

    public boolean isCrcValid() {
        return checksumValid;
    }

    public void setChecksumValid(boolean valid) {
        this.checksumValid = valid;
    }

    /**
     * setValid and setChecksumValid both set the flag that isCrcValid reads.
     */
    public void setValid(boolean valid) {
        this.checksumValid = valid;
    }

    /**
     * the command byte as hex: the one set, else the byte after the header in the data
     */
    public String getCommand() {
        if (command != null) {
            return command;
        }
        String h = getHeader();
        // Example: header "FE" and data "FE0A1122" give "0A". Data shorter than the header plus
        // two hex digits gives null. The data is assumed to start with the header, and this is not
        // checked.
        return data != null && data.length() >= h.length() + 2 ? data.substring(h.length(), h.length() + 2) : null;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public int getExpectedLength() {
        return expectedLength;
    }

    /**
     * getLength, getExpectedLength, setExpectedLength and setPayloadLength share one field.
     */
    public int getLength() {
        return expectedLength;
    }

    public void setExpectedLength(int expectedLength) {
        this.expectedLength = expectedLength;
    }

    public void setPayloadLength(int payloadLength) {
        this.expectedLength = payloadLength;
    }

    /**
     * what comes before the command in the data: the header set, else the identifier, else none
     */
    public String getHeader() {
        if (header != null) {
            return header;
        }
        // Never null, so getCommand can use its length. With neither header nor identifier set,
        // the command is the first byte of the data.
        return identifier != null ? identifier : "";
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPacketCount() {
        return packetCount;
    }

    public void setPacketCount(int packetCount) {
        this.packetCount = packetCount;
    }

    public int getPacketIndex() {
        return packetIndex;
    }

    public void setPacketIndex(int packetIndex) {
        this.packetIndex = packetIndex;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Returns the same field as getTotal.
     */
    public int getType() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(int totalLength) {
        this.totalLength = totalLength;
    }

    @Override
    public String toString() {
        // Goes through getCommand, so the command shown may be the one derived from the data.
        return "Packet[sender=" + sender + ", command=" + getCommand() + ", data=" + data + ", checksum=" + checksum
                + ", valid=" + checksumValid + "]";
    }
}
