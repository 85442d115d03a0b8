/*
 * Receives GATT events for one BmpDeviceConnection and turns them into pairing steps and
 * device-listener callbacks. onConnected starts the flow, and each READ_DONE or ENABLE_DONE status
 * calls handleWorkingFlow with the next step. Received values become error data, a custom hex
 * string or a blood-pressure measurement. It writes the owner's batteryLevel and notifyEnabled
 * directly, and reads workingFlow to tell a time-sync reply from a push-message reply.
 */
package com.calrovia.ble.bmp.connection;

import android.util.Log;

import com.calrovia.ble.bean.BloodPressureData;
import com.calrovia.ble.bean.BloodPressureFeature;
import com.calrovia.ble.bean.bmp.BMPErrorData;
import com.calrovia.ble.bean.bmp.MeasurementTimeInterval;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.core.DeviceStatus;
import com.calrovia.ble.core.log.LogManager;
import com.calrovia.ble.core.log.level.LogLevel;
import com.calrovia.ble.protocol.BatteryUuids;
import com.calrovia.ble.protocol.BmpUuids;
import com.calrovia.ble.command.GattUuids;
import com.calrovia.ble.protocol.connection.DeviceConnectListener;
import com.calrovia.ble.protocol.flow.PairingFlow;
import com.calrovia.ble.packet.PacketType;
import com.calrovia.ble.parser.BloodPressureParser;
import com.calrovia.ble.connect.gatt.support.ServiceList;
import com.calrovia.ble.call.ByteUtils;

import java.util.UUID;

class BmpGattListener extends DeviceConnectListener
{
	/**
	 * The only state; every callback acts on this connection.
	 */
	final BmpDeviceConnection owner;

	BmpGattListener(BmpDeviceConnection connection)
	{
		super();
		this.owner = connection;
	}

	@Override
	public void onConnectStart(String address)
	{
		owner.prepareReconnect();
	}

	@Override
	public void onConnected(ServiceList result)
	{
		owner.notifyConnectState(DeviceConnectState.CONNECTED_SUCCESS);
		// The state is reported before the first step runs, so the device listener sees
		// CONNECTED_SUCCESS before any read starts.
		owner.handleWorkingFlow(owner.nextWorkingFlow());
	}

	@Override
	public void onValueReceived(UUID uuidService, UUID uuidCharacteristic, byte[] value)
	{
		// The error-data characteristic becomes BMPErrorData; any other custom-service value is
		// passed on as a hex string.
		if (uuidService.equals(BmpUuids.BMPCustomService))
		{
			if (uuidCharacteristic.equals(BmpUuids.BMPMeasurementErrorData))
			{
				BMPErrorData errorData = new BMPErrorData(value);
				owner.getDeviceListener().onErrorDataReceived(owner.deviceInfo, errorData);
			}
			else
			{
				String message = ByteUtils.toHexString(value);
				owner.getDeviceListener().onCustomDataReceived(owner.deviceInfo, message);
			}

		}
		else
		{
			// Any value outside the custom service is parsed as a measurement. Its battery field
			// is the last level read, or 0 when none has been read.
			BloodPressureData data = BloodPressureParser.parseBloodPressure(value);
			data.setBroadcastId(owner.deviceInfo.getBroadcastID());
			data.setBattery(owner.batteryLevel);
			owner.getDeviceListener().onMeasurementDataReceived(owner.deviceInfo, data);
		}
	}

	@Override
	public void onConnectStateChanged(String address, DeviceConnectState state)
	{
		owner.notifyConnectState(state);
		// The checks run in order: a requested cancel stops everything; a failed resume check
		// hands off to scanning; a pending task resets to FREE and retries after 5 seconds. In
		// every other case only the state notice is sent.
		if (DeviceConnectState.DISCONNECTED == state)
		{
			if (owner.isCancelRequested())
			{
				owner.handleDisconnect(DisconnectStatus.REQUEST);
				owner.stopScanning();
				return;
			}

			boolean canresume = owner.canResumeScan(3, 2);
			if (!canresume)
			{
				String message = "resume scan device[" + owner.deviceId + "] ;" + "lastCacheTime:"
						+ owner.getLastCacheTime();
				owner.printLogMessage(owner.getGeneralLogInfo(owner.deviceId, message, LogLevel.Cancel_Reconnect, null,
						true));
				owner.handleDisconnect(DisconnectStatus.REQUEST);
				owner.stopScanning();
				owner.getDeviceListener().onResumeScanRequired(owner.deviceInfo, owner);
				return;
			}

			if (owner.pendingTask != null)
			{
				owner.clearLinkState();
				LogManager.getInstance().addLog(owner.deviceId, LogLevel.Abnormal_Disconnect, true, owner.getLogSummary(),
						null);
				owner.deviceStatus = DeviceStatus.FREE;
				owner.handler.postDelayed(owner.firstTime, 5000L);
			}
		}
	}

