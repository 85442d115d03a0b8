package com.raldenex.ryfibluetoothlibrary.service;

import android.content.Intent;
import android.os.IBinder;


import java.util.Locale;

/**
 * GATT link to the scale: broadcasts its state and each notification as uppercase hex bytes
 * separated by spaces ("D2 01 02 58"), and writes commands given as hex strings.
 */
public class BluetoothService extends GattService<BluetoothService> {
    public static final String PREFIX = "com.raldenex.ryfibluetoothlibrary.le.";

    public class ServiceBinder extends GattBinder {
    }

    public BluetoothService() {
        super(PREFIX);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder();
    }

    /** Writes a command given as hex, such as "A0" + type or "FAF8" + time. */
    public boolean writeCommand(String hex) {
        // A null hex string returns false without writing. For example, "A00A" writes the bytes A0
        // 0A.
        return hex != null && writeBytes(hexToBytes(hex));
    }

    /** A command with a type and three numbers, each number written as hex bytes. */
    public boolean writeParamCommand(String cmd, String type, String first, String second, String third) {
        // Each number takes as many bytes as it needs: cmd "A0", type "01" and numbers 10, 200,
        // 300 give "A0010AC8012C".
        return writeCommand(cmd + type + numberToHex(first) + numberToHex(second) + numberToHex(third));
    }

    private static String numberToHex(String decimal) {
        // Input is decimal and may have spaces around it. Anything else throws
        // NumberFormatException.
        String hex = Integer.toHexString(Integer.parseInt(decimal.trim())).toUpperCase(Locale.US);
        // Pads to whole bytes: 10 gives "A" and then "0A"; 300 gives "12C" and then "012C".
        return hex.length() % 2 == 0 ? hex : "0" + hex;
    }

    private static byte[] hexToBytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Every two hex chars become one byte: "C8" becomes (byte) 200.
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }
}
