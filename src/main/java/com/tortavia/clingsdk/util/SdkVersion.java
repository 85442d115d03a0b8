/*
 * Reports whether the running Android API level is KitKat or newer.
 */
package com.tortavia.clingsdk.util;

public class SdkVersion
{

    public static boolean isAtLeastKitKat()
    {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
    }

}
