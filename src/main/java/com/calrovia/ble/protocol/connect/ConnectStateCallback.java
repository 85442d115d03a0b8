package com.calrovia.ble.protocol.connect;

import com.calrovia.ble.protocol.connection.DeviceConnectListener;

/**
 * What a pairing connection hears from its GATT link: the connection state and the read,
 * written and changed characteristics.
 */
public abstract class ConnectStateCallback extends DeviceConnectListener {
}
