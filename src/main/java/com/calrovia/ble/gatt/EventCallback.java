/*
 * Callback contract that receives a CharacteristicReadRequest event, either alone or with a
 * boolean finished flag.
 */
package com.calrovia.ble.gatt;

import com.calrovia.ble.connect.gatt.support.CharacteristicReadRequest;

public interface EventCallback {
    void onEvent(CharacteristicReadRequest event);

    void onEventWithFlag(CharacteristicReadRequest event, boolean finished);
}
