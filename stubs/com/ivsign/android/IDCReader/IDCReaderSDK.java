// Stand-in for the ID-card reader's IDCReaderSDK (vendor native decoder, not served): its licence check stays in force; no licence can pass it, so it decodes nothing.
package com.ivsign.android.IDCReader;

import android.os.Environment;

import java.io.File;

public class IDCReaderSDK {
    /** Init's answers: 0 ready; the rest refuse. */
    public static final int NO_DATA_FILES = -1, LICENCE_REFUSED = -2, NOT_INITIALISED = -3;

    private static File wltlib() {
        return new File(Environment.getExternalStorageDirectory(), "wltlib");
    }

    /**
     * Checks base.dat and license.lic in wltlib. The vendor signs each licence for one device with a key
     * that cannot be had, so this stand-in can verify none: every licence is refused.
     */
    public static int Init() {
        File base = new File(wltlib(), "base.dat"), licence = new File(wltlib(), "license.lic");
        if (!base.isFile() || base.length() == 0 || !licence.isFile() || licence.length() == 0) return NO_DATA_FILES;
        return LICENCE_REFUSED;
    }

    /** Decodes a card frame; 1 on success. Without a passed Init there is nothing to decode with. */
    public static int unpack(byte[] dataIn, byte[] photo) {
        return NOT_INITIALISED;
    }
}
