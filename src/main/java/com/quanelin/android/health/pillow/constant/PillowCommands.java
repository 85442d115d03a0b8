/*
 * Holds the shared constants of the pillow's Bluetooth link: action names for each device request,
 * each with its _SUCCESS, _FAILED and _TIME_OUT outcome actions, extra keys for request parameters
 * and replies, numeric result codes, and the GATT service, characteristic and descriptor UUIDs.
 * The class has only static fields and no methods. Constants whose names end in _PARAM, _STATUS or
 * _RESULT are keys for attached values rather than actions.
 */
package com.quanelin.android.health.pillow.constant;

import java.util.UUID;

/**
 * 此类包括返回码及 action
 * 
 */
public class PillowCommands {
	// action 类
	public final static String ACTION_SYSTEM_RESET = "action_system_reset";
	/**
	 * Each request action is followed by three outcome actions, one for each way a request can
	 * end: success, failure or time-out.
	 */
	public final static String ACTION_SYSTEM_RESET_SUCCESS = "action_system_reset_success";
	public final static String ACTION_SYSTEM_RESET_FAILED = "action_system_reset_failed";
	public final static String ACTION_SYSTEM_RESET_TIME_OUT = "action_system_reset_time_out";

	public final static String ACTION_SELF_CHECK = "action_self_check";
	public final static String ACTION_SELF_CHECK_SUCCESS = "action_self_check_success";
	public final static String ACTION_SELF_CHECK_FAILED = "action_self_check_failed";
	public final static String ACTION_SELF_CHECK_TIME_OUT = "action_self_check_time_out";

	public final static String ACTION_UPDATE_TIME = "action_update_time";
	public final static String ACTION_UPDATE_TIME_SUCCESS = "action_update_time_success";
	public final static String ACTION_UPDATE_TIME_FAILED = "action_update_time_failed";
	public final static String ACTION_UPDATE_TIME_TIME_OUT = "action_update_time_time_out";

	public final static String ACTION_STATUS_INFO = "action_status_info";
	public final static String ACTION_STATUS_INFO_SUCCESS = "action_status_info_success";
	public final static String ACTION_STATUS_INFO_FAILED = "action_status_info_failed";
	public final static String ACTION_STATUS_INFO_TIME_OUT = "action_status_info_time_out";

	public final static String ACTION_CHOICE_MODE = "action_choice_mode";
	public final static String ACTION_CHOICE_MODE_SUCCESS = "action_choice_mode_success";
	public final static String ACTION_CHOICE_MODE_FAILED = "action_choice_mode_failed";
	public final static String ACTION_CHOICE_MODE_TIME_OUT = "action_choice_mode_time_out";
	/**
	 * Key for the mode value that goes with a mode request; the sensitivity, night-light and
	 * sense-light groups below each carry a matching _PARAM key, while the groups without one send
	 * no value.
	 */
	public final static String CHOICE_MODE_PARAM = "choice_mode_param";

	public final static String ACTION_SENSITIVITY = "action_sensitivity";
	public final static String ACTION_SENSITIVITY_SUCCESS = "action_sensitivity_success";
	public final static String ACTION_SENSITIVITY_FAILED = "action_sensitivity_failed";
	public final static String ACTION_SENSITIVITY_TIME_OUT = "action_sensitivity_time_out";
	public final static String SENSITIVITY_PARAM = "sensitivity_param";

	public final static String ACTION_NIGHT_LIGHT = "action_night_light";
	public final static String ACTION_NIGHT_LIGHT_SUCCESS = "action_night_light_success";
	public final static String ACTION_NIGHT_LIGHT_FAILED = "action_night_light_failed";
	public final static String ACTION_NIGHT_LIGHT_TIME_OUT = "action_night_light_time_out";
	public final static String NIGHT_LIGHT_PARAM = "night_light_param";

	public final static String ACTION_SENSE_LIGHT = "action_sense_light";
	public final static String ACTION_SENSE_LIGHT_SUCCESS = "action_sense_light_success";
	public final static String ACTION_SENSE_LIGHT_FAILED = "action_sense_light_failed";
	public final static String ACTION_SENSE_LIGHT_TIME_OUT = "action_sense_light_time_out";
	public final static String SENSE_LIGHT_PARAM = "sense_light_param";

	public final static String ACTION_FIRMWARE_VERSION = "action_firmware_version";
	public final static String ACTION_FIRMWARE_VERSION_SUCCESS = "action_firmware_version_success";
	public final static String ACTION_FIRMWARE_VERSION_FAILED = "actrion_firmware_version_failed";
	public final static String ACTION_FIRMWARE_VERSION_TIME_OUT = "action_firmware_version_time_out";

