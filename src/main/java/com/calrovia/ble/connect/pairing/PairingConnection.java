/*
 * Runs a Bluetooth LE pairing handshake as a step machine over a queue of PairingFlow steps.
 * connectDevice resets the handshake state and passes the queue, with bleCallback, to the base
 * connection; connectBluetoothDevice then runs the first step. GATT write completions come back
 * through handleCharacteristicWrite into onWriteComplete, and notifications come through
 * handleCharacteristicChanged into savePassword, saveRandomNumber, handleUserList or
 * onCharacteristicStatusChange. Each of these either executes the step that nextStep() returns or
 * only stores it in currentStep to wait for a later event, such as bindDeviceUser. Steps that need
 * two events, like broadcast-ID write plus random number, or password plus notify-enable, advance
 * on whichever arrives second; results go to the DeviceListener, and deviceStatus then returns to
 * FREE.
 */
package com.calrovia.ble.connect.pairing;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Message;

import com.calrovia.ble.bean.DeviceUserInfo;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConfigInfoType;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceUnit;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ProductUserInfoType;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.bluetooth.BluetoothStateManager;
import com.calrovia.ble.connect.gatt.support.CharacteristicReadRequest;
import com.calrovia.ble.core.DeviceListener;
import com.calrovia.ble.core.DeviceStatus;
import com.calrovia.ble.core.data.DeviceSettingStore;
import com.calrovia.ble.core.command.packet.ConnectionListener;
import com.calrovia.ble.core.log.Logger;
import com.calrovia.ble.core.log.level.LogLevel;
import com.calrovia.ble.command.GattUuids;
import com.calrovia.ble.command.PacketBuilder;
import com.calrovia.ble.protocol.connect.BaseDeviceConnection;
import com.calrovia.ble.protocol.connection.DeviceConnectListener;
import com.calrovia.ble.packet.PacketType;
import com.calrovia.ble.protocol.flow.PairingFlow;
import com.calrovia.ble.protocol.step.StepQueueBuilder;
import com.calrovia.ble.call.ByteUtils;
import com.calrovia.ble.util.DataParser;
import com.calrovia.ble.util.UuidConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * Connection that runs the pairing steps of a device.
 */
@SuppressLint({"DefaultLocale" , "InlinedApi"})
public class PairingConnection extends BaseDeviceConnection {

    // Chooses the branch in onCharacteristicStatusChange: kitchen and generic-fat protocols only
    // record the next step, while the others wait for both the password and the notify flag.
    ProtocolType protocolType;
    // Set from the profile's first service in connectBluetoothDevice, which must run before any
    // sendPacket; the log lines print characters 4 to 8 of its string form, the 16-bit part of a
    // base-UUID service.
    UUID serviceUuid;
    // Filled from bytes 1 to 4 of the password notification by savePassword, then stored as hex
    // text on deviceInfo at RECEIVE_PASSWORD; resetState allocates a fresh four-byte buffer.
    private byte[] passwordBytes;
    // Together with broadcastIdWritten, this gates leaving WRITE_BROADCAST_ID. Either the write
    // completion or the random-number notification may arrive first, and the second one to arrive
    // advances the step.
    private boolean randomReceived ;
    // Bytes 1 to 4 of the random-number notification, passed with the device password to
    // buildKeyCommand at WRITE_XOR_RESULTS.
    private byte[] randomBytes;
    private boolean broadcastIdWritten;
    // Set only by savePassword; the SET_NOTIFY step moves on once this and notifySet are both
    // true.
    private boolean passwordReceived;
    private boolean passwordPending;

    // Set by bindDeviceUser after validation, and 0 after resetState. A nonzero value is written
    // into byte 2 of the user-info packet and is reported on the paired result.
    private int userNumber;
    private String userName;
    // -1 after resetState; WRITE_UNBIND_USER_NUMBER sends whatever value it holds at that moment.
    private int unbindUserNumber;

    // Routes the base class's GATT events back into this connection.
    private DeviceConnectListener bleCallback = new DeviceConnectListener() {

        @Override
        public void onCharacteristicRead(CharacteristicReadRequest request) {
            PairingConnection.this.handleCharacteristicRead(request);
        }

        @Override
        public void onCharacteristicWrite(CharacteristicReadRequest request) {
            PairingConnection.this.handleCharacteristicWrite(request);
        }

        @Override
        public void onCharacteristicChanged(CharacteristicReadRequest request) {
            PairingConnection.this.handleCharacteristicChanged(request);
        }

        @Override
        public void onConnectionStateChange(DeviceConnectState status) {
            // Connect-state events skip the step machine; onConnectState only records them and
            // forwards some to the listener.
            PairingConnection.this.onConnectState(status);
        }
    };

