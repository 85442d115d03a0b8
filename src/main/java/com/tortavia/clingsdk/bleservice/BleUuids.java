/*
 * Builds full 128-bit UUID strings for service FFE0 and its characteristics FFE1 to FFE9 from
 * their 16-bit short forms. It also records a display name for each in uuidNames, keyed by the
 * expanded string. Static fields are initialized in textual order, so the short-form fields are
 * assigned before the static block expands them.
 */
package com.tortavia.clingsdk.bleservice;

import java.util.HashMap;

public class BleUuids {
    /**
     * Keys are the expanded strings exactly as expandUuid builds them, so lookups must use the
     * same letter case.
     */
    private static HashMap<String, String> uuidNames = new HashMap<String, String>();
    public static String sportService, read0Char, read1Char, read2Char,
            read3Char, write0Char, write1Char,
            write2Char, write3Char, notifyChar;

    public static String read0Short = "FFE1",
    read1Short = "FFE2",
    read2Short = "FFE3",
    read3Short = "FFE4",
    write0Short = "FFE5",
    write1Short = "FFE6",
    write2Short = "FFE7",
    write3Short = "FFE8",
    notifyShort = "FFE9",
    genericAccessService = BleUuids.expandUuid("1800"),
    genericAttributeService = BleUuids.expandUuid("1801");


    /**
     * Standard Client Characteristic Configuration descriptor (0x2902) on the Bluetooth base UUID.
     */
    public static String clientConfigUuid = "00002902-0000-1000-8000-00805f9b34fb";


    static {
        // Runs after the field initializers above, so read0Short and the other short forms already
        // hold their values here.
        BleUuids.sportService = expandUuid("FFE0");
        BleUuids.read0Char = expandUuid(BleUuids.read0Short);
        BleUuids.read1Char = expandUuid(BleUuids.read1Short);
        BleUuids.read2Char = expandUuid(BleUuids.read2Short);
        BleUuids.read3Char = expandUuid(BleUuids.read3Short);
        BleUuids.write0Char = expandUuid(BleUuids.write0Short);
        BleUuids.write1Char = expandUuid(BleUuids.write1Short);
        BleUuids.write2Char = expandUuid(BleUuids.write2Short);
        BleUuids.write3Char = expandUuid(BleUuids.write3Short);
        BleUuids.notifyChar = expandUuid(BleUuids.notifyShort);


        uuidNames.put(BleUuids.sportService, "Cling Sport Service");
        uuidNames.put(BleUuids.read0Char, "read0");
        uuidNames.put(BleUuids.read1Char, "read1");
        uuidNames.put(BleUuids.read2Char, "read2");
        uuidNames.put(BleUuids.read3Char, "read3");

        uuidNames.put(BleUuids.write0Char, "write0");
        uuidNames.put(BleUuids.write1Char, "write1");
        uuidNames.put(BleUuids.write2Char, "write2");
        uuidNames.put(BleUuids.write3Char, "write3");

        uuidNames.put(BleUuids.notifyChar, "notify char");

    }

    /**
     * Inserts the short id into the Bluetooth base UUID and keeps the case it was given. For
     * example, "FFE0" becomes "0000FFE0-0000-1000-8000-00805f9b34fb".
     */
    public static String expandUuid(String shortUuid) {
        return String.format("0000%s-0000-1000-8000-00805f9b34fb", shortUuid);
    }

}
