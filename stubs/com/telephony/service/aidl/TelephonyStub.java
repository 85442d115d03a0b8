// Stand-in for ITelephony.Stub: the phone service is not there off a device, so no proxy is made.
package com.telephony.service.aidl;

import android.os.IBinder;

public class TelephonyStub {

    public static Telephony asInterface(IBinder binder) {
        return null;
    }
}
