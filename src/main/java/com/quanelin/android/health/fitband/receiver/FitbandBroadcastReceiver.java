package com.quanelin.android.health.fitband.receiver;

import com.raldenex.ryfibluetoothlibrary.receiver.GattBroadcastReceiver;
import com.quanelin.android.health.fitband.service.FitbandBluetoothService;

/**
 * 把FitbandBluetoothService的广播交给Listener
 */
public class FitbandBroadcastReceiver extends GattBroadcastReceiver {

    /**
     * Empty subtype of the library Callback so listeners can be declared with this package's type.
     */
    public interface Listener extends Callback {
    }

    /**
     * Uses the same PREFIX as FitbandBluetoothService. Changing the prefix on one side but not the
     * other would separate their broadcasts.
     */
    public FitbandBroadcastReceiver(Listener listener) {
        super(FitbandBluetoothService.PREFIX, listener);
    }
}
