/*
 * Holds one connection record that is either read from a server map or filled locally, and turned
 * back into a map for upload. Field initializers capture the session's user id and a time zone
 * offset when the object is built, whichever constructor is used. Those values are fixed at
 * construction, not re-read at upload.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.SdkUtils;
import com.tortavia.clingsdk.util.SessionState;
import com.tortavia.clingsdk.util.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class ClingBleAlarmConnectionModel extends ClingAddressModel{
    public int         mnUserid       = SessionState.getInstance().getUserMemberId();
    public long        mlTimezone     = TimeUtils.getBeijingOffsetSeconds();
    public String      mstrClingId    = "Unknown";              // from server.

    public boolean mbFromServer       = false;                  // did this data load from server?

    private final int indexA = 0;
    private final int indexB = 1;
    private final int indexC = 2;
    private final int indexD = 3;

    public ClingBleAlarmConnectionModel() {

    }

    public ClingBleAlarmConnectionModel(Map<String, Object> args ) {
        setContentWithMap( args );
    }


    public void setContentWithMap( Map<String, Object> args ) {
        mbFromServer = true;
        mlTimeStamp  = SdkUtils.getLongValue(args, "time");

        int intval   = SdkUtils.getIntValue(args, "isconn");
        // Any other value, such as 1 or 3, counts as connected and is uploaded as 1. A server
        // value of 2 is therefore sent back as 0.
        mbConnected  = !( intval==0 || intval==2 );             // 0 and 2 mean not connected
        mstrAddress  = SdkUtils.getStringValue(args, "address");
        mdLat= SdkUtils.getDoubleValue(args, "lat");
        mdLng= SdkUtils.getDoubleValue(args, "lng");

        mlDuration   = SdkUtils.getLongValue(args, "period");
        // The server's duration is kept separately and toUploadMap never sends it; only the period
        // goes back.
        mlDurationServer = SdkUtils.getLongValue(args, "duration");

    }

    public Map<String,Object> toUploadMap() {
        Map<String,Object> retval = new HashMap<>();
        retval.put("userid", mnUserid);
        retval.put("tz", mlTimezone);
        retval.put("time", mlTimeStamp);
        retval.put("lng", mdLng);
        retval.put("lat", mdLat);
        retval.put("isconn", mbConnected ? 1 : 0);
        retval.put("period", mlDuration);

        // A missing address is sent as the text N/A, so the address key is present in every upload
        // map.
        if(mstrAddress != null)
            retval.put("address", mstrAddress);
        else
            retval.put("address", "N/A");
        return retval;
    }
}
