/*
 * Runs one Bluetooth LE GATT connection to the pillow device. The service takes commands as app
 * broadcasts, writes them to the device as framed bytes, and turns the device's notifications back
 * into result broadcasts. Control flows from commandReceiver to sendCommand, which sends after a
 * 60 ms delay, records the command code and starts the timeout timer. The device's reply goes
 * through onCharacteristicChanged and handleReceivedData to sendResultBroadcast, which also hands
 * history frames to the per-day database splitters and firmware replies to the OTA state machine.
 * Commands can only go out after a connect, service discovery and the notification descriptor
 * write have finished, because sendCommand needs gatt and writeCharacteristic set.
 */
package com.quanelin.android.health.pillow.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.quanelin.android.health.KYunHealthApplication;
import com.quanelin.android.health.activity.PillowActivity;
import com.quanelin.android.health.db.DataBaseManager;
import com.quanelin.android.health.pillow.constant.PillowCommands;
import com.quanelin.android.health.pillow.event.RxBus;
import com.quanelin.android.health.pillow.bean.SendGjBean;
import com.quanelin.android.health.pillow.bean.SleepRecord;
import com.quanelin.android.health.pillow.bean.SnoreRecord;
import com.quanelin.android.health.pillow.protocol.CommandBuilder;
import com.quanelin.android.health.pillow.protocol.FirmwareFile;
import com.quanelin.android.health.pillow.protocol.FrameCodec;
import com.quanelin.android.health.pillow.protocol.FrameReassembler;
import com.quanelin.android.health.pillow.util.ByteUtils;
import com.quanelin.android.health.pillow.util.DateUtils;
import com.quanelin.android.health.utils.AppConstants;
import com.quanelin.android.health.utils.DialogUtils;
import com.quanelin.android.health.utils.DebugLog;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.Calendar;

public class BluetoothLeService extends Service {
    private String tag = BluetoothLeService.class.getName();
    /**
     * Status of the last reply or timeout, written just before each sendResultBroadcast call; it
     * stays -1 until the first result.
     */
    private int resultStatus = -1;
    /**
     * Result codes passed as commandResult to sendResultBroadcast; receivers get the outcome as
     * the action suffix (_success, _failed, _time_out), not as this number.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_TIME_OUT = 2;
    public static final int STATUS_ERROR = 3;

    /**
     * Read only once, when timeoutTimer is built from the field initializers below, so changing it
     * afterwards does not change the timer's 5 s length.
     */
    private long timeoutMillis = 5000;
    /**
     * Static so other components can tell whether the service is alive without binding, since
     * onBind returns null; set in onCreate and cleared in onDestroy.
     */
    public static boolean isRunning = false;
    /**
     * 上一条发送的指令的Code
     */
    private byte lastCommandType;

    /**
     * Created lazily on the first firmware-update action and then reused; supplies the packet
     * count, the packets, the file length and the checksum used by handleFirmwareUpdate.
     */
    private FirmwareFile firmwareUpdater;

    /**
     * Both characteristics are looked up in enableNotifications; sendCommand writes through
     * writeCharacteristic, so no command can be sent before that lookup has run.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;

    /**
     * Null whenever there is no connection; set by connectDevice and cleared by closeGatt, and
     * sendCommand checks it both before and after its delay.
     */
    private BluetoothGatt gatt;
    /**
     * Filled from the stored device MAC when a history sync starts, and stamped on every sleep and
     * snore record saved afterwards.
     */
    private String productUid;        // 设备MAC地址