	public final static String ACTION_UPDATE_FIRMWARE = "action_update_firmware";
	public final static String ACTION_UPDATE_FIRMWARE_SUCCESS = "action_update_firmware_success";
	public final static String ACTION_UPDATE_FIRMWARE_FAILED = "action_update_firmware_failed";

	public final static String ACTION_UPDATE_FIRMWARE_TIME_OUT = "action_update_firmware_timeout";

	public final static String ACTION_PRODUCT_UID = "action_product_uid";
	public final static String ACTION_PRODUCT_UID_SUCCESS = "action_product_uid_success";
	public final static String ACTION_PRODUCT_UID_FAILED = "action_product_uid_failed";
	public final static String ACTION_PRODUCT_UID_TIME_OUT = "action_product_uid_time_out";

	/**
	 * The history group has two request-side actions, one to ask for history and one for data
	 * being received, and besides the usual outcomes it has an extra _FINISH outcome.
	 */
	public final static String ACTION_HISTORY_DATA = "action_history_data";
	public final static String ACTION_RECEIVE_HISTORY_DATA = "action_receive_history_data";
	public final static String ACTION_RECEIVE_HISTORY_DATA_SUCCESS = "action_receive_history_data_success";
	public final static String ACTION_RECEIVE_HISTORY_DATA_FAILED = "action_receive_history_data_failed";
	public final static String ACTION_RECEIVE_HISTORY_DATA_TIME_OUT = "action_receive_history_data_time_out";
	public final static String ACTION_RECEIVE_HISTORY_DATA_FINISH = "action_receive_history_data_finish";
	/**
	 * The PILLOW_-prefixed values form a second set of history states (uploading, failed,
	 * time-out, finish), kept apart from the ACTION_ strings above by their prefix.
	 */
	public final static String PILLOW_RECEIVE_HISTORY_DATA_UPLOADING = "pillow_receive_history_data_uploading";
	public final static String PILLOW_RECEIVE_HISTORY_DATA_FAILED = "pillow_receive_history_data_failed";
	public final static String PILLOW_RECEIVE_HISTORY_DATA_TIME_OUT = "pillow_receive_history_data_time_out";
	public final static String PILLOW_RECEIVE_HISTORY_DATA_FINISH = "pillow_receive_history_data_finish";

	/**
	 * Key names for extras: the history payload, the receive status and the data the device sent
	 * back.
	 */
	public final static String HISTORY_DATA_PARAM = "history_data_param";
	public final static String RECEIVE_HISTORY_DATA_STATUS = "receive_history_data_status";
	public final static String DEVICE_BACK_DATA_RESULT = "device_back_data_result";

	/**
	 * Numeric result codes 0, 1 and 2, parallel to the success, failed and time-out outcomes of
	 * the action groups.
	 */
	public final static int RESULT_OK = 0x00;
	public final static int RESULT_FAILED = 0x01;
	public final static int RESULT_TIME_OUT = 0x02;
	public final static int PROTOCOL_MAGIC = 11569;

	/**
	 * Model code string for this device type.
	 */
	public final static String PRODUCT_MODEL_CODE = "HWJK-06";

	// Action 构建命令广播
	/**
	 * 连接设备
	 */
	public static final String ACTION_CONNECT_BLE = "action_connect_ble";
	/**
	 * 关闭连接
	 */
	public static final String ACTION_CLOSE_CONNECT = "action_close_connect";
	/**
	 * 搜索到的蓝牙设备
	 */
	public final static String BLE_DEVICES = "ble_devices";
	// Action 蓝牙广播类
	/**
	 * 正在连接蓝牙
	 */
	public final static String ACTION_GATT_CONNECTING = "action_gatt_connecting";
	/**
	 * 连接成功,正在搜索服务
	 */
	public final static String ACTION_GATT_CONNECTED = "action_gatt_connected";
	/**
	 * 蓝牙已经断开
	 */
	public final static String ACTION_GATT_DISCONNECTED = "action_gatt_disconnected";
	/**
	 * 服务搜索成功
	 */
	public final static String ACTION_BLE_INIT_FINISH = "action_ble_init_finish";

	/**
	 * Service UUID under which the write and read characteristics below belong; unlike the string
	 * constants, these UUID fields are not final and can be reassigned at runtime.
	 */
	public static UUID SERVICE_UUID = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");
	public static UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
	public static UUID READ_CHARACTERISTIC_UUID = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
	/**
	 * 0x2902 is the standard Bluetooth Client Characteristic Configuration descriptor, which a
	 * client writes to turn notifications or indications on for a characteristic.
	 */
	public static UUID CLIENT_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

}
