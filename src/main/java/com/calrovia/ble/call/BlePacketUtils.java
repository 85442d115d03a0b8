package com.calrovia.ble.call;

import com.calrovia.ble.bean.constant.PacketProfile;

/**
 * Helpers for A5 frames and upgrade file names.
 */
public class BlePacketUtils {

    /**
     * The first frame of an A5 packet starts with the sender 0x10 0x00 (device) or 0x00 0x10
     * (phone); later frames start with their index only.
     */
    public static boolean isHeaderPacket(byte[] packet) {
        // Null or fewer than two bytes is never a header.
        return packet != null && packet.length >= 2
                && ((packet[0] == 0x10 && packet[1] == 0x00) || (packet[0] == 0x00 && packet[1] == 0x10));
    }

    public static PacketProfile toPacketProfile(int command) {
        return PacketProfile.getPacketCmd(command);
    }

    /**
     * Upgrade file names read "MODEL_Uxx_Cyyyy....": xx is the update model (hex), 0 when absent.
     */
    public static int getUpdateModel(String fileName) {
        // Splits on underscores only, so the extension stays in the last part. The first part
        // starting with U wins, even the model name: "X_U1A_C00.bin" gives 26 and "X_UZ" gives 0.
        String[] parts = fileName == null ? new String[0] : fileName.split("_");
        for (String part : parts) {
            if (part.length() > 1 && part.charAt(0) == 'U') {
                try {
                    return Integer.parseInt(part.substring(1), 16);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * the check model ("C" part) of an upgrade file name, null when absent
     */
    public static String getCheckModel(String fileName) {
        // Splits on dots too, so "X_U1A_CAB12.bin" gives "AB12" without the extension.
        String[] parts = fileName == null ? new String[0] : fileName.split("[_.]");
        for (String part : parts) {
            if (part.length() > 1 && part.charAt(0) == 'C') {
                return part.substring(1);
            }
        }
        return null;
    }
}