    /**
     * Created with the no-argument constructor while the service is constructed, so posted writes
     * run on that thread's looper; onDestroy clears and nulls it.
     */
    Handler handler = new Handler();
    /**
     * The interval equals the duration, so only onFinish does real work. sendCommand starts the
     * timer after each write, and any notification cancels it, so a timeout is reported only when
     * the device sends nothing for 5 s.
     */
    CountDownTimer timeoutTimer = new CountDownTimer(timeoutMillis, 5000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // A timeout has no reply frame, so it is reported against the code of the last sent
            // command, with null data.
            resultStatus = STATUS_TIME_OUT;
            //发送广播：超时
            sendResultBroadcast(lastCommandType, null, resultStatus);
            DebugLog.logInfoWithTag(tag, lastCommandType + "超时");

        }
    };

    /**
     * Maps each action string to one command frame. Extras that are missing fall back to -1, and
     * that sentinel suppresses the send.
     */
    BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    //连接设备
                    case "action_connect_ble":
                        // Without the device extra the broadcast is ignored and any current
                        // connection is left as it is.
                        BluetoothDevice bleDevices = intent.getParcelableExtra("ble_devices");
                        if (bleDevices != null)
                            connectDevice(bleDevices);
                        break;
                    //关闭连接
                    case "action_close_connect":
                        disconnectBle();
                        break;
                    //查询设备固件版本号
                    case "action_firmware_version":
                        DebugLog.logDebug("固件版本号");
                        sendCommand(CommandBuilder.resetSystem());
                        break;
                    //获取产品UID
                    case "action_product_uid":
                        DebugLog.logDebug("获取UID");
                        sendCommand(CommandBuilder.selfCheck());
                        break;
                    //复位系统
                    case "action_system_reset":
                        sendCommand(CommandBuilder.queryStatus());
                        break;
                    //自检
                    case "action_self_check":
                        sendCommand(CommandBuilder.queryFirmwareVersion());
                        break;
                    //更新时间
                    case "action_update_time":
                        DebugLog.logDebugWithTag(tag, "发送更新时间指令");
                        sendCommand(CommandBuilder.updateTime());
                        break;
                    //获取状态信息
                    case "action_status_info":
                        sendCommand(CommandBuilder.queryProductUid());
                        break;
                    //选择模式
                    case "action_choice_mode":
                        DebugLog.logDebugWithTag(tag, "选择模式");
                        // Because the default is the byte -1, a caller cannot send the value 0xFF
                        // here; it reads as -1 and is dropped as missing.
                        byte choiceModeParam = intent.getByteExtra("choice_mode_param", (byte) -1);
                        if (choiceModeParam != -1) {
                            sendCommand(CommandBuilder.setChoiceMode(choiceModeParam));
                        }
                        break;
                    //灵敏度
                    case "action_sensitivity":
                        DebugLog.logDebugWithTag(tag, "设置灵敏度");
                        byte sensitivity = intent.getByteExtra("sensitivity_param", (byte) -1);
                        if (sensitivity != -1)
                            sendCommand(CommandBuilder.setSensitivity(sensitivity));
                        break;
                    //夜灯
                    case "action_night_light":
                        DebugLog.logDebugWithTag(tag, "设置夜灯");
                        byte[] lightData = intent.getByteArrayExtra("night_light_param");
                        // The extra must hold at least four bytes, because indices 0 to 3 are read
                        // with no null or length check; they are passed to the builder in that
                        // order.
                        sendCommand(CommandBuilder.setSenseLight(lightData[0], lightData[1], lightData[2], lightData[3]));
                        break;
                    //感应灯
                    case "action_sense_light":
                        DebugLog.logDebugWithTag(tag, "设置感应灯");
                        // The short sentinel works the same way as the byte ones: a missing extra,
                        // or a real value of -1, sends nothing.
                        short intensity = intent.getShortExtra("sense_light_param", (short) -1);
                        if (intensity != -1) {
                            sendCommand(CommandBuilder.setNightLight(intensity));
                        }
                        break;
                    //历史数据
                    case "action_history_data":
                        DebugLog.logDebugWithTag(tag, "发送获取历史数据指令");
                        // Marks a sync in progress; sendResultBroadcast clears it when a history
                        // frame with type byte 0 arrives or when a history request times out.
                        PillowActivity.syncing = true;
                        // The MAC is the one saved in onConnectionStateChange when the device
                        // connected; every record from this sync carries it.
                        productUid = KYunHealthApplication.getInstance().getStringData(AppConstants.PILLOW_BLE_MAC, "");
                        byte hisType = intent.getByteExtra("history_data_param", (byte) -1);
                        if (hisType != -1)
                            sendCommand(CommandBuilder.setSleepMode(hisType));
                        break;
                    //接收历史数据
                    case "action_receive_history_data":
                        byte receiveData = intent.getByteExtra("receive_history_data_status", (byte) -1);
                        DebugLog.logDebugWithTag(tag, "接收史数据:" + receiveData);
                        if (receiveData != -1)
                            sendCommand(CommandBuilder.setAutoSwitch(receiveData));
                        break;
                    //开始OTA升级
                    case "action_update_firmware":
                        DebugLog.logDebugWithTag(tag, "开始更新固件");
                        if (firmwareUpdater == null)
                            firmwareUpdater = new FirmwareFile(getApplicationContext());
                        //固件版本号
                        String firmwareVersion = KYunHealthApplication.getInstance().getStringData(AppConstants.PILLOW_FIRMWARE_LATEST, "0.0.0");
                        byte[] data = new byte[4];
                        if (!TextUtils.isEmpty(firmwareVersion)) {
                            String[] version = firmwareVersion.split("\\.");
                            // For example "1.2.3" gives data {0x41, 1, 2, 3}; each part is cast to
                            // a byte, so values above 127 come out negative.
                            data[0] = (byte) 0x41;
                            data[1] = (byte) Integer.parseInt(version[0]);
                            data[2] = (byte) Integer.parseInt(version[1]);
                            data[3] = (byte) Integer.parseInt(version[2]);
                            DialogUtils.showProgress(context, true, "正在更新固件,可能需要几分钟,请稍等...");
                            sendCommand(CommandBuilder.setCalibrationData(data));
                            // The subscription is made after the first OTA frame is queued; the
                            // frame itself goes out 60 ms later on the handler, so the
                            // subscription is already in place.
                            subscribeFirmwareProgress();
                        }
                        break;
                }
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String intentAction;
            // Each state change is re-broadcast as a plain action with no extras, so UI code can
            // follow the connection without binding.
            if (newState == BluetoothProfile.STATE_CONNECTING) {
                intentAction = "action_gatt_connecting";
                DebugLog.logInfoWithTag(tag, "Connecting to GATT server.");
                sendActionBroadcast(intentAction);
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                intentAction = "action_gatt_connected";
                // Service discovery is started on the gatt field, which is the same connection as
                // the callback's gatt here, and its boolean result is only logged; the device MAC
                // is saved so that later history records can be tagged with it.
                DebugLog.logInfoWithTag(tag, "Connected to GATT server.");
                // Attempts to discover services after successful connection.
                DebugLog.logInfoWithTag(tag, "Attempting to start service discovery:" +
                        BluetoothLeService.this.gatt.discoverServices());
                //记录已连接成功设备MAC地址
                KYunHealthApplication.getInstance().setStringData(AppConstants.PILLOW_BLE_MAC, gatt.getDevice().getAddress());
                sendActionBroadcast(intentAction);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                intentAction = "action_gatt_disconnected";
                DebugLog.logInfoWithTag(tag, "Disconnected from GATT server.");
                // The gatt is closed before the broadcast, so receivers reacting to the disconnect
                // see gatt as null, and any command they send returns early in sendCommand.
                closeGatt();
                sendActionBroadcast(intentAction);
            }

        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            DebugLog.logDebugWithTag(tag, "New services discovered ");
            // Notifications are enabled only after a successful discovery; a failed discovery
            // leaves the link without notifications and sends no init-finish broadcast.
            if (status == BluetoothGatt.GATT_SUCCESS)
                enableNotifications();
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Any notification cancels the pending timeout, including one that handleReceivedData
            // later drops or that answers a different command.
            timeoutTimer.cancel();
            DebugLog.logDebugWithTag(tag, "onCharacteristicChanged: " + "收到数据");
            handleReceivedData(characteristic.getValue());

        }

        // The only descriptor write in this class is the one in enableNotifications, so this
        // broadcast signals that the link is ready for commands; it is sent whatever the status
        // value is.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            DebugLog.logDebugWithTag(tag, "onDescriptorWrite: " + "Descriptor初始化完成");
            Intent intent = new Intent();
            intent.setAction("action_ble_init_finish");
            sendBroadcast(intent);
        }

        // Write completion is only logged; success or failure of a command is decided from the
        // device's notification reply, not from this status.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            DebugLog.logDebugWithTag(tag, "onCharacteristicWrite: " + "发送成功回调" + status);
        }
    };

    /**
     * Binding is not supported; all traffic goes through broadcasts and the static isRunning flag.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Keeps the default return value of the Service class; the start intent itself is not used.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The disposables container must exist before any firmware-progress subscription adds to
        // it; the receiver is registered last, so no command arrives before the database manager
        // is set.
        disposables = new CompositeDisposable();
        dataBaseManager = DataBaseManager.getInstance();
        registerActions();
        isRunning = true;

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops new commands. Removing all handler callbacks drops writes
        // still waiting out their 60 ms delay, before the connection is torn down.
        unregisterReceiver(commandReceiver);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Closes the connection so the Bluetooth client is released along with the service.
        disconnectBle();
        DebugLog.logDebugWithTag(tag, "BluetoothLeService Destroy");
        isRunning = false;
    }

    /**
     * Registers every action that commandReceiver's switch handles; an action must be added here
     * as well as in the switch, or it is never delivered.
     */
    private void registerActions() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_connect_ble");
        intentFilter.addAction("action_close_connect");
        intentFilter.addAction("action_firmware_version");
        intentFilter.addAction("action_product_uid");
        intentFilter.addAction("action_system_reset");
        intentFilter.addAction("action_self_check");
        intentFilter.addAction("action_update_time");
        intentFilter.addAction("action_status_info");
        intentFilter.addAction("action_choice_mode");
        intentFilter.addAction("action_sensitivity");
        intentFilter.addAction("action_night_light");
        intentFilter.addAction("action_sense_light");
        intentFilter.addAction("action_history_data");
        intentFilter.addAction("action_receive_history_data");
        intentFilter.addAction("action_update_firmware");
        // On API 33 and above RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app;
        // older versions have no such flag and use the plain overload.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(commandReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(commandReceiver, intentFilter);
        }
    }

    /**
     * 发送命令执行后的反馈
     *
     * @param commandType   指令类型
     * @param data          异常没数据时回传的值为空
     * @param commandResult 发送命令结果回调(0:成功;1:失败;2:超时;3:其他错误)
     */
    public void sendResultBroadcast(byte commandType, byte[] data, int commandResult) {
        // Takes the command code, the reply frame (null on timeout) and one of the STATUS_ codes,
        // and turns them into an action string.
        DebugLog.logDebugWithTag(tag, "sendResultBroadcast==" + commandType + ">>>>status==" + commandResult);
        Intent intent = new Intent();
        // Codes 1 to 10 follow one pattern: success attaches the frame as device_back_data_result
        // for the codes that return data, while failure and timeout send only the action. Any
        // other result value leaves the intent without an action, and it is still sent.
        switch (commandType) {
            //查询硬件固件版本号
            case 1:
                if (commandResult == STATUS_SUCCESS) {
                    intent.setAction("action_firmware_version_success");
                    intent.putExtra("device_back_data_result", data);
                } else if (commandResult == STATUS_FAILED) {
                    intent.setAction("actrion_firmware_version_failed");
                } else if (commandResult == STATUS_TIME_OUT) {
                    intent.setAction("action_firmware_version_time_out");
                }
                sendBroadcast(intent);
                break;
            //查询产品UUID
            case 2:
                DebugLog.logDebugWithTag(tag, "发送获取产品UID的结果");
                if (commandResult == STATUS_SUCCESS) {
                    intent.setAction("action_product_uid_success");
                    intent.putExtra("device_back_data_result", data);
                } else if (commandResult == STATUS_FAILED) {
                    intent.setAction("action_product_uid_failed");
                } else if (commandResult == STATUS_TIME_OUT) {
                    intent.setAction("action_product_uid_time_out");
                }
                sendBroadcast(intent);
                break;
            //复位系统
            case 3:
                if (commandResult == STATUS_SUCCESS) {
                    intent.setAction("action_system_reset_success");
                } else if (commandResult == STATUS_FAILED) {
                    intent.setAction("action_system_reset_failed");
                } else if (commandResult == STATUS_TIME_OUT) {
                    intent.setAction("action_system_reset_time_out");
                }
                sendBroadcast(intent);
                break;
            //自检
            case 4:
                if (commandResult == STATUS_SUCCESS) {
                    intent.setAction("action_self_check_success");
                } else if (commandResult == STATUS_FAILED) {
                    intent.setAction("action_self_check_failed");
                } else if (commandResult == STATUS_TIME_OUT) {
                    intent.setAction("action_self_check_time_out");
                }
                sendBroadcast(intent);
                break;
            //刷新时间
            case 5:
                if (commandResult == STATUS_SUCCESS) {
                    intent.setAction("action_update_time_success");
                } else if (commandResult == STATUS_FAILED) {
                    intent.setAction("action_update_time_failed");
                } else if (commandResult == STATUS_TIME_OUT) {
                    intent.setAction("action_update_time_time_out");
                }
                sendBroadcast(intent);
                break;
            //状态信息
            case 6:
                if (commandResult == STATUS_SUCCESS) {
                    intent.setAction("action_status_info_success");
                    intent.putExtra("device_back_data_result", data);
                } else if (commandResult == STATUS_FAILED) {
                    intent.setAction("action_status_info_failed");
                } else if (commandResult == STATUS_TIME_OUT) {
                    intent.setAction("action_status_info_time_out");
                }
                sendBroadcast(intent);
                break;
            //选择模式
            case 7:
                if (commandResult == STATUS_SUCCESS) {
                    intent.setAction("action_choice_mode_success");
                    intent.putExtra("device_back_data_result", data);
                } else if (commandResult == STATUS_FAILED) {
                    intent.setAction("action_choice_mode_failed");
                } else if (commandResult == STATUS_TIME_OUT) {
                    intent.setAction("action_choice_mode_time_out");
                }
                sendBroadcast(intent);
                break;
            //灵敏度
            case 8:
                if (commandResult == STATUS_SUCCESS) {
                    intent.setAction("action_sensitivity_success");
                } else if (commandResult == STATUS_FAILED) {
                    intent.setAction("action_sensitivity_failed");
                } else if (commandResult == STATUS_TIME_OUT) {
                    intent.setAction("action_sensitivity_time_out");
                }
                sendBroadcast(intent);
                break;
            //夜灯
            case 9:
                if (commandResult == STATUS_SUCCESS) {
                    intent.setAction("action_night_light_success");
                } else if (commandResult == STATUS_FAILED) {
                    intent.setAction("action_night_light_failed");
                } else if (commandResult == STATUS_TIME_OUT) {
                    intent.setAction("action_night_light_time_out");
                }
                sendBroadcast(intent);
                break;
            //感应灯
            case 10:
                if (commandResult == STATUS_SUCCESS) {
                    intent.setAction("action_sense_light_success");
                } else if (commandResult == STATUS_FAILED) {
                    intent.setAction("action_sense_light_failed");
                } else if (commandResult == STATUS_TIME_OUT) {
                    intent.setAction("action_sense_light_time_out");
                }
                sendBroadcast(intent);
                break;
            //OTA升级
            case 11:
                // The literals 0, 1 and 2 match STATUS_SUCCESS, STATUS_FAILED and STATUS_TIME_OUT.
                // A successful OTA reply sends no broadcast; it drives the next step in
                // handleFirmwareUpdate instead.
                if (commandResult == 0) {
                    DebugLog.logDebugWithTag(tag, "正在更新固件......");
                    handleFirmwareUpdate(data);
                } else if (commandResult == 1) {
                    DialogUtils.dismissProgress();
                    intent.setAction("action_update_firmware_failed");
                    sendBroadcast(intent);
                } else if (commandResult == 2) {
                    DialogUtils.dismissProgress();
                    intent.setAction("action_update_firmware_timeout");
                    sendBroadcast(intent);
                }
                break;
            //历史数据
            case 12:
                // Type byte 6 equal to 0 ends the sync whatever the status is; the frame must be
                // at least 7 bytes long. On a timeout data is null, so control falls to the else
                // branch below.
                if (data != null && data[6] == 0x00) {
                    intent.setAction("action_receive_history_data_finish");
                    DebugLog.logDebugWithTag(tag, "同步历史数据完成");
                    PillowActivity.syncing = false;
                } else {
                    DebugLog.logDebugWithTag(tag, "历史数据接收成功" + commandResult);
                    // For example, a success frame with byte 6 equal to 1 is saved as sleep data
                    // by dispatchHistoryData and then reported as
                    // action_receive_history_data_success.
                    if (commandResult == STATUS_SUCCESS && data != null) {
                        dispatchHistoryData(data);
                        intent.setAction("action_receive_history_data_success");
                    } else if (commandResult == STATUS_FAILED) {
                        intent.setAction("action_receive_history_data_failed");
                    } else if (commandResult == STATUS_TIME_OUT) {
                        // Only a timeout clears the syncing flag in this branch; after a failure
                        // the flag stays true and the sync is treated as still running.
                        intent.setAction("action_receive_history_data_time_out");
                        PillowActivity.syncing = false;
                    }
                }
                sendBroadcast(intent);
                break;

            default:
                break;
        }
    }

    //区分  数据类型
    private void dispatchHistoryData(byte[] data) {
        // Byte 6 selects the record layout; any value other than 1 or 2 saves nothing, although
        // the caller still sends the success broadcast.
        if (data[6] == 0x01) {        //睡眠数据
            parseSleepData(data);
        } else if (data[6] == 0x02) { //打鼾数据
            parseSnoreData(data);
        }
    }

    //解析打鼾数据
    private void parseSnoreData(byte[] data) {
        // The three values are read as seconds, because they are multiplied by 1000 whenever
        // DateUtils needs milliseconds. The frame must reach index 30, since the last value starts
        // at offset 23.
        long startTime = ByteUtils.bytesToLong(data, 7);
        long workTime = ByteUtils.bytesToLong(data, 15);
        long stopTime = ByteUtils.bytesToLong(data, 23);
        // The day boundary is the time DateUtils.eightAmMillis gives for the start's calendar
        // date. Time before that boundary belongs to the previous day's date string; after it, to
        // the start's own date.
        Calendar calendar = DateUtils.toCalendar(startTime * 1000);
        long morningTime = DateUtils.eightAmMillis(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)) / 1000;
        // Example with the boundary at 08:00: a start at 06:00 on day D and a stop at 10:00 on D
        // save 06:00 to 08:00 under previousDay (D-1), then, since 2 h is less than 24 h, 08:00 to
        // 10:00 under D.
        if (startTime < morningTime) {
            //跨1天
            if (stopTime <= morningTime) {
                // The whole interval lies before the boundary, so it is stored as one record for
                // the previous day.
                saveSnoreRecord(workTime, startTime, stopTime, DateUtils.previousDay(startTime * 1000));
            } else {
                //START只有一天
                saveSnoreRecord(workTime, startTime, morningTime, DateUtils.previousDay(startTime * 1000));
                // temp is the length of the part after the first boundary. It is split into whole
                // 86400 s days, plus a remainder record if there is one.
                long temp = (stopTime - morningTime);
                // The same workTime value is copied into every segment, so all the pieces of one
                // snore frame share it.
                if (temp < 24 * 3600) {
                    //STOP只有1天
                    saveSnoreRecord(workTime, morningTime, stopTime, DateUtils.formatDay(startTime * 1000));
                } else {
                    //START、STOP各有1天以上
                    long endDays = temp / (24 * 3600);
                    // In this branch morningTime already sits on a boundary, so each pass saves a
                    // full day and then moves forward. For example, 50 h after the boundary gives
                    // 2 full days plus a 2 h remainder.
                    for (int i = 0; i < endDays; i++) {
                        saveSnoreRecord(workTime, morningTime, DateUtils.tomorrowMillis(morningTime * 1000) / 1000, DateUtils.formatDay(morningTime * 1000));
                        morningTime = DateUtils.tomorrowMillis(morningTime * 1000) / 1000;
                    }
                    if (temp % (24 * 3600) > 0)
                        saveSnoreRecord(workTime, morningTime, stopTime, DateUtils.formatDay(morningTime * 1000));
                }
            }
        } else {
            // DateUtils.tomorrowMillis of the boundary serves as the next boundary. A start at
            // 23:00 on D with a stop at 09:00 on D+1 saves 23:00 to 08:00 under D, then 08:00 to
            // 09:00 under the stop's date D+1.
            if (stopTime <= (DateUtils.tomorrowMillis(morningTime * 1000) / 1000)) {
                saveSnoreRecord(workTime, startTime, stopTime, DateUtils.formatDay(startTime * 1000));
            } else {
                // The first piece runs from the start to the next boundary and is dated on the
                // start day.
                saveSnoreRecord(workTime, startTime, (DateUtils.tomorrowMillis(morningTime * 1000) / 1000), DateUtils.formatDay(startTime * 1000));
                long temp = stopTime - (DateUtils.tomorrowMillis(morningTime * 1000) / 1000);
                if (temp < 24 * 3600) {
                    saveSnoreRecord(workTime, (DateUtils.tomorrowMillis(morningTime * 1000) / 1000), stopTime, DateUtils.formatDay(stopTime * 1000));
                } else {
                    // temp is measured from the next boundary. morningTime still holds the start
                    // day's boundary here, so the loop below moves forward before it saves, unlike
                    // the loop in the other branch.
                    long endDays = temp / (24 * 3600);
                    for (int i = 0; i < endDays; i++) {
                        // Each pass advances one boundary and saves a full day dated at that
                        // boundary; the remainder step advances once more, so it begins where the
                        // last full day ended.
                        morningTime = (DateUtils.tomorrowMillis(morningTime * 1000) / 1000);
                        saveSnoreRecord(workTime, morningTime, (DateUtils.tomorrowMillis(morningTime * 1000) / 1000), DateUtils.formatDay(morningTime * 1000));
                    }
                    if (temp % (24 * 3600) > 0) {
                        morningTime = (DateUtils.tomorrowMillis(morningTime * 1000) / 1000);
                        saveSnoreRecord(workTime, morningTime, stopTime, DateUtils.formatDay(morningTime * 1000));
                    }
                }
            }
        }
    }

    //保存打鼾记录到本地数据库
    private void saveSnoreRecord(long workTime, long startTime, long stopTime, String dateStr) {
        // One row per day segment; productUid is whatever the last history-data action loaded, and
        // is null if no sync has been started since the service was created.
        SnoreRecord snoreRecord = new SnoreRecord();
        snoreRecord.setProductUID(productUid);
        snoreRecord.setDeviceWorkTime(workTime);
        snoreRecord.setStartSnoreTime(startTime);
        snoreRecord.setEndSnoreTime(stopTime);
        snoreRecord.setDate(dateStr);
        DebugLog.logDebugWithTag(tag, "打鼾记录:" + snoreRecord.toString());
        dataBaseManager.addPillowSnore(snoreRecord);
    }

    //解析睡眠数据
    private void parseSleepData(byte[] data) {
        // Same layout as snore data but without the work-time field: start at offset 7 and stop at
        // 15, both in seconds. The frame must reach index 22.
        long startTime = ByteUtils.bytesToLong(data, 7);
        long stopTime = ByteUtils.bytesToLong(data, 15);
        Calendar calendar = DateUtils.toCalendar(startTime * 1000);
        long morningTime = DateUtils.eightAmMillis(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)) / 1000;
        // The splitting rules match parseSnoreData exactly: the part before the boundary goes to
        // the previous day, then come whole days and a remainder, all bounded by the same
        // DateUtils boundary calls.
        if (startTime < morningTime) {
            //跨1天
            if (stopTime <= morningTime) {
                //只有一天
                saveSleepRecord(startTime, stopTime, DateUtils.previousDay(startTime * 1000));
            } else {
                // The pre-boundary part is dated on the previous day; the rest starts exactly at
                // morningTime.
                saveSleepRecord(startTime, morningTime, DateUtils.previousDay(startTime * 1000));
                long temp = (stopTime - morningTime);
                if (temp < 24 * 3600) {
                    saveSleepRecord(morningTime, stopTime, DateUtils.formatDay(startTime * 1000));
                } else {
                    long endDays = temp / (24 * 3600);
                    // Example: with temp equal to 86400 s there is one loop pass and no remainder,
                    // since 86400 % 86400 is 0, so exactly one extra full-day record is saved.
                    for (int i = 0; i < endDays; i++) {
                        saveSleepRecord(morningTime, DateUtils.tomorrowMillis(morningTime * 1000) / 1000, DateUtils.formatDay(morningTime * 1000));
                        morningTime = DateUtils.tomorrowMillis(morningTime * 1000) / 1000;
                    }
                    if (temp % (24 * 3600) > 0)
                        saveSleepRecord(morningTime, stopTime, DateUtils.formatDay(morningTime * 1000));
                }
            }
        } else {
            //没跨天
            if (stopTime <= (DateUtils.tomorrowMillis(morningTime * 1000) / 1000)) {
                saveSleepRecord(startTime, stopTime, DateUtils.formatDay(startTime * 1000));
            } else {
                // The first piece ends at the next boundary, which is DateUtils.tomorrowMillis
                // applied to the start day's boundary.
                saveSleepRecord(startTime, (DateUtils.tomorrowMillis(morningTime * 1000) / 1000), DateUtils.formatDay(startTime * 1000));
                long temp = stopTime - (DateUtils.tomorrowMillis(morningTime * 1000) / 1000);
                if (temp < 24 * 3600) {
                    saveSleepRecord((DateUtils.tomorrowMillis(morningTime * 1000) / 1000), stopTime, DateUtils.formatDay(stopTime * 1000));
                } else {
                    long endDays = temp / (24 * 3600);
                    for (int i = 0; i < endDays; i++) {
                        // The boundary is advanced before each save because morningTime in this
                        // branch begins one boundary behind the first full day.
                        morningTime = (DateUtils.tomorrowMillis(morningTime * 1000) / 1000);
                        saveSleepRecord(morningTime, (DateUtils.tomorrowMillis(morningTime * 1000) / 1000), DateUtils.formatDay(morningTime * 1000));
                    }
                    if (temp % (24 * 3600) > 0) {
                        morningTime = (DateUtils.tomorrowMillis(morningTime * 1000) / 1000);
                        saveSleepRecord(morningTime, stopTime, DateUtils.formatDay(morningTime * 1000));
                    }
                }
            }
        }
    }

    //保存睡眠记录到本地数据库
    private void saveSleepRecord(long startTime, long stopTime, String dateStr) {
        // Times are stored in seconds, as parsed, with the day label computed by the caller.
        SleepRecord record = new SleepRecord();
        record.setProductUUID(productUid);
        record.setStartSleepTime(startTime);
        record.setEndSleepTime(stopTime);
        record.setData(dateStr);
        DebugLog.logDebugWithTag(tag, "保存睡眠记录:" + record.toString());
        dataBaseManager.addPillowSleep(record);
    }

    /**
     * Enable notification
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public synchronized void enableNotifications() {
        // Throws instead of returning when gatt or a characteristic is missing. It runs from
        // onServicesDiscovered, so an exception here stops the link setup before the descriptor
        // write.
        if (gatt == null) {
            throw new NullPointerException();
        }
        // The service lookup itself is not null-checked; a device without this service makes the
        // getCharacteristic call throw.
        BluetoothGattService service = gatt.getService(PillowCommands.SERVICE_UUID);
        notifyCharacteristic = service.getCharacteristic(PillowCommands.WRITE_CHARACTERISTIC_UUID);
        writeCharacteristic = service.getCharacteristic(PillowCommands.READ_CHARACTERISTIC_UUID);
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (notifyCharacteristic == null) {
            throw new NullPointerException();
        }
        if (writeCharacteristic == null) {
            throw new NullPointerException();
        }
        // Android needs both steps: setCharacteristicNotification turns on local delivery, and the
        // descriptor write asks the device to send notifications. Its completion arrives in
        // onDescriptorWrite.
        gatt.setCharacteristicNotification(notifyCharacteristic, true);
        BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(PillowCommands.CLIENT_CONFIG_DESCRIPTOR_UUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }


    /**
     * Send command to the device
     */
    private void sendCommand(final byte[] command) {
        // With no connection the command is dropped with no result broadcast and no timeout.
        if (null == gatt)
            return;
        // Each write is posted 60 ms later on the handler rather than sent at once; commands sent
        // in quick succession run in posting order, each 60 ms after its own post.
        handler.postDelayed(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void run() {
                // The connection may have closed during the delay, so gatt is checked again. Byte
                // 3 of the frame is the command code, the same index at which handleReceivedData
                // reads the code of a reply.
                if (null == gatt)
                    return;
                //保存下发送指令类型
                lastCommandType = command[3];
                writeCharacteristic.setValue(command);
                // A false result, meaning the write could not be started, is only logged; the
                // timer is still started and will report a timeout.
                boolean status = gatt.writeCharacteristic(writeCharacteristic);
                DebugLog.logDebugWithTag(tag, "writeCharacteristic: " + status + "发送数据：" + Arrays.toString(command));
                // The 5 s countdown starts only once the write has been attempted, and any
                // notification cancels it.
                timeoutTimer.start();
            }
        }, 60);

    }

    //处理数据
    private void handleReceivedData(byte[] data) {
        // Raw notification bytes are logged before FrameReassembler processes them.
        if (data != null)
            logBytes(data, "转义前的数据包：");
        // FrameReassembler may combine notifications or undo escaping. A null result means there
        // is no complete frame yet, and nothing is broadcast for this notification.
        data = FrameReassembler.reassemble(data);
        if (data != null) {
            logBytes(data, "转义后的数据包：");
            // A reply with 0x7c in the command-code position carries no code of its own, so the
            // failure is reported against lastCommandType.
            if (data[3] == 0x7c) {
                resultStatus = STATUS_FAILED;
                //发送广播：收到回应
                sendResultBroadcast(lastCommandType, data, resultStatus);
            } else {
                //计算校验和
                byte[] temp = new byte[data.length - 3];
                // The checksum covers bytes 1 to length-3 and is compared with the second-to-last
                // byte, leaving out the first and last bytes. A 10-byte frame, for example,
                // checksums bytes 1 to 7 and compares against byte 8.
                System.arraycopy(data, 1, temp, 0, temp.length);
                byte sum = FrameCodec.checksum(temp);
                // A checksum mismatch still broadcasts, as STATUS_FAILED, with the frame attached,
                // and uses the reply's own code byte rather than lastCommandType.
                if (data[data.length - 2] == sum)
                    resultStatus = STATUS_SUCCESS;
                else
                    resultStatus = STATUS_FAILED;
                //发送广播：收到回应
                sendResultBroadcast(data[3], data, resultStatus);
            }
        }
    }

    /**
     * Sends a bare action with no extras, used for connection state changes.
     */
    private void sendActionBroadcast(String action){
        sendBroadcast(new Intent(action));
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void closeGatt() {
        // Nulling gatt makes repeated calls do nothing and makes sendCommand drop later commands.
        if (gatt != null) {
            DebugLog.logLongError(tag, "mBluetoothGatt closed");
            gatt.close();
            gatt = null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void connectDevice(BluetoothDevice device) {
        disconnectBle();
        // From API 23 a direct, non-auto connection is forced over the LE transport. Older
        // versions use the overload without a transport and with autoConnect set to true, so the
        // system keeps trying to connect in the background.
        if (Build.VERSION.SDK_INT >= 23) {
            gatt = device.connectGatt(getApplicationContext(), false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            DebugLog.logLongError(tag, "connectBle->bluetoothGatt==" + gatt.toString());
        } else {
            gatt = device.connectGatt(getApplicationContext(), true, gattCallback);
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void disconnectBle() {
        DebugLog.logDebugWithTag(tag, "closeBleConnect");
        // The connection is closed right after disconnect, and close unregisters the callback, so
        // the action_gatt_disconnected broadcast may never arrive for a disconnect started here.
        if (null != gatt) {
            gatt.disconnect();
            closeGatt();
        }
    }

    /**
     * Holds every firmware-progress subscription made by subscribeFirmwareProgress.
     */
    private CompositeDisposable disposables;

    //处理固件升级的设备回应
    private void handleFirmwareUpdate(byte[] data) {
        // Byte 5 of the OTA reply is the device's stage, and each stage decides the next command;
        // the frame must be at least 6 bytes long, and 7 for stages 4 and 5.
        Intent intent = new Intent();
        byte status = data[5];
        // Stage 1 answers the version frame by sending the firmware file length, converted to
        // bytes by ByteUtils.intToBytes.
        if (status == 1) {
            //发送OTA升级包大小
            sendCommand(CommandBuilder.setUserData(ByteUtils.intToBytes((int) firmwareUpdater.getFileLength())));
        } else if (status == 2) {
            //下发信息回应  发送的第一包命令
            currIndex = 0;
            // Stage 2 restarts the transfer: packet 0 is sent with sequence number 0.
            mSend = 0;
            Log.d(tag, "发送第0帧");
            sendCommand(CommandBuilder.setHistoryRequest(firmwareUpdater.readPacket(currIndex), mSend));
        } else if (status == 4) {
            //数据下载 进度回应  开始发送帧数据
            mSend++;
            // The device echoes the sequence it expects. With 3 packets: after packet 0 with
            // sequence 0, an echo of 1 moves on to packet 1 with sequence 1, while an echo that
            // does not match the increased counter undoes the increment and resends the same
            // packet. Both values are signed bytes, so the comparison still works after the
            // counter wraps past 127.
            if (data[6] == mSend) {
                currIndex++;
            } else {
                mSend--;
            }
            Log.d(tag, "发送第" + currIndex + "帧，共：" + firmwareUpdater.getPacketCount() + "帧");
            // Once currIndex passes the last packet index (3 for a 3-packet file), the file
            // checksum is sent instead of a packet.
            if (firmwareUpdater.getPacketCount() - 1 >= currIndex)
                sendCommand(CommandBuilder.setHistoryRequest(firmwareUpdater.readPacket(currIndex), mSend));
            else {
                //数据下载结束->请求校验
                sendCommand(CommandBuilder.setDeviceMode(firmwareUpdater.getFileChecksum()));
            }
        } else if (status == 3) {
            //数据下载结束 回应
            sendCommand(CommandBuilder.finishHistoryData());
        } else if (status == 5) {
            //校验回应
            if (data[6] == 0) {
                // Stage 5 carries the verification result in byte 6, with 0 meaning success; any
                // stage value not handled above is reported as a failure.
                intent.setAction("action_update_firmware_success");
                sendBroadcast(intent);
            } else {
                intent.setAction("action_update_firmware_failed");
                sendBroadcast(intent);
            }
        } else {
            intent.setAction("action_update_firmware_failed");
            sendBroadcast(intent);
        }
    }

    /**
     * Packet position and sequence byte for the OTA transfer; they belong only to
     * handleFirmwareUpdate, and stage 2 resets both.
     */
    int currIndex = 0;
    byte mSend = 0;

    private DataBaseManager dataBaseManager;

    //固件升级进度订阅
    private void subscribeFirmwareProgress() {
        // Listens for SendGjBean events on the RxBus. Each subscription's Disposable goes into
        // disposables, and error or completion subscribes again, so listening goes on.
        RxBus.getInstance().observeType(SendGjBean.class).subscribe(new Observer<SendGjBean>() {
            @Override
            public void onNext(SendGjBean sendGjBean) {
                updateProgress(sendGjBean);
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            private void updateProgress(SendGjBean sendGjBean) {
                // The percentage is rounded, for example sendCount 37 of total 50 gives 74; it is
                // only logged.
                int progress = (int) (Math.round(sendGjBean.getSendCount() * 1.0 / sendGjBean.getTotal() * 100));
                DebugLog.logDebugWithTag(tag, "升级固件进度:" + progress);
            }

            @Override
            public void onError(Throwable e) {
                // Subscribing again here keeps progress logging alive after the stream ends.
                subscribeFirmwareProgress();
            }

            @Override
            public void onComplete() {
                subscribeFirmwareProgress();
            }
        });
    }

    /**
     * 用于调试的日志打印工具
     */
    private void logBytes(byte[] data, String tip) {
        // Builds the hex dump with a space after each byte.
        StringBuilder s = new StringBuilder();
        for (byte date : data) {
            // The & 0xFF mask stops sign extension, so the byte -1 prints as FF rather than
            // FFFFFFFF.
            String result = Integer.toHexString(date & 0xFF).toUpperCase();
            // Single digits get a leading zero, so 0x0A prints as 0A and every byte takes two
            // characters.
            if (result.length() == 1) {
                s.append("0");
            }
            s.append(result).append(" ");
        }
        DebugLog.logDebugWithTag(tag, tip + s.toString());
    }
}
