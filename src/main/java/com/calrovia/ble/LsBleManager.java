package com.calrovia.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.calrovia.ble.bean.BloodPressureData;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PairedConfirmInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.bean.WeightData_A3;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceRegisterState;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.OperationCommand;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.bluetooth.BluetoothStateManager;
import com.calrovia.ble.bmp.connection.BmpDeviceConnection;
import com.calrovia.ble.command.DeviceManager;
import com.calrovia.ble.command.PacketBuilder;
import com.calrovia.ble.command.device.BleDevice;
import com.calrovia.ble.command.device.session.PedometerDeviceSession;
import com.calrovia.ble.connect.pairing.PairingConnection;
import com.calrovia.ble.connect.pairing.PairingDeviceHandler;
import com.calrovia.ble.core.DeviceListener;
import com.calrovia.ble.core.command.CommandSender;
import com.calrovia.ble.core.command.packet.ConnectionListener;
import com.calrovia.ble.core.log.level.LogLevel;
import com.calrovia.ble.core.scan.ScanManager;
import com.calrovia.ble.core.session.SessionManager;
import com.calrovia.ble.history.HistorySyncManager;
import com.calrovia.ble.protocol.connect.BaseDeviceConnection;

import java.util.List;

/**
 * The SDK's entry point: search, pairing, the data-receive service for bound devices, and the
 * setting pushes of LSDeviceSettingProfiles. Results come on the main thread.
 * Blood-pressure monitors are received through BmpDeviceConnection, the other devices through
 * the data session DeviceManager makes for their protocol.
 * Status: FREE, DEVICE_SEARCH while searching, DEVICE_PAIR while pairing, DATA_RECEIVE while the
 * data-receive service runs.
 */
public class LsBleManager extends LSDeviceSettingProfiles {
    private static LsBleManager instance;
    private Context context;
    /**
     * Bound to the main looper, whichever thread first calls getInstance.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HistorySyncManager historySync = new HistorySyncManager(handler);
    private ManagerStatus status = ManagerStatus.FREE;
    private ReceiveDataCallback dataCallback;
    private PairCallback pairCallback;
    private BleDevice pairingSession;
    private WeightUserInfo productUserInfo;
    private PedometerUserInfo pedometerUserInfo;
    private BroadcastReceiver bluetoothReceiver;
    private BroadcastReceiver messageReceiver;

    /**
     * Lazy singleton; synchronized so concurrent first calls cannot create two managers.
     */
    public static synchronized LsBleManager getInstance() {
        if (instance == null) {
            instance = new LsBleManager();
        }
        return instance;
    }

    public boolean initialize(Context context) {
        if (context == null) {
            return false;
        }
        // The application context is kept where there is one, so the process-long singleton holds
        // no Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        BluetoothStateManager.getInstance().init(this.context);
        // Set only after BluetoothStateManager is initialised; search, pairing and the
        // data-receive service all refuse to start without it.
        initFlag = true;
        return true;
    }

    public boolean hasInitialized() {
        return initFlag;
    }

