package com.calrovia.ble.command;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Tells the kinds of firmware apart.
 */
public class GattCharacteristicKind {
    /**
     * Short upper-case UUID strings, the same list as GattUuids.
     */
    public static final List<String> READ_DEVICE_INFO_CHARACTERISTIC = GattUuids.READ_DEVICE_INFO_CHARACTERISTIC;
    private static GattCharacteristicKind instance;

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized GattCharacteristicKind getInstance() {
        if (instance == null) {
            instance = new GattCharacteristicKind();
        }
        return instance;
    }

    /**
     * meta firmware comes as a .hex file
     */
    public boolean isMetaUpgradeFile(File file) {
        // Case-insensitive, so ".HEX" matches too.
        return file != null && file.getName().toLowerCase(Locale.ENGLISH).endsWith(".hex");
    }

    /**
     * LeFood (kitchen scale) check models start with "LF"
     */
    public boolean isLeFoodModel(String checkModel) {
        // Case-insensitive, so "lf" matches too.
        return checkModel != null && checkModel.toUpperCase(Locale.ENGLISH).startsWith("LF");
    }
}
