/*
 * Represents one reminder with a time, name, weekday and flags, and can be filled from
 * comma-separated key:value text. Instances sort by minutes since midnight, then by name, and
 * count as equal on hour, minute and name. compareToChanged separately reports whether any other
 * setting differs.
 */
package com.tortavia.clingsdk.devicemodel;

public final class PERIPHERAL_USER_REMINDER_CONTEXT implements Comparable<Object>
{
    public int hour;
    public int minute;
    public int weekday;
    public String name;
    /**
     * Defaults to true and is overwritten only when the parser reaches the fourth field.
     */
    public boolean bRepeatDaily = true;
    public boolean isOclockAlarm;
    public boolean isEnable;

    public PERIPHERAL_USER_REMINDER_CONTEXT() {

    }

    public PERIPHERAL_USER_REMINDER_CONTEXT( String contentWithString ) {
        setContentWithString( contentWithString );
    }


    @Override
    public int compareTo( Object o ) {
        if (o == null)
        {
            return 1;
        }
        PERIPHERAL_USER_REMINDER_CONTEXT h = (PERIPHERAL_USER_REMINDER_CONTEXT)o;
        if ( hour*60 + minute > h.hour*60 + h.minute ) { return 1; }
        if ( hour*60 + minute < h.hour*60 + h.minute ) { return -1; }
        if ( name != null && h.name != null ) { return name.compareTo( h.name ); }
        return 0;
    }

    /**
     * Returns 1 if hour, minute, name, enable, o'clock flag or weekday differ; returns 0 when all
     * of these match or the argument is null. bRepeatDaily is not compared.
     */
    public int compareToChanged( Object o ){
        if ( o != null ) {
            PERIPHERAL_USER_REMINDER_CONTEXT context = (PERIPHERAL_USER_REMINDER_CONTEXT) o;
            if ( context.hour != hour ||
                    context.minute != minute ||
                    (context.name.equals(name) == false) ||
                    context.isEnable != isEnable ||
                    context.isOclockAlarm != isOclockAlarm ||
                    context.weekday != weekday
                    ) {
                return 1;
            } else {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when both names are non-null and hour, minute and name all match.
        PERIPHERAL_USER_REMINDER_CONTEXT h = (PERIPHERAL_USER_REMINDER_CONTEXT)o;
        if ( name != null && h != null && h.name != null )
        {
            return ( h.hour == hour && h.minute == minute && h.name.equals(name) );
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        // Any reminder at 0:00 hashes to 0.
        return (hour * 60 + minute) * name.hashCode();
    }

    /**
     * Fields are read by position, not by key: 0 hour, 1 minute, 2 name, 3 repeat, 4 o'clock;
     * parts after these are skipped. Example:
     * "hour:7,minute:30,name:Meds,bRepeatDaily:true,isOclockAlarm:false" gives a 7:30 reminder
     * named Meds.
     */
    public void setContentWithString( String src ) {
        weekday = 0;
        String [] parts = src.split( "," );
        // With fewer than five parts, only weekday changes.
        if ( parts.length < 5 ) { return; }

        for ( int i = 0; i < parts.length; i++ ) {
            String mPart = parts[i];
            String [] subParts = mPart.split( ":" );
            // A part with no colon stops parsing, and values set from earlier parts are kept.
            if ( subParts.length < 2 ) { return; }
            switch ( i ) {
                case 0 : { hour = Integer.valueOf( subParts[1] ); break; }
                case 1 : { minute = Integer.valueOf( subParts[1] ); break; }
                // Only the text between the first and second colon becomes the name.
                case 2 : { name = subParts[1]; break; }
                case 3 : { bRepeatDaily = Boolean.valueOf( subParts[1] ); break; }
                case 4 : { isOclockAlarm = Boolean.valueOf( subParts[1] ); break; }
                default : break;
            }
        }
    }

    @Override
    public String toString() {
        // Places weekday third, before name, so its field positions differ from those
        // setContentWithString reads.
        String retStr = "";
        retStr += (String.format("hour:%d,", hour ));
        retStr += (String.format("minute:%d,", minute ));
        retStr += (String.format("weekday:%d,", weekday ));
        retStr += (String.format("name:%s,", name ));
        retStr += (String.format("bRepeatDaily:%b,", bRepeatDaily ));
        retStr += (String.format("isOclockAlarm:%b,", isOclockAlarm ));
        retStr += (String.format("isEnable:%b", isEnable ));
        return retStr;
    }
}
