// Stand-in for the hidden ITelephony AIDL interface that CallHangup reaches by reflection.
package com.telephony.service.aidl;

import android.os.RemoteException;

public interface Telephony {

    boolean endCall() throws RemoteException;

    void endCallOrThrow() throws RemoteException;
}
