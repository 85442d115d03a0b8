package com.tortavia.clingsdk.model;

import java.util.Comparator;

public class ClingAddressModel {
    /**
     * Shared location and connection record that the alarm connection and lost or found device
     * models extend.
     */
    public boolean       mbConnected          = false;

    public boolean       mbIsTracking         = false;

    public long          mlTimeStamp          = 0;

    public double        mdLng                = 0;                    // gps:longitude
    public double        mdLat                = 0;                    // gps:latitude
    public float         mfDis                = 0e0f;                 // current datapoint distance
    public long          mDeltaPace           = 0;

    public long          mlDuration           = 0;                    // duration of this connection
    public long          mlDurationServer     = 0;                    // duration server will calculate.
    public String        mstrAddress          = null;                 // human-readable address

    public long          mPace                = 0;                    // how long to run one km
    public boolean       mbUploaded           = false;                // has been uploaded?
    public int           mnGpsType            = 0;                    // gps coordinate type

    public float         mfDisFromStart       = 0;                    // running distance from start point, in meters
    public int           mnMilestoneNum       = 0;                    // milestone count, used for notifying running progress.


    /**
     * Orders points by mlTimeStamp, oldest first.
     */
    public static class AscendComparator implements Comparator<ClingAddressModel> {
        @Override
        public int compare(ClingAddressModel lhs, ClingAddressModel rhs) {
            // The timestamps are compared as longs, so gaps wider than the int range keep the
            // correct sign of the result.
            return Long.compare(lhs.mlTimeStamp, rhs.mlTimeStamp);
        }
    }
}
