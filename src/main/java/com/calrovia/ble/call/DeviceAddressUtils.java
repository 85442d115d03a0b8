package com.calrovia.ble.call;

import java.util.Collection;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Address, UUID and time-zone helpers.
 */
public class DeviceAddressUtils {

    /**
     * "aa:bb:cc:dd:ee:ff" or "AABBCCDDEEFF" as "AA:BB:CC:DD:EE:FF"; null for anything else
     */
    public static String normalize(String macAddress) {
        if (macAddress == null) {
            return null;
        }
        // Colons are stripped first so both forms pass; any other separator fails the match.
        // Locale.ENGLISH keeps upper-casing the same whatever the device locale.
        String hex = macAddress.replace(":", "").toUpperCase(Locale.ENGLISH);
        if (!hex.matches("[0-9A-F]{12}")) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    /**
     * the 16-bit short form ("2A9D") of a Bluetooth base UUID, else the whole UUID
     */
    public static String formatUuid(UUID uuid) {
        if (uuid == null) {
            // The text "null", so log lines stay readable.
            return "null";
        }
        String text = uuid.toString().toUpperCase(Locale.ENGLISH);
        // Only UUIDs on the Bluetooth base whose top 16 bits are zero are shortened.
        // 00002A9D-0000-1000-8000-00805F9B34FB gives "2A9D".
        if (text.startsWith("0000") && text.endsWith("-0000-1000-8000-00805F9B34FB")) {
            return text.substring(4, 8);
        }
        return text;
    }

    /**
     * the phone's Bluetooth address as hex with no separators; zeros when it can't be read
     */
    public static String getAddressHex() {
        String address = null;
        try {
            // getDefaultAdapter returns null on devices without Bluetooth; getAddress can throw
            // SecurityException without the Bluetooth permission.
            android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
            address = adapter == null ? null : adapter.getAddress();
        } catch (SecurityException e) {
            address = null;
        }
        String hex = address == null ? null : normalize(address);
        // Zeros rather than null, so callers always get 12 digits.
        return hex == null ? "000000000000" : hex.replace(":", "");
    }

    /**
     * the local time zone's offset in hours
     */
    public static float getTimeZone() {
        // Includes daylight saving in force now; UTC+5:30 gives 5.5.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
    }

    /**
     * the local time zone's raw offset in milliseconds
     */
    public static int getTimeZoneOffset() {
        // Unlike getTimeZone, excludes daylight saving.
        return TimeZone.getDefault().getRawOffset();
    }

    /**
     * Only null and empty collections count as empty; an empty string or array does not.
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof Collection) {
            return ((Collection) value).isEmpty();
        }
        return false;
    }
}
