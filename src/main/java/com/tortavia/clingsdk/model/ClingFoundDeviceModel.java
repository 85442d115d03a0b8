/*
 * Records one sighting of a lost device, read from a server map, and builds the upload map for
 * reporting a sighting. Location, address, lost id and user id live in the inherited base fields.
 * Both setContentWithMap and toUploadMap use those fields.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.SdkUtils;

import java.util.HashMap;
import java.util.Map;

public class ClingFoundDeviceModel extends SearchingLostedDeviceBaseModel {
    private static final String         logTag               = ClingFoundDeviceModel.class.getSimpleName();

    public int                          mnFoundId            = 0;    // primary-key on server
    public long                         mlFoundTime          = 0;    // when device was found
    public int                          mnBluetoothRssi;             // bluetooth rssi (dbm)

    public ClingFoundDeviceModel() {

    }

    public ClingFoundDeviceModel(Map<String, Object> args) {
        setContentWithMap( args );
    }

    /**
     * Overwrites the fields from the map without checking args for null here. Found id and found
     * time are read, but toUploadMap never sends them.
     */
    public void setContentWithMap(Map<String, Object> args) {
        mnFoundId   = SdkUtils.getIntValue(args, "id" );
        mlFoundTime = SdkUtils.getLongValue(args, "foundtime" );
        mdLat = SdkUtils.getDoubleValue(args, "lat" );
        mdLng = SdkUtils.getDoubleValue(args, "lng" );
        mstrAddress = SdkUtils.getStringValue(args, "address" );
        mlLostId    = SdkUtils.getLongValue(args, "lostid" );
        mnUserId    = SdkUtils.getIntValue(args, "userid" );
        mnBluetoothRssi     = SdkUtils.getIntValue(args, "" );
    }

    /**
     * Returns null unless mlLostId is positive. Coordinates are sent only when non-zero, so
     * unset (zero) values are omitted.
     */
    public Map<String,Object> toUploadMap() {
        // For example lostid 12, userid 0, lat 0, lng 116.4 and an empty address give a map
        // holding only lostid 12 and lng 116.4.
        Map<String,Object> retval   = null;

        if ( mlLostId > 0 ) {
            retval = new HashMap<>();
            // lostid
            retval.put("lostid", mlLostId);
            // userid
            if ( mnUserId > 0 )
                retval.put("userid", mnUserId);
            // latitude
            if ( mdLat != 0 )
                retval.put("lat", mdLat );
            // longitude
            if ( mdLng != 0 )
                retval.put("lng", mdLng );
            // address
            if ( mstrAddress != null && mstrAddress.length() > 0)
                retval.put("address", mstrAddress );
        }
        return retval;
    }
}
