/*
 * Orders MinuteData objects by minuteTimeStamp, ascending, for use with raw-typed sorting APIs.
 */
package com.tortavia.clingsdk.util;

import com.tortavia.clingsdk.model.MinuteData;

import java.util.Comparator;

public class MinuteDataComparator implements Comparator
{

    /**
     * Returns only -1, 0 or 1; e.g. stamps 100 and 160 give -1, so the earlier minute sorts first.
     */
    public int compareByTimestamp( MinuteData minD1, MinuteData minD2 )
    {
        if ( minD1.minuteTimeStamp > minD2.minuteTimeStamp )
        {
            return 1;
        }
        else if ( minD1.minuteTimeStamp < minD2.minuteTimeStamp )
        {
            return -1;
        }
        else
        {
            return 0;
        }
    }


    @Override
    public int compare( Object lhs, Object rhs )
    {
        // Throws ClassCastException if either argument is not a MinuteData.
        MinuteData minD1 = (MinuteData) lhs;
        MinuteData minD2 = (MinuteData) rhs;
        return compareByTimestamp( minD1, minD2 );
    }

}