	@Override
	public void onReadResult(UUID uuidService, UUID uuidCharacteristic, byte[] value)
	{
		// device information service
		if (GattUuids.DEVICEINFO_SERVICE_UUID.equals(uuidService))
		{
			// Serial number results and a null characteristic are ignored; every other device-info
			// value goes to the owner.
			if (uuidCharacteristic != null && !uuidCharacteristic.equals(GattUuids.DEVICEINFO_SERVICE_SERIAL_NUMBER_CHARACTERISTIC_UUID))
			{
				owner.handleDeviceInfoValue(uuidService, uuidCharacteristic, value);
			}
		}
		else if (BmpUuids.FEATURE.equals(uuidCharacteristic))
		{
			BloodPressureFeature feature = new BloodPressureFeature(value);
			Log.e("LS-BLE", "Blood Pressure Feature >> " + feature.toString());
		}
		else if (BatteryUuids.BATTERY_LEVEL.equals(uuidCharacteristic))
		{
			if (value != null)
			{
				Log.e("LS-BLE", "Blood Pressure Battery >> " + ByteUtils.toHexString(value));
				// Only the first byte counts, read unsigned: 0xFF gives 255 rather than -1. A null
				// value keeps the previous level.
				owner.batteryLevel = ByteUtils.toUnsignedInt(value[0]);
			}
		}
		else if (BmpUuids.BMPMeasurementTimeInterval.equals(uuidCharacteristic))
		{
			if (value != null)
			{
				MeasurementTimeInterval timeInterval = new MeasurementTimeInterval(value);
				owner.getDeviceListener().onTimeIntervalReceived(owner.deviceInfo, timeInterval);
			}
		}
		// Called for every read result, including ignored ones. The next step itself is started by
		// onCharacteristicStatus with READ_DONE.
		owner.advanceWorkingFlow();
	}

	@Override
	public void onNotifyResult(UUID uuidService, UUID uuidCharacteristic, byte[] value, PacketType packetType)
	{
		// In the time-sync step, any notify result moves the flow on, whatever its characteristic.
		if (owner.workingFlow == PairingFlow.SYNCING_DEVICE_TIME)
		{
			owner.handleWorkingFlow(owner.nextWorkingFlow());
		}
		else if (uuidService.equals(BmpUuids.BMPCustomService))
		{
			// An unmatched custom characteristic is reported as UNKNOWN. Notify results from other
			// services outside the time-sync step are ignored.
			PacketProfile profile = PacketProfile.UNKNOWN;
			if (uuidCharacteristic.equals(BmpUuids.BMPMeasurementDelete))
			{
				profile = PacketProfile.BMP_PUSH_MEASUREMENT_DELETE;
			}
			else if (uuidCharacteristic.equals(BmpUuids.BMPMeasurementGetLatest))
			{
				profile = PacketProfile.BMP_PUSH_MEASUREMENT_LATEST;
			}
			else if (uuidCharacteristic.equals(BmpUuids.BMPMeasurementTimeInterval))
			{
				profile = PacketProfile.BMP_PUSH_MEASUREMENT_TIME_INTERVAL;
			}
			owner.getMeasurementManager().onPushMessageHandled(owner.deviceId, profile);
		}
	}

	@Override
	public void onCharacteristicStatus(CharacteristicStatus status, boolean success, UUID uuidService, UUID uuidCharacteristic)
	{
		if (CharacteristicStatus.READ_DONE == status)
		{

			// The next step starts before onDeviceInfoUpdated is called, and the success flag is
			// not consulted.
			owner.handleWorkingFlow(owner.nextWorkingFlow());

			if (GattUuids.DEVICEINFO_SERVICE_UUID.equals(uuidService))
			{
				owner.getDeviceListener().onDeviceInfoUpdated(owner.deviceInfo);
			}

		}
		else if (CharacteristicStatus.ENABLE_DONE == status)
		{
			// Set before the next step, so later steps see indications as enabled.
			owner.notifyEnabled = true;
			owner.handleWorkingFlow(owner.nextWorkingFlow());
		}
	}
}