    // When it fires, it cancels pairing; handleDisconnect reports a failed pairing (-1) unless the
    // step is WAITING_FOR_DISCONNECT. cancelRunnables removes it from the handler.
    Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {

            printLogMessage( getPrintLogInfo("cancel for paring device reason=timeout",1));
            PairingConnection.this.handleDisconnect(DisconnectStatus.CANCEL);

        }

    };

    // Incremented only by reconnectDevice and set back to 0 by the constructor and
    // handleDisconnect. reconnect() retries while it is below 5: at count 4 it posts firstTime
    // after 1000 ms, and at count 5 it gives up.
    int reconnectCount;


    /**
     * Creates the pairing connection
     *
     * @param deviceId
     *            Device ID
     * @param options
     *            Device connection parameters
     * @param context
     *            Context
     */
    public PairingConnection(String deviceId, LsDeviceInfo options, Context context) {
        super(deviceId);
        super.init(deviceId, options, context);
        reconnectCount = 0;
        // Both start null. packetHandler must be assigned before any step that calls
        // packetHandler.nextPacket(), such as WRITE_USER_INFO or WRITE_UTC_TIME.
        protocolHandler = null;
        packetHandler = null;
    }

    // Called by connectDevice before every connect, so a reconnect starts the handshake from clean
    // flags, fresh four-byte buffers and an empty user list.
    protected void resetState() {

        notifySet = false; // set notify flag
        notifySet = false;
        passwordReceived = false;
        passwordBytes = new byte[4];
        randomBytes = new byte[4];
        userList = new ArrayList<DeviceUserInfo>();
        userNumber = 0;
        unbindUserNumber = -1;
        randomReceived = false;
        broadcastIdWritten = false;
    }

    // handler may be null before the base connection sets it, so the removals are guarded; both
    // the pairing timeout and the pending firstTime connect attempt are dropped.
    final void cancelRunnables() {
        // clear connection timeout thread
        if (this.handler != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler.removeCallbacks(this.firstTime);
        }
    }
    // Does not increment the count itself, because reconnectDevice does that. When it gives up,
    // handleDisconnect resets the count to 0, and the listener is told DISCONNECTED even if
    // handleDisconnect already reported a failed pairing.
    final void reconnect() {
        if (reconnectCount < 5) {
            printLogMessage(getPrintLogInfo("reconnect device with count=" + reconnectCount,1));
            handler.postDelayed(firstTime, 1000);
        } else {
            printLogMessage(getPrintLogInfo("failed to reconnect device with count=" + reconnectCount,1));

            handleDisconnect(DisconnectStatus.CANCEL);
            deviceStatus = DeviceStatus.FREE;
            if (getDeviceListener() != null) {
                getDeviceListener().onConnectStateChange(
                        getDevice(),
                        DeviceConnectState.DISCONNECTED,this);
            }
        }
    }

    /**
     * Sends the stored user information to the listener
     */
    private void sendUserInfo() {
        // Chosen by device-type code: "04" reports pedometer user info, "01" and "02" report
        // weight user info, and any other type reports nothing. Each report is sent only if a
        // record for the MAC address is stored; getDeviceType() must not be null.
        DeviceListener absListener = getDeviceListener();
        if (absListener != null) {
            final String deviceType = deviceInfo.getDeviceType();
            if (deviceType.equals("04")) {
                //send user message to android
                PedometerUserInfo userInfo = DeviceSettingStore.getInstance().getPedometerUserInfo(
                        deviceInfo.getMacAddress());
                if (userInfo != null) {
                    absListener.onProductUserInfo(deviceInfo,
                            userInfo.getDeviceId(),
                            ProductUserInfoType.PEDOMETER_USER_INFO);
                }
            } else if (deviceType.equals("02")
                    || deviceType.equals("01")) {
                //send weight user message to android
                WeightUserInfo userInfo = DeviceSettingStore.getInstance().getWeightUserInfo(
                        deviceInfo.getMacAddress());
                if(userInfo!=null)
                {
                    absListener.onProductUserInfo(deviceInfo,
                            userInfo.getDeviceId(),
                            ProductUserInfoType.WEIGHT_USER_INFO);
                }
                //send weight vibration message to android
                if(userInfo!=null && DeviceSettingStore.getInstance().getVibrationVoice(
                        deviceInfo.getMacAddress())!=null){
                    // The vibration-voice report needs both the weight user info and a stored
                    // vibration-voice record for this address.
                    getDeviceListener().onProductUserInfo(deviceInfo,
                            userInfo.getDeviceId(),
                            ProductUserInfoType.VIBRATION_VOICE);
                }
            }
        }

    }

    // Runs after every write that carries data. Depending on currentStep, it either executes the
    // next step at once or only stores it in currentStep, leaving an external event to continue
    // the flow.
    final void onWriteComplete() {
        // give the package send completion flag
        if (currentStep == PairingFlow.WRITE_BROADCAST_ID) {
            // If the random number has not arrived yet, nothing runs here; saveRandomNumber
            // advances the step when it arrives.
            broadcastIdWritten = true;
            if (randomReceived && broadcastIdWritten) {
                PairingFlow next = nextStep();
                executeStep(next);
            }
        } else if (currentStep == PairingFlow.WRITE_XOR_RESULTS) {

            PairingFlow next = nextStep();

            // The bind step is parked without sending anything; bindDeviceUser sends it once the
            // app supplies a valid user number and name. The log tag is A3 when binding is needed
            // and A2 otherwise.
            if (next == PairingFlow.WRITE_BIND_USER_NUMBER) {
                // wait for the user number to bind
                Logger.log(this,
                        "Pro(A3)-Pair,service uuid-" + serviceUuid.toString().substring(4, 8),
                        3);
                currentStep = next;

            } else {
                Logger.log(this,
                        "Pro(A2)-Pair,service uuid-" + serviceUuid.toString().substring(4, 8),
                        3);
                executeStep(next);
            }
        } else if (currentStep == PairingFlow.WRITE_USER_INFO) {
            //store user message to android
            sendUserInfo();
            PairingFlow next = nextStep();
            executeStep(next);

        } else if (currentStep == PairingFlow.WRITE_VIBRATION_VOICE) {

            // store user information of the android
            sendUserInfo();
            PairingFlow next = nextStep();
            executeStep(next);
        } else if (currentStep == PairingFlow.WRITE_ALARM_CLOCK) {
            // pass the pedometer alarm clock to the listener
            PedometerAlarmClock alarmClock = DeviceSettingStore.getInstance()
                    .getAlarmClock(deviceInfo, DeviceStatus.PAIRING);

            DeviceListener absListener = getDeviceListener();
            if (absListener != null && alarmClock != null) {
                absListener
                        .onProductUserInfo(deviceInfo, alarmClock.getDeviceId(),
                                ProductUserInfoType.PEDOMETER_ALARM_CLOCK);
            }
            PairingFlow next = nextStep();
            executeStep(next);

        } else if (currentStep == PairingFlow.WRITE_UTC_TIME) {
            // For the blood-pressure command-start protocol, the step after the UTC time is only
            // recorded, not executed.
            if (deviceInfo.getProtocolType().equals(ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL.toString())) {
                currentStep = nextStep();
            } else {
                PairingFlow next = nextStep();
                executeStep(next);
            }
        } else if (currentStep == PairingFlow.WRITE_DISCONNECT) {
            // Timeouts are cancelled because the device is told to disconnect. The next step,
            // normally WAITING_FOR_DISCONNECT, is only stored; handleDisconnect executes it if
            // currentStep holds it while still PAIRING.
            cancelRunnables();
            currentStep = nextStep();//wait for disconnect to happen

        } else if (currentStep == PairingFlow.WRITE_DELETE_USER_RECORD) {
            // The next step is stored and not executed, so the flow waits here, as it does after
            // WRITE_DEVICE_UNIT.
            currentStep = nextStep();

        } else if (currentStep == PairingFlow.WRITE_DEVICE_UNIT) {
            currentStep = nextStep();

        } else {
            // Every other completed write moves straight on to the next step.
            PairingFlow next = nextStep();
            executeStep(next);
        }
    }

    /**
     * Reports the result of clearing the user records
     *
     * @param resultCode 0 means success, as for the paired result
     */
    private void callbackClearUserRecordsResult(int resultCode) {
        // record the result
        String info = "call back clear user records results >> failure";
        // Only resultCode 0 counts as success; the listener receives the raw code either way, and
        // the status is freed even on failure.
        boolean result = false;
        if (resultCode == 0) {
            info = "call back clear user records results  >> success";
            result = true;
        }
        printLogMessage( getGeneralLogInfo(connected,
                info, LogLevel.Pair_Results, null, result));

        if (getDeviceListener() != null) {
            getDeviceListener().onDeviceConfigInfo(connected, DeviceConfigInfoType.CLEAR_USER_RECORDS,
                    resultCode);
        }

        // release lock reset state
        deviceStatus = DeviceStatus.FREE;

    }

    /**
     * Runs the given pairing step
     */
    private void executeStep(PairingFlow ins) {
        // Steps that send a packet return here and continue from onWriteComplete. Steps without
        // I/O recurse straight into the next step, and any step not listed cancels the connection.
        switch (ins) {
            case READ_DEVICE_INFO:
                // When shouldReadDeviceInfo() is false, the read is skipped and the next step runs
                // at once.
                if (shouldReadDeviceInfo()) {
                    super.readDeviceInfo((List) null);
                } else {
                    PairingFlow next = nextStep();
                    executeStep(next);
                }
                break;
            case RECEIVE_PASSWORD:
                passwordPending = false;
                // Stores the hex text of the four bytes saved by savePassword; WRITE_XOR_RESULTS
                // later reads it back from deviceInfo.
                deviceInfo.setPassword(ByteUtils
                        .toHexString(passwordBytes));
                PairingFlow next = nextStep();
                executeStep(next);

                break;
            case WRITE_BROADCAST_ID:

                byte[] lengthBytes = null;

                // An existing broadcast ID is reused. Otherwise a random token packet is built,
                // and its bytes 1 to 4 become the stored ID, so a later reconnect with the same
                // deviceInfo sends that same ID.
                if(deviceInfo.getBroadcastID()!=null && deviceInfo.getBroadcastID().length()>0)
                {
                    lengthBytes = PacketBuilder.buildDeviceIdCommand(deviceInfo.getBroadcastID());
                }
                else
                {
                    lengthBytes = PacketBuilder.buildRandomToken();
                    byte[] temp = new byte[] { lengthBytes[1], lengthBytes[2],
                            lengthBytes[3], lengthBytes[4], };
                    deviceInfo.setBroadcastID(ByteUtils.toHexString(temp));
                }

                sendPacket(lengthBytes);

                break;
            // Nothing is sent; the random number itself arrives through saveRandomNumber.
            case RECEIVE_RANDOM_NUMBER:
                PairingFlow nextIns = nextStep();
                executeStep(nextIns);
                break;
            case WRITE_XOR_RESULTS:
                // Without a password, the key packet cannot be built, so pairing is cancelled.
                if (deviceInfo.getPassword() == null
                        || randomBytes == null)
                {

                    handleDisconnect(DisconnectStatus.CANCEL);
                    break;
                }

                byte[] xorPackets = PacketBuilder.buildKeyCommand(deviceInfo.getPassword(), randomBytes);
                sendPacket(xorPackets);

                break;

            case SET_NOTIFY_FOR_CHARACTERISTICS:
                // notifySet is cleared before notifications are requested; savePassword and
                // onCharacteristicStatusChange advance only once it is true again.
                notifySet = false; // set notify flag
                super.setCharacteristicNotify(null, deviceProfile.getNotifyCharacteristics());
                break;
            case OPERATING_SET_NOTIFY_FOR_KITCHEN_SCALE:
                notifySet = false; // set notify flag
                super.setCharacteristicNotify(null, deviceProfile.getNotifyCharacteristics());
                break;
            case WRITE_BIND_USER_NUMBER:
                // Uses the userNumber and userName stored by bindDeviceUser just before this step
                // is executed.
                byte[] bindBytes = PacketBuilder
                        .buildBindUserPacket(userNumber, userName);
                sendPacket(bindBytes);
                break;
            case WRITE_START_MEASURE_COMMAND_TO_DEVICE:
                PairingFlow nextInstruction = nextStep();
                executeStep(nextInstruction);
                break;
            case WRITE_UNBIND_USER_NUMBER:
                byte[] unbindBytes = PacketBuilder
                        .buildUnbindUserPacket(unbindUserNumber);
                sendPacket(unbindBytes);
                break;
            case WRITE_USER_INFO:
                byte[] userBytes = packetHandler.nextPacket();
                if (DeviceStatus.PAIRING == deviceStatus) {
                    // The user slot in byte 2 is overwritten only while PAIRING, for packets
                    // longer than 3 bytes, and with a nonzero userNumber; with userNumber 3, for
                    // example, userBytes[2] becomes 3.
                    if (userBytes != null && userBytes.length > 3 && userNumber != 0)
                        userBytes[2] = (byte) userNumber;
                }
                sendPacket(userBytes);

                break;
            case WRITE_ALARM_CLOCK:
                sendPacket(packetHandler.nextPacket());
                break;
            case WRITE_VIBRATION_VOICE:
                sendPacket(packetHandler.nextPacket());
                break;
            case WRITE_USER_MESSAGE_TO_PEDOMETER:
                sendPacket(packetHandler.nextPacket());
                break;
            case WRITE_CURRENT_STATE_TO_PEDOMETER:
                sendPacket(packetHandler.nextPacket());
                break;
            case WRITE_TARGET_STATE_TO_PEDOMETER:
                sendPacket(packetHandler.nextPacket());
                break;
            case WRITE_UNIT_CONVERSION_TO_PEDOMETER:
                sendPacket(packetHandler.nextPacket());
                break;
            // Nothing is written here; the stored user info is reported and the flow continues.
            case WRITE_PEDOMETER_USER_INFO_DONE:

                sendUserInfo();

                nextInstruction = nextStep();
                executeStep(nextInstruction);
                break;
            case WRITE_UTC_TIME:
                sendPacket(packetHandler.nextPacket());
                break;
            case WRITE_DISCONNECT:
                sendPacket(packetHandler.nextPacket());
                break;
            case WAITING_TO_RECEIVE_DATA:
                // This step only logs; the step machine sends nothing further from here.
                Logger.log(this,"waiting to receive the measure data ...",2);
                break;
            case WRITE_CURRENT_STATE_FOR_PEDOMETER_A2:
                sendPacket(packetHandler.nextPacket());
                break;

            case WRITE_BROADCAST_ID_ON_SYNC:

                byte lengthPackets[] =  null ;
                // Unlike WRITE_BROADCAST_ID, this step only sends an existing broadcast ID and
                // never generates one.
                if(deviceInfo.getBroadcastID()!=null && deviceInfo.getBroadcastID().length()>0)
                {
                    lengthPackets =  PacketBuilder.buildDeviceIdCommand(deviceInfo.getBroadcastID());
                }
                sendPacket(lengthPackets);
                break;

            case PROCESSING_PAIRED_RESULTS:
                Logger.log(this,
                        "Done!the pairing is successful." ,
                        1);

                // The connected address and the bound user number are copied onto deviceInfo
                // before it is reported as a successful pairing (0).
                deviceInfo.setMacAddress(
                        connected);
                deviceInfo.setDeviceUserNumber(userNumber);
                callbackPairedResult(deviceInfo, 0);

                break;
            case WRITE_DELETE_USER_RECORD:
                byte[] data = packetHandler.nextPacket();
                sendPacket(data);
                break;
            case WRITE_DEVICE_UNIT:

                // Defaults to MMHG. Only a device unit equal to KPA's name, ignoring case, selects
                // KPA; "kpa", for example, matches.
                DeviceUnit resUnit = DeviceUnit.MMHG;

                if (DeviceUnit.KPA.toString().equalsIgnoreCase(
                        deviceInfo.getDeviceUnit())) {
                    resUnit = DeviceUnit.KPA;
                }
                sendPacket(PacketBuilder
                        .buildDeviceUnitPacket(resUnit .getUnitValue()));
                break;
            // Which result is reported depends on whether a device unit was set. Both callbacks
            // are given 0, success.
            case WAITING_FOR_DISCONNECT:
                if(deviceInfo.getDeviceUnit() !=null &&  deviceInfo.getDeviceUnit().length()>0)
                {
                    callbackDeviceUnitResult(0);
                }
                else
                {
                    callbackClearUserRecordsResult(0);
                }

                break;

            default:
                // Any unlisted step ends the connection with CANCEL, and a failed pairing is
                // reported if still PAIRING.
                handleDisconnect(DisconnectStatus.CANCEL);
                break;
        }

    }

    /**
     *
     * @param device_info
     * @param result 0 >>success else failure
     */
    private void callbackPairedResult(LsDeviceInfo device_info, int result) {
        // record the result
        String desc = "call back paired results >> failure";
        // Only result 0 is logged as success; the listener receives the raw value, and the status
        // is freed in both cases.
        boolean paringResult = false;
        if (result==0) {
            desc = "call back paired results >> success";
            paringResult = true;
        }
        printLogMessage( getGeneralLogInfo(connected,
                desc, LogLevel.Pair_Results, null, paringResult));

        if (getDeviceListener() != null) {
            getDeviceListener().onPairedResults(device_info, result);
        }
        // release lock reset state
        deviceStatus = DeviceStatus.FREE;
    }
    // Reached only when a notify-enable completes (ENABLE_DONE).
    private void onCharacteristicStatusChange(CharacteristicStatus status) {
        // For the blood-pressure command-start protocol, the next step is taken; if it is the
        // start-measure step, it is stored so the flow waits for measurement data.
        if (protocolType == ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL) {
            PairingFlow ins = nextStep();
            if (ins == PairingFlow.WRITE_START_MEASURE_COMMAND_TO_DEVICE) {
                Logger.log(this,"waiting for start to measuring,service uuid-" +
                    UuidConverter.toShortString(this.serviceUuid)
                    ,3);
                currentStep = ins;//start measure message,waiting to receive data!
            }
        }
        // Outside the kitchen and generic-fat protocols, the flow advances only while PAIRING and
        // once the password has arrived. Clearing notifySet keeps a second ENABLE_DONE from
        // advancing again; kitchen and generic-fat only record the next step.
        if (protocolType != ProtocolType.KITCHEN_PROTOCOL && protocolType != ProtocolType.GENERIC_FAT) {
            if (DeviceStatus.PAIRING == deviceStatus && passwordReceived && notifySet) {
                // flag set up
                notifySet = false; // set notify flag
                PairingFlow next = nextStep();
                executeStep(next);
            }
        } else {
            PairingFlow ins = nextStep();
            currentStep = ins;
        }
    }

    /**
     * Save random number
     *
     * @param packet
     */
    private void saveRandomNumber(byte[] packet) {
        // The caller has already checked that the packet is at least 5 bytes long, so indexes 1 to
        // 4 are present.
        randomBytes[0] = packet[1];
        randomBytes[1] = packet[2];
        randomBytes[2] = packet[3];
        randomBytes[3] = packet[4];
        randomReceived = true;
        if (DeviceStatus.PAIRING == deviceStatus) {
            // flag set up
            if (currentStep == PairingFlow.WRITE_BROADCAST_ID && broadcastIdWritten && randomReceived) {
                PairingFlow next = nextStep();
                executeStep(next);
            }
        }

    }

    private void callbackDeviceUnitResult(int resultCode) {
        // record the result

        String info = "call back device unit update results >> failure";
        boolean result = false;
        // As with clearing user records, a resultCode of 0 counts as success.
        if (resultCode == 0) {
            info = "call back device unit update results  >> success";
            result = true;
        }
        printLogMessage( getGeneralLogInfo(connected,
                info, LogLevel.Pair_Results, null, result));

        if (getDeviceListener() != null) {
            // Reported under the connected address, just like the clear-user-records result.
            getDeviceListener().onDeviceConfigInfo(connected,
                    DeviceConfigInfoType.UPDATE_DEVICE_UNIT, resultCode);
        }

        // release lock reset state
        deviceStatus = DeviceStatus.FREE;

    }

    /**
     * Handles connect state changes
     */
    private void onConnectState(DeviceConnectState connectStatus) {
        // The state is always recorded. Only CONNECTED_SUCCESS, DISCONNECTED and CONNECTED_FAILED
        // are printed and forwarded to the listener.
        updateConnectState(connectStatus);
        DeviceConnectState status = connectStatus;
        if (DeviceConnectState.CONNECTED_SUCCESS == status
                || DeviceConnectState.DISCONNECTED == status
                || DeviceConnectState.CONNECTED_FAILED == status) {
            System.err.println("callback device connect state >>"+status);
            if (getDeviceListener() != null) {
                getDeviceListener().onConnectStateChange(
                        getDevice(), status,this);
            }


        }
    }

    /**
     * Save password
     *
     * @param packet
     */
    private void savePassword(byte[] packet) {
        // The caller has already checked that the length is above 4.
        if (passwordBytes != null && packet != null) {

            // A password is accepted only while PAIRING at the SET_NOTIFY step; at any other time
            // it cancels the connection and reports a failed pairing.
            if (DeviceStatus.PAIRING == deviceStatus
                    && currentStep == PairingFlow.SET_NOTIFY_FOR_CHARACTERISTICS) {
                passwordBytes[0] = packet[1];
                passwordBytes[1] = packet[2];
                passwordBytes[2] = packet[3];
                passwordBytes[3] = packet[4];
                passwordReceived = true;
                // If notifications are not enabled yet, the flow waits for ENABLE_DONE, which then
                // advances it.
                if (passwordReceived && notifySet) {
                    PairingFlow next = nextStep();
                    executeStep(next);
                }
                return;
            }
            printLogMessage(
                    getPrintLogInfo("failed to save with password,status >>" + deviceStatus + "; step >>" + getStepInfo(), 1));
            handleDisconnect(DisconnectStatus.CANCEL);
        }
    }

    // The app calls this after the flow parks at WRITE_BIND_USER_NUMBER. It returns true only when
    // the input is valid and that step is current. Any failure cancels pairing; bindDeviceUser(0,
    // "a"), for example, returns false and reports a failed pairing.
    public boolean bindDeviceUser(int userNumber, String userName) {
        String errorMessage = null;
        if (validateUser(userNumber, userName)) {
            this.userNumber = userNumber;
            this.userName = userName;
            if (currentStep == PairingFlow.WRITE_BIND_USER_NUMBER) {
                executeStep(currentStep);
            } else {
                errorMessage = "Error,failed to bind device user -"+getStepInfo();
                Logger.log(this,errorMessage,1);
                handleDisconnect(DisconnectStatus.CANCEL);
                return false;
            }

        } else {
            handleDisconnect(DisconnectStatus.CANCEL);
            return false;
        }
        return true;
    }

    /**
     * Checks the user number and the user name
     *
     * @param number
     * @param name
     * @return
     */
    private boolean validateUser(int number, String name) {
        String errorMessage = null;
        // User numbers -1 and 0 are rejected. Names must be non-null and at most 16 characters, so
        // a 17-character name fails while an empty name passes.
        if (number == -1 || number == 0) {
            errorMessage = "Error,userNumber is inValid:"+number;
            Logger.log(this,errorMessage,1);
            return false;
        }
        if (name == null || name.length() > 16) {
            errorMessage = "Error,userName is inValid:"+name;
            Logger.log(this,errorMessage,1);
            return false;
        }
        return true;
    }

    /**
     * 断开设备连接后关闭线程
     */
    @SuppressLint("NewApi")
    private void handleDisconnect(DisconnectStatus disconnectStatus) {
        // While PAIRING, a flow parked at WAITING_FOR_DISCONNECT reports its configuration result;
        // any other step reports pairing failure (-1). Both paths set the status to FREE before
        // the connection is released.
        if (DeviceStatus.PAIRING == deviceStatus) {
            if(currentStep == PairingFlow.WAITING_FOR_DISCONNECT){
                executeStep(currentStep);
            }
            else {

                String errorMessage = "failed to pair device,status error >>"+getStepInfo();
                printLogMessage(
                        getPrintLogInfo(errorMessage, 1));
                callbackPairedResult(deviceInfo, -1);
            }
        }
        super.releaseConnection();
        // clear connection timeout thread
        cancelRunnables();
        reconnectCount = 0;
        // A REQUEST comes from disconnect(), which the caller started itself, so notifyDisconnect
        // is not called for it.
        if (DisconnectStatus.REQUEST != disconnectStatus) {
            notifyDisconnect(disconnectStatus);
        }
    }

    /**
     * Processing device asked to check the user list
     *
     * @param packet
     */
    private void handleUserList(byte[] packet) {
        // Each user-list packet carries one user, which is added to userList.
        int userNumber = DataParser.parseUserNumber(packet);
        String userName = DataParser.parseUserName(packet);
        DeviceUserInfo userInfo = new DeviceUserInfo(userNumber, userName);
        userInfo.setDeviceId(deviceInfo.getDeviceId());
        userList.add(userInfo);
        int maxNUn = deviceInfo.getMaxUserQuantity();
        // With a known maximum, the list is reported once it reaches that size, and only when the
        // size is below 9; with max 4, for example, it goes out after the fourth packet. The list
        // is replaced only if a listener exists.
        if (userList.size() == maxNUn) {
            if (userList.size() < 9) {
                if (getDeviceListener() != null) {
                    ArrayList<DeviceUserInfo> temp = new ArrayList<DeviceUserInfo>(
                            userList);
                    getDeviceListener().onDeviceUserList(
                            connected, temp);
                    userList = new ArrayList<DeviceUserInfo>();
                }
            }
        } else if (deviceInfo.getMaxUserQuantity() == 0) {
            // the total is unknown, so report the list after a delay
            handler.removeCallbacks(userListRunnable);
            printLogMessage( getGeneralLogInfo(connected,
                    "init device user list callback runnable....", LogLevel.Warning_Message, null, true));
            // Each packet pushes the report back, so the list is sent 2000 ms after the last user
            // packet arrives.
            handler.postDelayed(userListRunnable, 2000);
        }
    }

    /**
     * Using this method for the device member information
     */
    private Runnable userListRunnable = new Runnable() {

        @Override
        public void run() {
            // If pairing has already ended, a delayed report is dropped.
            if (DeviceStatus.PAIRING == deviceStatus) {
                if (getDeviceListener() != null) {

                    ArrayList<DeviceUserInfo> temp = new ArrayList<DeviceUserInfo>(
                            userList);
                    getDeviceListener().onDeviceUserList(
                            connected, temp);
                    // Replaced after reporting, so another handleUserList call before the next
                    // resetState starts a new list.
                    userList = new ArrayList<DeviceUserInfo>();
                }
            }
        }
    };
    // Owned by this connection; resetState, and each report sent, replaces it with a new list.
    List< DeviceUserInfo> userList;
    /**
     * Writes a packet to the command characteristic of the device
     *
     * @param packet
     */
    @SuppressLint("InlinedApi")
    private void sendPacket(byte[] packet) {
        // Every pairing packet goes to the command characteristic under serviceUuid with the
        // default write type; the completion comes back through handleCharacteristicWrite.
        writePacket(packet, serviceUuid,  GattUuids.DOWNLOAD_INFORMATION_OR_COMMAND_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, PacketProfile.UNKNOWN,
                PacketType.UNKNOWN);
        afterPacketWritten();
    }

    /**
     * User sends instruction to stop or exit the connection
     */
    @Override
    public void disconnect() {
        // Runnables and pending tasks are dropped, and the GATT is closed, before handleDisconnect
        // runs with REQUEST; a pairing still in progress is therefore reported as failed, while no
        // disconnect notice is sent.
        cancelRunnables();
        cancelPendingTasks();
        super.closeGatt();
        handleDisconnect(DisconnectStatus.REQUEST);

    }

    @Override
    public void connectBluetoothDevice(BluetoothDevice device, Queue command,
                  boolean isFamilyAlbum, DeviceStatus status) {
        // The device, queue and status parameters are not used here. The service UUID is fixed
        // first because the first packet step writes under it.
        serviceUuid = deviceProfile.getFirstServiceUuid();
        executeStep(nextStep());
    }

    @Override
    public DeviceConnectState getConnectState() {
        return connectState;
    }

    @Override
    protected void handleCharacteristicRead(CharacteristicReadRequest characteristic) {

    }

    @Override
    protected void handleCharacteristicWrite(CharacteristicReadRequest characteristic) {
        // Write callbacks without data are ignored, so the step does not advance.
        if (characteristic.getData() != null) {
            onWriteComplete();
        }
    }

    @Override
    public DeviceUpgradeStatus getUpgradeStatus() {
        return null;
    }

    @Override
    public void setConnectionListener(ConnectionListener listener) {

    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    public void setDeviceListener(DeviceListener absListener) {
        this.deviceListener = absListener;
    }

    @Override
    protected void handleCharacteristicChanged(CharacteristicReadRequest characteristic) {
        byte[] packet = characteristic.getData();
        // ENABLE_DONE is checked before the data, so it is handled even with no payload. Other
        // events need at least 2 bytes and are dispatched by byte 0; password and random packets
        // also need more than 4 bytes.
        if (characteristic.getCharacteristicStatus() == CharacteristicStatus.ENABLE_DONE) {
            onCharacteristicStatusChange(CharacteristicStatus.ENABLE_DONE);
        } else if (packet == null || packet.length < 2) {
            return;
        } else if (packet[0] == PacketBuilder.UPLOAD_INFORMATION_PASSWORD_COMMAND && packet.length > 4) {
            savePassword(packet);
        } else if (packet[0] == PacketBuilder.UPLOAD_INFORMATION_RANDOM_NUMBER_COMMAND && packet.length > 4) {
            saveRandomNumber(packet);
        } else if (packet[0] == PacketBuilder.UPLOAD_INFORMATION_USER_LIST_COMMAND) {
            handleUserList(packet);
        }
    }
    /**
     * Reconnects the device in pairing mode
     */
    @Override
    protected void reconnectDevice() {
        // With Bluetooth off, a failed pairing (-1) is reported and no reconnect is tried.
        if (!BluetoothStateManager
                .getInstance().isBluetoothEnabled()) {
            String errorMsg = "failed to reconnect device,bluetooth status error..";
            printLogMessage(
                    this.getSupperLogInfo(connected, errorMsg, LogLevel.Reconnect_Message,null,false));
            callbackPairedResult(deviceInfo, -1);

        } else {
            // The status is forced to FREE so that connectDevice's status check lets the retry
            // through. A fresh step queue is built so the handshake restarts from the beginning.
            deviceStatus= DeviceStatus.FREE;
            reconnectCount++;
            String connectMsg = "reconnect device with count="
                    + reconnectCount;

            printLogMessage(
                    this.getSupperLogInfo(connected, connectMsg, LogLevel.Reconnect_Message,null,true)
                    );
            Queue<PairingFlow> commands = StepQueueBuilder
                    .buildPairingSteps(deviceInfo);

            connectDevice(connected,
                    commands, DeviceStatus.PAIRING);

        }

    }
    /**
     * Connect the device
     *
     * @param deviceId
     *            device address
     * @param command
     *            steps to run
     * @param action
     *            device status for the connection
     */
    @Override
    public void connectDevice(String deviceId, Queue command, DeviceStatus action) {

        // Refused unless FREE, and an invalid address or a null queue is also refused; each
        // refusal is only logged, and no result reaches the listener.
        if (DeviceStatus.FREE != this.deviceStatus) {
            String message = "failed to send connect device request,status error=" + deviceStatus;
            printLogMessage(getGeneralLogInfo(this.deviceInfo.getMacAddress(), message,LogLevel.Warning_Message,null,false));
            return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(deviceId) || command == null) {
            String message = "failed to send connect device request with address="
                    + deviceId;
            printLogMessage(getGeneralLogInfo(this.deviceInfo.getMacAddress(), message, LogLevel.Warning_Message,null,false));
            return;
        }
        // reset state
        resetState();
        BluetoothDevice device = BluetoothStateManager
                        .getInstance().getBluetoothDevice(deviceId);
        // remove exist device
        if (device != null ) {
            // For devices that support binding, an existing bond is removed before connecting.
            if(deviceInfo!=null && deviceInfo.isSupportedBinding()){
                BluetoothStateManager
                        .getInstance().removeBondedDevice(device);
            }
        }

        // bleCallback is handed over here so that later GATT events reach this connection's
        // handlers.
        super.connect(deviceId,command, bleCallback,action);
    }

    @Override
    public String getDeviceAddress() {
        return this.connected;
    }

    @Override
    public int getReconnectCount() {
        return this.reconnectCount;
    }

    @Override
    protected void processPendingTask() {

    }


}
