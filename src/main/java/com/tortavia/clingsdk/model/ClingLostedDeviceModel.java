/*
 * Models a lost device together with the sightings reported for it. setContentWithMap fills the
 * inherited base fields from a server map, then derives a display name from the clingid it has
 * just read. It also turns each entry of the founds list into a ClingFoundDeviceModel. toUploadMap
 * goes the other way, building a map whose contents depend on which fields are filled.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.SdkUtils;
import com.tortavia.clingsdk.util.TagLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// history and current states of lost device
public class ClingLostedDeviceModel extends SearchingLostedDeviceBaseModel{
    private  static final String logTag = ClingLostedDeviceModel.class.getSimpleName();

    public String                   mstrPhoneNum;
    /**
     * Stays null until a map with a non-empty founds list is loaded.
     */
    public ArrayList<ClingFoundDeviceModel> mArrFounds;


    public ClingLostedDeviceModel() {

    }

    public ClingLostedDeviceModel(Map<String, Object> args) {
        setContentWithMap( args );
    }

    public void setContentWithMap(Map<String, Object> args) {
        // clingid
        mstrClingId     = SdkUtils.getStringValue(args, "clingid");

        // time lost, represent as timestamp in seconds.
        mlLostTime      = SdkUtils.getLongValue(args, "losttime");

        // id of server
        mlLostId        = SdkUtils.getLongValue(args, "lostid");

        // lost-device macadress
        mstrDeviceMac   = SdkUtils.getStringValue(args, "mac");

        // lost-device userid
        mnUserId        = SdkUtils.getIntValue(args, "userid");

        // lost-device located state
        mnFoundState    = SdkUtils.getIntValue(args, "status");

        // human-friendly name, derived from clingid.
        mstrDeviceName  = SdkUtils.getDeviceNameByClingId( mstrClingId );

        // The name is logged right after it is derived, so a null or unexpected value from the
        // clingid lookup appears in the log.
        TagLogger.logInfo( logTag, "mstrDeviceName is " + mstrDeviceName );
        // phone number used for finding this device.
        mstrPhoneNum    = SdkUtils.getStringValue(args, "");

        // load founds
        ArrayList<Map<String, Object>> arrFounds = SdkUtils.getArrayListValue(args, "founds" );
        // An absent or empty founds list leaves mArrFounds untouched, including any entries from
        // an earlier load.
        if ( arrFounds != null && arrFounds.size() > 0 ) {
            // An existing list is reused, so loading a second map appends its sightings after the
            // earlier ones instead of replacing them.
            if ( mArrFounds == null )
                mArrFounds  = new ArrayList<>();

            for ( Map<String, Object> map : arrFounds ) {
                ClingFoundDeviceModel found = new ClingFoundDeviceModel( map );

                mArrFounds.add( found );
            }
        }
    }


    /**
     * Leaves out phone number, name, location and sightings. A null clingid or mac prints as null.
     */
    @Override
    public String toString() {
        String retval       = null;
        String strClingId   = "{clingid:" + mstrClingId;
        String strLtime     = ", losttime:" + mlLostTime;
        String strLostid    = ", lostid:" + mlLostId;
        String strMac       = ", mac:" + mstrDeviceMac;
        String strUserid    = ", userid:" + mnUserId;

        retval              = strClingId + strLtime + strLostid + strMac + strUserid + "}";

        return retval;
    }

    /**
     * Returns null unless mlLostId exceeds a fixed constant, so zero or small ids yield no map.
     * The checks are nested: the userid entry needs a non-empty clingid, and everything after it
     * needs a positive userid and a non-null phone number. For example a valid lostid with an
     * empty clingid gives a map holding only lostid.
     */
    public Map<String,Object> toUploadMap() {
        Map<String, Object> retval          = null;

        // mlLostId
        if (mlLostId > (long)1388505600) { // timestamp of 2014-01-01 00:00 (UTC+8)
            retval = new HashMap<>();
            retval.put("lostid", mlLostId);

            // mstrClingId
            if (mstrClingId != null && mstrClingId.length() > 0) {
                retval.put("", mstrClingId);

                // mnUserId
                if (mnUserId > 0) {
                    retval.put("userid", mnUserId);

                    // mstrPhoneNum
                    if ( mstrPhoneNum != null ) {
                        retval.put("", mstrPhoneNum);

                        // mstrDeviceMac
                        if (mstrDeviceMac != null && mstrDeviceMac.length() > 0)
                            retval.put("", mstrDeviceMac);

                        // mstrDeviceName
                        if (mstrDeviceName != null && mstrDeviceName.length() > 0)
                            retval.put("", mstrDeviceName);

                        //latitude
                        if (mdLat > 0)
                            retval.put("", mdLat);

                        // longitude
                        if (mdLng > 0)
                            retval.put("", mdLng);

                        // address
                        if (mstrAddress != null && mstrAddress.length() > 0)
                            retval.put("", mstrAddress);
                    }
                }
            }
        }
        return retval;
    }
}
