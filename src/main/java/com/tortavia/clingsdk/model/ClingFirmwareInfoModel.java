/*
 * Holds firmware update details parsed from a server map, stamped with the local time in seconds
 * at which they were parsed.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.SdkUtils;
import com.tortavia.clingsdk.util.TimeUtils;

import java.util.Locale;
import java.util.Map;

public class ClingFirmwareInfoModel {
    private final String    logTag = ClingFirmwareInfoModel.class.getSimpleName();

    public long         mlUpdateTimestamp;                  // when this data was parsed
    public String       mstrVersion;
    public String       mstrFirmwareUrl;
    public String       mstrDescription;
    public int          mnSize;

    public ClingFirmwareInfoModel() {

    }

    public ClingFirmwareInfoModel(Map<String, Object> args) {
        setContentWithMap( args );
    }

    public void setContentWithMap(Map<String, Object> args) {
        // A null map leaves every field, including the update timestamp, as it was.
        if (args != null) {
            mstrVersion = SdkUtils.getStringValue(args, "version");
            mstrFirmwareUrl= SdkUtils.getStringValue(args, "url");
            mstrDescription= SdkUtils.getStringValue(args, "desc");
            mnSize = SdkUtils.getIntValue(args, "size");

            // The stamp is taken after the fields are read, and only when a map was given.
            mlUpdateTimestamp = TimeUtils.getCurrentTimeSeconds();
        }
    }

    /**
     * Locale.US keeps the size in plain digits whatever the device locale. The description is not
     * included.
     */
    @Override
    public String toString() {
        // The values are passed as format arguments, so a '%' in the version or URL is printed as
        // is.
        String retval = String.format( Locale.US, "Version: %s, Url: %s, size: %d", mstrVersion, mstrFirmwareUrl, mnSize );

        return retval;
    }
}
