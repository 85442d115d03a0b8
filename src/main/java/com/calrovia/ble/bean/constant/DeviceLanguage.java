package com.calrovia.ble.bean.constant;

/**
 * Codes are two-letter language tags such as en. There is no lookup from a code back to an entry.
 */
public enum DeviceLanguage {
    CHINESE("zh"),
    ENGLISH("en");

    private final String languageCode;

    DeviceLanguage(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }
}
