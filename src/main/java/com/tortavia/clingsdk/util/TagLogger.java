/*
 * Static, tag-filtered logging over Android's Log. A message is handled only when its tag was
 * first added with enableTag; otherwise every log method does nothing. Android output is further
 * gated by the enabled switch, and logVerbose and logInfo also need ClingSdk.mbEnableDebugMode.
 * Each accepted message is then passed to report, which forwards it with a timestamp to
 * SdkUtils.report only when verbose, debug mode and enabled are all true.
 */
package com.tortavia.clingsdk.util;

import android.util.Log;

import com.tortavia.clingsdk.ClingSdk;

import java.util.HashSet;
import java.util.Set;

public abstract class TagLogger
{
    private static String tag = TagLogger.class.getSimpleName();

    /**
     * Master switch checked before every Android log call and inside report.
     */
    public static boolean enabled = true;

    /**
     * Gates only report; Android logging ignores it.
     */
    protected static boolean verbose = false;

    // set of enabled tags, initially empty
    protected static Set<String> enabledTags = new HashSet<String>();


    // no instance
    protected TagLogger()
    {
    }


    /**
     * Formats only when arguments are given, so a message with a literal percent sign and no
     * arguments passes through unchanged.
     */
    protected static String format( String format, Object... args )
    {
        if ( args != null && args.length > 0 )
            format = String.format( format, args );
        return format;
    }


    protected static void report( int priority, String tag, String format, Object... args )
    {
        if ( verbose && ClingSdk.mbEnableDebugMode && enabled )
        {
            String msg = format( format, args );
            long millis = TimeUtils.getCurrentTimeMillis();

            SdkUtils.report( priority, millis, tag, msg );
        }
    }


    public static void enableTag( String tag )
    {
        // Recreates the set if it was nulled, since the field is protected and can be replaced.
        if ( enabledTags == null )
        {
            enabledTags = new HashSet<String>();
        }

        if ( isTagEnabled( tag ) == false )
            enabledTags.add( tag );
    }


    // ////////////////////////////////////////////////////////////////////////////
    // /////////////////////////// Log To Android Log /////////////////////////////
    // ////////////////////////////////////////////////////////////////////////////


    public static void logVerbose( String tag, String format, Object... args )
    {
        if ( isTagEnabled( tag ) )
        {
            String msg = format( format, args );
            if ( ClingSdk.mbEnableDebugMode && enabled )
                Log.v( tag, msg );

            report( Log.VERBOSE, tag, format, args );
        }
    }


    public static void logHexDump( String tag, byte[] data )
    {
        if ( isTagEnabled( tag ) == true && enabled == true )
        {
            StringBuilder builder = new StringBuilder();

            // Writes 16 bytes per line as two-digit hex; e.g. 20 bytes give one line of 16 in the
            // loop and one of 4 after it. data must be non-null.
            for ( int i = 0; i < data.length; ++i )
            {
                builder = builder.append( String.format( "%02x ", data[i] ) );
                if ( ( i + 1 ) % 16 == 0 )
                {
                    logInfo( tag, builder.toString() );
                    builder = new StringBuilder();
                }
            }

            if ( builder.length() > 0 && enabled )
            {
                logInfo( tag, builder.toString() );
            }
        }
    }


    public static void disableTag( String tag )
    {
        if ( isTagEnabled( tag ) )
        {
            enabledTags.remove( tag );
        }

    }


    public static void logInfo( String tag, String format, Object... args )
    {
        if ( isTagEnabled( tag ) )
        {
            if ( ClingSdk.mbEnableDebugMode && enabled )
                Log.i( tag, format( format, args ) );

            // report gets Log.DEBUG here, one level below the Log.INFO that logNotice reports,
            // even though Android receives Log.i.
            report( Log.DEBUG, tag, format, args );
        }
    }


    public static void logNotice( String tag, String format, Object... args )
    {
        if ( isTagEnabled( tag ) )
        {
            String msg = format( format, args );
            // Unlike logInfo, Android output here does not need debug mode.
            if ( enabled )
                Log.i( tag, msg );

            report( Log.INFO, tag, format, args );
        }
    }


    private static boolean isTagEnabled( String tag )
    {
        // A null set counts as no tags enabled.
        return enabledTags != null && enabledTags.contains( tag );
    }


    public static void logWarning( String tag, String format, Object... args )
    {
        if ( isTagEnabled( tag ) )
        {
            String msg = format( format, args );
            if ( enabled )
                Log.w( tag, msg );

            report( Log.WARN, tag, format, args );
        }
    }


    public static void logError( String tag, String format, Object... args )
    {
        if ( isTagEnabled( tag ) )
        {
            String msg = format( format, args );
            if ( enabled )
                Log.e( tag, msg );

            report( Log.ERROR, tag, format, args );
        }
    }

}
