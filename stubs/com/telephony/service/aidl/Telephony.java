// Stand-in for the hidden telephony AIDL interface (com.android.internal.telephony.ITelephony, host code): ends the ringing call.
package com.telephony.service.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface Telephony extends IInterface {
    boolean endCall() throws RemoteException;

    void endCallOrThrow() throws RemoteException;
}
