// Stand-in for the hidden telephony AIDL stub (host code): a plain stand-in; it uses the service's own interface when the binder is local, and otherwise cannot drive the host's phone.
package com.telephony.service.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public class TelephonyStub {
    public static final String DESCRIPTOR = "com.android.internal.telephony.ITelephony";

    public static Telephony asInterface(final IBinder binder) {
        if (binder == null) return null;
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof Telephony) return (Telephony) local;
        // Unlike a generated AIDL proxy, this one makes no binder call.
        return new Telephony() {
            @Override
            public boolean endCall() {
                return false;
            }

            @Override
            public void endCallOrThrow() throws RemoteException {
                throw new RemoteException("the host telephony service is not reachable");
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        };
    }
}