    /**
     * when Bluetooth is turned off every connection ends and the status goes back to FREE
     */
    public void registerBluetoothBroadcastReceiver(Context context) {
        // Registers once; later calls are ignored, even with another context.
        if (bluetoothReceiver != null || context == null) {
            return;
        }
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // A missing extra reads as ERROR, which never matches STATE_OFF.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    // A pairing in progress is not stopped here, because stopDataReceiveService
                    // skips the pairing session.
                    stopSearch();
                    stopDataReceiveService();
                }
            }
        };
        // Registered on the application context, so it outlives the caller's context.
        context.getApplicationContext().registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * an incoming call is shown on the connected bands; their call reminder setting decides
     * whether they vibrate
     */
    public void registerMessageService() {
        // Needs initialize first, because the receiver is registered on the stored context; a
        // second call is ignored.
        if (context == null || messageReceiver != null) {
            return;
        }
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                // Only a ringing state with a number is pushed; the platform leaves the number out
                // when the app may not read it.
                if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE)) && number != null) {
                    pushIncomingCall(number);
                }
            }
        };
        // Registered on the same stored context that unregisterMessageService uses.
        context.registerReceiver(messageReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    public void unregisterMessageService() {
        if (messageReceiver != null) {
            try {
                context.unregisterReceiver(messageReceiver);
            } catch (IllegalArgumentException e) {
                // already gone with the context it was registered on
            }
            messageReceiver = null;
        }
    }

    private void pushIncomingCall(String number) {
        // Built once and sent unchanged to every matching band.
        byte[] data = PacketBuilder.buildStringMessage(MessageType.INCOMING_CALL.getValue(), number);
        for (BleDevice session : SessionManager.getInstance().getSessions().values()) {
            // Only connected sessions whose protocol string matches A5, ignoring case, get the
            // call.
            if (session.getConnectState() == DeviceConnectState.CONNECTED_SUCCESS
                    && ProtocolType.A5.toString().equalsIgnoreCase(session.getDeviceInfo().getProtocolType())) {
                ConnectionListener packet = new ConnectionListener();
                packet.setData(data);
                packet.setAddress(session.getMacAddress());
                packet.setProfile(PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER);
                // No listener is given, so a failed push to one band is not reported.
                session.sendPushMessage(packet, null);
            }
        }
    }

    public boolean isSupportLowEnergy() {
        return BluetoothStateManager.getInstance().isLowEnergySupported();
    }

    public boolean isOpenBluetooth() {
        return BluetoothStateManager.getInstance().isBluetoothEnabled();
    }

    public ManagerStatus getLsBleManagerStatus() {
        return status;
    }

    /**
     * false when not initialised, Bluetooth is off or the manager is busy
     */
    public boolean searchLsDevice(SearchCallback callback, List<DeviceType> deviceTypes, BroadcastType broadcastType) {
        // Search needs FREE, so it is refused while the data-receive service runs or a pairing is
        // open.
        if (!initFlag || callback == null || !isBluetoothAvailable() || status != ManagerStatus.FREE) {
            printLogMessage(getGeneralLogInfo(null, "failed to search, status=" + status + "; init=" + initFlag, LogLevel.Warning_Message, null, true));
            return false;
        }
        // If the scan does not start, status stays FREE and nothing is logged.
        if (!ScanManager.getInstance().startScan(deviceTypes, callback)) {
            return false;
        }
        status = ManagerStatus.DEVICE_SEARCH;
        return true;
    }

    public void stopSearch() {
        ScanManager.getInstance().stopScan();
        // Only a search status is reset, so calling this during pairing or data receive leaves
        // their status alone.
        if (status == ManagerStatus.DEVICE_SEARCH) {
            status = ManagerStatus.FREE;
        }
    }

    /**
     * connects the device; onPairResults(device, 0) once it is ready (a band: once its pairing
     * flow confirmed, after the app answered CMD_RANDOM_NUMBER with inputOperationCommand; a scale:
     * once its A2/A3 or A6 pairing flow bound it), 1 when the connection fails or drops first, the
     * flow's own code when it fails. The device is then a measure device.
     */
    public void pairingWithDevice(final LsDeviceInfo deviceInfo, PairCallback callback) {
        // Refused only while another pairing runs; a search in progress is stopped below, and a
        // running data-receive service is kept. The refusal reports 1, and deviceInfo may be null.
        if (!initFlag || deviceInfo == null || callback == null || status == ManagerStatus.DEVICE_PAIR) {
            if (callback != null) {
                callback.onPairResults(deviceInfo, 1);
            }
            return;
        }
        // The search stops before status changes, so stopSearch's reset to FREE is overwritten by
        // DEVICE_PAIR.
        stopSearch();
        status = ManagerStatus.DEVICE_PAIR;
        pairCallback = callback;
        final BleDevice session = DeviceManager.getInstance().createDeviceSession(context, deviceInfo);
        // pairingSession marks the one live pairing; the listener below ignores events from any
        // other session.
        pairingSession = session;
        SessionManager.getInstance().addSession(session);
        // && binds tighter than ||, so connection sessions and pedometer sessions still pairing
        // finish through onPairedResults. All other sessions succeed as soon as they connect.
        final boolean flow = session instanceof BaseDeviceConnection
                || session instanceof PedometerDeviceSession && ((PedometerDeviceSession) session).isPairing();
        session.setDeviceListener(new DeviceListener() {
            @Override
            public void onConnectStateChange(String macAddress, DeviceConnectState state) {
                // Once finishPairing clears pairingSession, late events from this session are
                // dropped.
                if (session != pairingSession) {
                    return;
                }
                if (state == DeviceConnectState.CONNECTED_SUCCESS && !flow) {
                    finishPairing(deviceInfo, 0);
                } else if (state == DeviceConnectState.CONNECTED_FAILED || state == DeviceConnectState.DISCONNECTED) {
                    // A drop before the flow confirmed counts as failure 1.
                    finishPairing(deviceInfo, 1);
                }
            }

            @Override
            public void onDeviceCommand(String macAddress, OperationCommand command) {
                if (session == pairingSession && pairCallback != null) {
                    // The broadcast ID goes in the macAddress argument. The random number comes
                    // only from pedometer sessions; otherwise the value is null.
                    pairCallback.onDeviceOperationCommandUpdate(deviceInfo.getBroadcastID(), command,
                            session instanceof PedometerDeviceSession ? ((PedometerDeviceSession) session).getRandomNumber() : null);
                }
            }

            /** an A3 scale's users: the app's user number (1 when it gives none) is bound */
            @Override
            public void onDeviceUserList(String macAddress, List userList) {
                // The user number is the app's when it is above 0, else 1; for example, 0 or no
                // user info binds user 1. The session is cast to PairingConnection, so only such
                // sessions may send a user list.
                if (session == pairingSession && pairCallback != null) {
                    pairCallback.onDiscoverUserInfo(deviceInfo.getBroadcastID(), userList);
                    int number = productUserInfo != null && productUserInfo.getProductUserNumber() > 0 ? productUserInfo.getProductUserNumber() : 1;
                    ((PairingConnection) session).bindDeviceUser(number, "");
                }
            }

            @Override
            public void onPairedResults(String macAddress, int result) {
                if (session == pairingSession) {
                    finishPairing(deviceInfo, result);
                }
            }
        });
        session.connect();
    }

    private void finishPairing(LsDeviceInfo deviceInfo, int result) {
        // Callback and session are taken and cleared first. Events caused by the teardown, and a
        // new pairing started from the callback, then see no pairing.
        PairCallback callback = pairCallback;
        BleDevice session = pairingSession;
        pairCallback = null;
        pairingSession = null;
        if (session != null) {
            // The listener is removed before disconnect, so the DISCONNECTED that disconnect
            // causes cannot finish the pairing a second time.
            session.setDeviceListener(null);
            session.disconnect();
            // The pairing connection is not kept; the device connects again when the data-receive
            // service starts.
            SessionManager.getInstance().removeSession(session.getMacAddress());
        }
        // DATA_RECEIVE when data sessions are still open, else FREE, whatever the status was
        // before pairing.
        status = SessionManager.getInstance().getSessions().isEmpty() ? ManagerStatus.FREE : ManagerStatus.DATA_RECEIVE;
        if (result == 0) {
            // User info is attached only on success, and only if the app set some.
            if (productUserInfo != null) {
                deviceInfo.setUserInfo(productUserInfo);
            }
            // A successfully paired device joins the measure devices.
            SessionManager.getInstance().addDevice(deviceInfo);
        }
        if (callback != null) {
            // The app hears last, after all state is reset.
            callback.onPairResults(deviceInfo, result);
        }
    }

    /**
     * answers a device's request for an ID while pairing
     */
    public void registeringDeviceID(String broadcastId, String deviceId, DeviceRegisterState state) {
        // Sessions that handle pairing themselves confirm the ID directly; others get a register
        // packet.
        if (pairingSession instanceof PairingDeviceHandler) {
            ((PairingDeviceHandler) pairingSession).confirmRegister(deviceId, state);
            return;
        }
        pushToPairingDevice(broadcastId, PacketBuilder.buildRegisterCommand(deviceId, state), PacketProfile.DEVICE_REGISTE_DEVIEC_ID);
    }

    public void inputOperationCommand(String broadcastId, OperationCommand command, Object value) {
        // The random number is sent as its String.valueOf text; a null value or any other command
        // is ignored.
        if (command == OperationCommand.CMD_RANDOM_NUMBER && value != null) {
            pushToPairingDevice(broadcastId, PacketBuilder.buildPairingRandomCommand(String.valueOf(value), true),
                    PacketProfile.PEDOMETER_PAIRING_RANDOM);
        } else if (command == OperationCommand.CMD_PAIRED_CONFIRM && value instanceof PairedConfirmInfo) {
            PairedConfirmInfo info = (PairedConfirmInfo) value;
            if (pairingSession instanceof PairingDeviceHandler) {
                ((PairingDeviceHandler) pairingSession).confirmPairing(info.getUserNumber(), info.getConfirmState());
                return;
            }
            pushToPairingDevice(broadcastId, PacketBuilder.buildPairedConfirmCommand(info.getConfirmState(), info.getUserNumber()),
                    PacketProfile.DEVICE_A6_BIND_NOTICE);
        }
    }

    private void pushToPairingDevice(String broadcastId, byte[] data, PacketProfile profile) {
        BleDevice session = pairingSession;
        // Dropped without notice when no pairing runs or the broadcast ID differs (compared
        // ignoring case).
        if (session == null || broadcastId == null || !broadcastId.equalsIgnoreCase(session.getDeviceInfo().getBroadcastID())) {
            return;
        }
        ConnectionListener packet = new ConnectionListener();
        packet.setData(data);
        packet.setAddress(session.getMacAddress());
        packet.setProfile(profile);
        // An empty listener, so the push result is ignored.
        session.sendPushMessage(packet, new OnSettingListener() {
        });
    }

    /**
     * Null clears it. It chooses the A3 user number and is attached to a newly paired device.
     */
    public void setProductUserInfo(WeightUserInfo userInfo) {
        this.productUserInfo = userInfo;
    }

    public boolean setPedometerUserInfo(PedometerUserInfo userInfo) {
        // Returns false only for null.
        if (userInfo == null) {
            return false;
        }
        this.pedometerUserInfo = userInfo;
        return true;
    }

    /**
     * the devices the data-receive service connects; null clears them
     */
    public void setMeasureDevice(List<LsDeviceInfo> devices) {
        // The service stops first, so no session of a removed device stays connected; the pairing
        // session is left open.
        stopDataReceiveService();
        SessionManager.getInstance().clear();
        if (devices != null) {
            for (LsDeviceInfo device : devices) {
                addMeasureDevice(device);
            }
        }
    }

    public boolean addMeasureDevice(LsDeviceInfo deviceInfo) {
        // A MAC address and protocol type are required; nothing else is checked.
        if (deviceInfo == null || deviceInfo.getMacAddress() == null || deviceInfo.getProtocolType() == null) {
            return false;
        }
        SessionManager.getInstance().addDevice(deviceInfo);
        return true;
    }

    public void registerDataSyncCallback(ReceiveDataCallback callback) {
        this.dataCallback = callback;
    }

    /**
     * connects every measure device and keeps delivering what they send; false when not
     * initialised, there is none, or the manager is searching or pairing
     */
    public boolean startDataReceiveService(ReceiveDataCallback callback) {
        // A null callback keeps the one registered before.
        if (callback != null) {
            dataCallback = callback;
        }
        // Allowed again while receiving; a second call only connects devices that have no session
        // yet.
        if (!initFlag || dataCallback == null || SessionManager.getInstance().getDeviceMap().isEmpty()
                || (status != ManagerStatus.FREE && status != ManagerStatus.DATA_RECEIVE)) {
            return false;
        }
        status = ManagerStatus.DATA_RECEIVE;
        for (LsDeviceInfo device : SessionManager.getInstance().getDeviceMap().values()) {
            // A device that already has a session, including one being paired, is not connected
            // twice.
            if (SessionManager.getInstance().getDeviceSession(device.getMacAddress()) != null) {
                continue;
            }
            BleDevice session = DeviceType.SPHYGMOMANOMETER.getValue().equals(device.getDeviceType())
                    ? new BmpDeviceConnection(device.getMacAddress(), device, context)
                    : DeviceManager.getInstance().createDataSession(context, device);
            // The listener is set before connect so the first state change is not missed.
            session.setDeviceListener(new DataListener(device));
            SessionManager.getInstance().addSession(session);
            session.connect();
        }
        return true;
    }

    public boolean stopDataReceiveService() {
        for (BleDevice session : SessionManager.getInstance().getSessions().values()) {
            // The pairing session stays, so stopping data receive never aborts a pairing.
            if (session == pairingSession) {
                continue;
            }
            session.setDeviceListener(null);
            session.disconnect();
            SessionManager.getInstance().removeSession(session.getMacAddress());
        }
        // Pending history timeouts are cancelled so none fires after the service stopped.
        historySync.cancelAllTimeouts();
        // Only a receiving status is reset; a pairing keeps DEVICE_PAIR.
        if (status == ManagerStatus.DATA_RECEIVE) {
            status = ManagerStatus.FREE;
        }
        return true;
    }

    public DeviceConnectState checkDeviceConnectState(String macAddress) {
        BleDevice session = SessionManager.getInstance().getDeviceSession(macAddress);
        // UNKNOWN when there is no session, for example a measure device before the service
        // starts.
        return session == null ? DeviceConnectState.UNKNOWN : session.getConnectState();
    }

    public void cancelAllUpgradeProcess() {
        if (status == ManagerStatus.UPGRADE_FIRMWARE_VERSION) {
            status = ManagerStatus.FREE;
        }
    }

    /**
     * hands a data session's events to the app's callback
     */
    private class DataListener extends DeviceListener {
        private final LsDeviceInfo device;

        DataListener(LsDeviceInfo device) {
            this.device = device;
        }

        @Override
        public void onConnectStateChange(String macAddress, DeviceConnectState state) {
            if (state == DeviceConnectState.DISCONNECTED) {
                historySync.stopReceiving(device.getBroadcastID());
            }
            if (dataCallback != null) {
                // The state is reported before device info, and device info only on a successful
                // connect.
                dataCallback.onDeviceConnectStateChange(state, device.getBroadcastID());
                if (state == DeviceConnectState.CONNECTED_SUCCESS) {
                    dataCallback.onReceiveDeviceInfo(device);
                }
            }
        }

        @Override
        public void onMeasurementDataReceived(String macAddress, Object data, PacketProfile profile) {
            // Read once so the whole dispatch uses one callback even if it is replaced meanwhile.
            ReceiveDataCallback callback = dataCallback;
            if (callback == null) {
                return;
            }
            // a band's stored sleep and heart rate open a history sync, reported through onHistoryDataNotify
            historySync.onDataReceived(device, data, callback, null);
            // Weight types are tested before the profile, so weight data never reaches the
            // pedometer callback. Pedometer data carries the MAC address, the rest the broadcast
            // ID.
            if (data instanceof WeightData_A3) {
                callback.onReceiveWeightData_A3((WeightData_A3) data);
            } else if (data instanceof WeightData_A2) {
                callback.onReceiveWeightDta_A2((WeightData_A2) data);
            } else if (profile != null && profile != PacketProfile.UNKNOWN) {
                callback.onReceivePedometerMeasureData(data, profile, macAddress);
            } else {
                callback.onReceiveMeasureData(data, device.getBroadcastID());
            }
        }
    }
}
