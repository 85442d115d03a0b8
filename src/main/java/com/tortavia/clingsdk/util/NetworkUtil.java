/*
 * Checks whether the device has an active network that is both connected and available, logging
 * each step under its own tag.
 */
package com.tortavia.clingsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil
{
    private static final String tag = NetworkUtil.class.getSimpleName();

    protected static Context appContext = null;


    // Convenience method for checking network status.
    public static boolean isNetworkConnected( android.content.Context context )
    {
        boolean ret = false;
        try
        {
            // Enables this class's tag on every call so the info lines below reach TagLogger's
            // output.
            TagLogger.enableTag( tag );
            if ( context != null )
            {
                ConnectivityManager connectivity = (ConnectivityManager) context
                        .getSystemService( Context.CONNECTIVITY_SERVICE );

                // ret stays false when there is no connectivity service, no active network, or the
                // network is not both connected and available.
                if ( connectivity == null )
                {
                    TagLogger.logInfo( tag, "active network: no connectivity service" );
                } else
                {
                    NetworkInfo info = connectivity.getActiveNetworkInfo();

                    TagLogger.logInfo( tag, "active network: " + info );
                    if ( info != null && info.isConnected() && info.isAvailable() )
                    {
                        TagLogger.logInfo( tag, "connected network: " + info );
                        ret = true;
                    }
                }
            }
        } catch ( Exception e )
        {
            // Any exception is printed and the method falls back to false.
            e.printStackTrace();
        }
        return ret;
    }

}
