/*
 * Drives one blood-pressure device's connection through a staged pairing flow. BmpGattListener's
 * callbacks call handleWorkingFlow with the next step. Each step starts a read, a time write or an
 * indication setup whose completion callback moves the flow on, or it skips at once to the
 * following step when nothing can be started. The listener reads and writes batteryLevel,
 * workingFlow, notifyEnabled and deviceStatus on this object directly. connect proceeds only from
 * the FREE status. reconnect and cancelConnect either connect again later or hand control back for
 * a resumed scan.
 */
package com.calrovia.ble.bmp.connection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Message;

import com.calrovia.ble.bean.CurrentTime;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.core.DeviceListener;
import com.calrovia.ble.core.DeviceStatus;
import com.calrovia.ble.core.log.LogManager;
import com.calrovia.ble.core.log.Logger;
import com.calrovia.ble.core.log.level.LogLevel;
import com.calrovia.ble.core.command.packet.ConnectionListener;
import com.calrovia.ble.core.scan.ScanManager;
import com.calrovia.ble.protocol.BmpUuids;
import com.calrovia.ble.protocol.CurrentTimeUuids;
import com.calrovia.ble.command.GattUuids;
import com.calrovia.ble.protocol.connection.BaseDeviceConnection;
import com.calrovia.ble.protocol.connection.DeviceConnectListener;
import com.calrovia.ble.protocol.flow.PacketQueueBuilder;
import com.calrovia.ble.protocol.flow.PairingFlow;
import com.calrovia.ble.packet.PacketType;
import com.calrovia.ble.bluetooth.BluetoothStateManager;
import com.calrovia.ble.connect.gatt.support.CharacteristicReadRequest;
import com.calrovia.ble.util.UuidConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * <p>
 * 连接蓝牙血压计设备
 * </p>
 * 
 */
@SuppressLint({ "DefaultLocale", "InlinedApi" })
public class BmpDeviceConnection extends BaseDeviceConnection
{

	// Set by the listener from the first byte of a battery read, as an unsigned value from 0 to
	// 255, and copied into each parsed measurement. It stays 0 until such a read arrives.
	int batteryLevel;

	public BmpDeviceConnection(String deviceId, LsDeviceInfo info, Context context)
	{
		super(deviceId);
		super.initialize(deviceId, info, context);
		// Starts at zero for each connection object; only reconnect increments it, and
		// getReconnectCount reports it.
		this.reconnectCount = 0;
		this.pendingWrite = null;
		this.pendingConnect = null;
	}

	// Returns the short-string UUIDs of the notify characteristics whose service equals
	// BmpUuids.SERVICE, for enableIndications in the SET_INDICATE step. The result is null, never
	// an empty list, when resultReceived or its notify list is null, when no characteristic
	// matches, or when any exception is thrown.
	private List getServiceCharacteristics()
	{
		List characteristicList = null;
		try
		{
			if (resultReceived != null && resultReceived.getNotifyCharacteristics() != null)
			{
				characteristicList = new ArrayList();
				for (BluetoothGattCharacteristic characteristic : resultReceived.getNotifyCharacteristics())
				{
					UUID serviceId = characteristic.getService().getUuid();
					if (BmpUuids.SERVICE.equals(serviceId))
						characteristicList.add(UuidConverter.toShortString(characteristic.getUuid()));
				}
				// An empty list is turned into null, so the caller sees a single value for
				// "nothing to enable".
				if (characteristicList == null || characteristicList.size() <= 0)
					characteristicList = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			characteristicList = null;
		}
		return characteristicList;
	}

	// Every write characteristic is compared with the current time UUID. If none of them
	// matches, this returns false and time syncing is skipped.
	private boolean hasCurrentTimeCharacteristic()
	{
		boolean hasCurrentCharacteristic = false;
		try
		{
			if (resultReceived != null && resultReceived.getWriteCharacteristics() != null)
			{
				// every characteristic is checked until a match is found
				for (BluetoothGattCharacteristic characteristic : resultReceived.getWriteCharacteristics())
				{

					// The flag is overwritten on every pass, so the break is what keeps a true
					// result once a match is found.
					hasCurrentCharacteristic = CurrentTimeUuids.CURRENT_TIME.equals(characteristic.getUuid());
					if (hasCurrentCharacteristic)
						break;
				}
			}
		}
		catch (Exception e)
		{
			// An exception leaves the flag false, so the time-sync step is then skipped.
			e.printStackTrace();
		}

		return hasCurrentCharacteristic;
	}

	// Maps the four push profiles to their characteristic. Any other profile yields null, and
	// sendPushMessage passes that null on to writeCharacteristic unchanged.
	private UUID getBmpCharacteristicUuid(PacketProfile profile)
	{
		UUID characteristicUUID = null;
		if (PacketProfile.BMP_PUSH_MEASUREMENT_DELETE == profile)
		{
			characteristicUUID = BmpUuids.BMPMeasurementDelete;
		}
		else if (PacketProfile.BMP_PUSH_MEASUREMENT_LATEST == profile)
		{
			characteristicUUID = BmpUuids.BMPMeasurementGetLatest;

		}
		else if (PacketProfile.BMP_PUSH_MEASUREMENT_TIME_INTERVAL == profile)
		{
			characteristicUUID = BmpUuids.BMPMeasurementTimeInterval;
		}
		else if (PacketProfile.BMP_PUSH_CLOSE_CONNECTION == profile)
		{
			characteristicUUID = BmpUuids.BMPCloseBTConnection;
		}
		return characteristicUUID;
	}

	// Runs one pairing step; a null flow does nothing. When a read step's readCharacteristics
	// returns false, the next flow is handled recursively in the same call. Otherwise the
	// listener's READ_DONE status starts the next step later. Any flow not listed here is logged
	// and ends the link with CANCEL.
	void handleWorkingFlow(PairingFlow flow)
	{
		if (flow != null)
		{
			switch (flow)
			{
			case READ_DEVICE_INFO:

				// A false return means no read was queued, so no completion callback will come;
				// without the recursion the flow would stall here.
				if (!readCharacteristics(GattUuids.READ_DEVICE_INFO_CHARACTERISTIC))
				{
					this.handleWorkingFlow(nextWorkingFlow());
				}

				break;
			case READ_FEATURE_INFO:
				// Short-form ids are passed to readCharacteristics as plain strings.
				List<String> characterList = new ArrayList<String>();
				characterList.add("2A49");

				if (!readCharacteristics(characterList))
				{
					this.handleWorkingFlow(nextWorkingFlow());
				}

				break;
			case READ_BATTERY_INFO:
				List<String> batteryLevelList = new ArrayList<String>();
				batteryLevelList.add("2A19");
				if (!readCharacteristics(batteryLevelList))
				{
					this.handleWorkingFlow(nextWorkingFlow());
				}
				break;

			case SYNCING_DEVICE_TIME:

				if (hasCurrentTimeCharacteristic())
				{

					// The next step is not started here. onNotifyResult moves on when a notify
					// result arrives while workingFlow equals SYNCING_DEVICE_TIME.
					sendCurrentTime(CurrentTime.getCurrentTime(), PacketProfile.UNKNOWN, PacketType.UNKNOWN);
					break;
				}
				else
				{
					this.handleWorkingFlow(nextWorkingFlow());
					break;
				}
			case SET_INDICATE_FOR_CHARACTERISTICS:
				// Reset before enabling; the listener sets it to true on ENABLE_DONE and then
				// handles the next step. The first argument may be null, from
				// getServiceCharacteristics.
				notifyEnabled = false;
				enableIndications(getServiceCharacteristics(), resultReceived.getNotifyCharacteristics());
				break;
			// No further step is triggered; measurement data then arrives through the listener's
			// onValueReceived.
			case WAITING_FOR_DISCONNECT:
				Logger.log(this, "waiting to receive the measure data ...", 2);
				break;
			default:
				Logger.log(this, "Error,failed to handle next working flow..." + getLogSummary(), 3);
				handleDisconnect(DisconnectStatus.CANCEL);
				break;
			}
		}
	}

	// Writes the given bytes to the current time characteristic with the default write type, then
	// calls advanceWorkingFlow.
	@SuppressLint("InlinedApi")
	private void sendCurrentTime(byte[] value, PacketProfile profile, PacketType type)
	{
		writeCharacteristic(value, CurrentTimeUuids.SERVICE, CurrentTimeUuids.CURRENT_TIME,
				BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, profile, type);
		advanceWorkingFlow();
	}

	// Every state is recorded through updateConnectState, but the device listener is told only of
	// success, disconnection and failure. A failure or disconnection while SYNCING in the
	// CONNECT_DEVICE or SET_INDICATE step is recorded but not reported. For example, DISCONNECTED
	// during SYNCING at CONNECT_DEVICE returns early with no callback.
	void notifyConnectState(DeviceConnectState connectState)
	{
		updateConnectState(connectState);
		if ((DeviceConnectState.CONNECTED_FAILED == connectState || DeviceConnectState.DISCONNECTED == connectState)
				&& this.deviceStatus == DeviceStatus.SYNCING
				&& (workingFlow == PairingFlow.SET_INDICATE_FOR_CHARACTERISTICS || workingFlow == PairingFlow.CONNECT_DEVICE))
		{
			// no state callback while a syncing connection is still being set up
			return;
		}
		if (DeviceConnectState.CONNECTED_SUCCESS == connectState || DeviceConnectState.DISCONNECTED == connectState
				|| DeviceConnectState.CONNECTED_FAILED == connectState)
		{
			if (this.getDeviceListener() != null)
				this.getDeviceListener().onConnectionStateChanged(this.getMacAddress(), connectState, this);
		}

	}

	// Always closes the GATT link. Only statuses other than REQUEST, such as CANCEL from an
	// unlisted flow, are recorded with updateDisconnectStatus.
	@SuppressLint("NewApi")
	void handleDisconnect(DisconnectStatus status)
	{
		super.disconnectGatt();
		if (DisconnectStatus.REQUEST != status)
			updateDisconnectStatus(status);
	}

	// Cancels any scan for this id, closes GATT, stops scanning and unregisters receivers.
	// handleDisconnect with REQUEST then calls disconnectGatt again and records no disconnect
	// status.
	@SuppressLint("NewApi")
	@Override
	public void disconnect()
	{
		ScanManager.getInstance().cancelScan(this.deviceId);
		super.disconnectGatt();
		this.stopScanning();
		super.unregisterReceivers();
		handleDisconnect(DisconnectStatus.REQUEST);
	}

	// With Bluetooth off it only logs and returns, leaving every state unchanged.
	@SuppressLint("NewApi")
	@Override
	protected void reconnect()
	{
		// 检查蓝牙状态
		boolean isBluetoothReady = BluetoothStateManager.getInstance().isBluetoothEnabled();
		if (!isBluetoothReady)
		{
			this.printLogMessage(this.getSupperLogInfo(this.deviceId, "failed to reconnect device,bluetooth status error..",
					LogLevel.Reconnect_Message, null, false));
			return;
		}

		// When canResumeScan is false, the link is dropped, scanning stops and the device listener
		// is asked to resume scanning instead of reconnecting.
		boolean canresume = this.canResumeScan(3, 2);
		if (!canresume)
		{
			String message = "resume scan device[" + this.deviceId + "] ;" + "lastCacheTime:"
					+ this.getLastCacheTime();
			this.printLogMessage(this.getGeneralLogInfo(this.deviceId, message, LogLevel.Cancel_Reconnect, null,
					true));
			handleDisconnect(DisconnectStatus.REQUEST);
			this.stopScanning();
			this.getDeviceListener().onResumeScanRequired(this.deviceInfo, this);

		}
		else
		{
			this.prepareReconnect();
			// The count grows before connect is tried, so it counts attempts, including ones that
			// connect rejects because deviceStatus is not FREE.
			reconnectCount++;
			String message = "reconnect syncing device=" + this.deviceInfo.getBroadcastID() + " ; count="
					+ reconnectCount;
			Logger.log(this, message, 1);
			LogManager.getInstance().addLog(this.deviceId, LogLevel.Reconnect_Message, true, message, null);
			// A fresh sync packet queue is built from deviceInfo on every attempt, and the
			// connection is made with the SYNCING status.
			Queue reconnectedPackets = PacketQueueBuilder.buildSyncQueue(deviceInfo);
			String macAddress = this.deviceId;

			this.connect(macAddress, reconnectedPackets, DeviceStatus.SYNCING);
		}
	}

	@Override
	public void onDeviceConnected(BluetoothDevice device, Queue packets, boolean reconnected, DeviceStatus state)
	{
		// Does nothing; connection events for this class go through the BmpGattListener callbacks.
		;
	}

	// Refuses while connected, and returns without change when Bluetooth is off. Otherwise it
	// cancels the pending connect, clears the link state and marks the device FREE. Setting FREE
	// is what lets connect accept the next request.
	@Override
	protected void cancelConnect()
	{
		if (DeviceConnectState.CONNECTED_SUCCESS == connectState)
		{
			String message = "no permission to cancel device connection,state=" + connectState;
			this.printLogMessage(this.getAdvancedLogInfo(this.deviceId, message, LogLevel.Warning_Message, null,
					true));
			return;
		}
		// 检查蓝牙状态
		boolean isBluetoothReady = BluetoothStateManager.getInstance().isBluetoothEnabled();
		if (!isBluetoothReady)
		{
			this.printLogMessage(this.getSupperLogInfo(this.deviceId, "unhandle connection request,bluetooth status error..",
					LogLevel.Reconnect_Message, null, false));
			return;
		}
		this.cancelPendingConnect();

		this.clearLinkState();
		this.deviceStatus = DeviceStatus.FREE;
		// Runs the inherited firstTime runnable after 5000 ms, that is 5 seconds.
		handler.postDelayed(firstTime, 5000L);
	}

	@Override
	public String getDeviceId()
	{
		return this.deviceId;
	}

	@Override
	protected void handleMessage(Message msg)
	{

	}

	@Override
	public void setDeviceListener(DeviceListener l)
	{
		this.deviceListener = l;
	}

	/**
	 * 向设备发消息
	 * 
	 * @param connectListener
	 */
	@Override
	public void sendPushMessage(ConnectionListener connectListener)
	{
		if (connectListener == null)
		{
			this.printLogMessage(this.getGeneralLogInfo(this.deviceId, "failed to send push message,is null",
					LogLevel.Warning_Message, null, true));
			return;
		}
		PacketProfile profile = connectListener.getPacketProfile();
		// BMP_READ_MEASUREMENT_INTERVAL is handled as a read and is reported to the measurement
		// manager as handled as soon as the read is requested, not when its result arrives.
		if (PacketProfile.BMP_READ_MEASUREMENT_INTERVAL == profile)
		{
			List<String> characterList = new ArrayList<String>();
			characterList.add("8A01");

			readCharacteristics(characterList);
			this.getMeasurementManager().onPushMessageHandled(this.deviceId, profile);
		}
		else
		{
			// Every other profile is written to the custom service. Its completion is reported
			// later from the listener's onNotifyResult.
			UUID bmpService = BmpUuids.BMPCustomService;
			UUID bmpCharacteristic = this.getBmpCharacteristicUuid(profile);
			writeCharacteristic(connectListener.getPacketData(), bmpService, bmpCharacteristic, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
					profile, PacketType.UNKNOWN);
			this.advanceWorkingFlow();
		}
	}

	@Override
	public void connect(String macAddress, Queue pairingPackets, DeviceStatus deviceStatus)
	{

		// Connects only from the FREE status. Any other status is logged, and the request is
		// dropped.
		if (DeviceStatus.FREE != this.deviceStatus)
		{
			String message = "failed to send connect device request,status error=" + this.deviceStatus;
			this.printLogMessage(this.getGeneralLogInfo(this.deviceInfo.getMacAddress(), message, LogLevel.Warning_Message,
					null, false));

			return;
		}
		// checkBluetoothAddress accepts only the upper-case colon form, so "00:11:22:AA:BB:CC"
		// passes and "00:11:22:aa:bb:cc" is rejected. A null packet queue is rejected too.
		if (!BluetoothAdapter.checkBluetoothAddress(macAddress) || pairingPackets == null)
		{
			String message = "failed to send connect device request with address=" + macAddress;
			this.printLogMessage(this.getGeneralLogInfo(this.deviceInfo.getMacAddress(), message, LogLevel.Warning_Message,
					null, false));
			return;

		}
		// Clears the previous response and the indication flag before each connect, so no state
		// from an earlier link leaks into the new flow.
		this.pendingResponse = null;
		this.notifyEnabled = false;
		super.connect(macAddress, pairingPackets, this.gattListener, deviceStatus);

	}

	@Override
	public DeviceConnectState getConnectState()
	{
		return this.connectState;
	}

	@Override
	public DeviceUpgradeStatus getUpgradeStatus()
	{
		// No upgrade status is tracked for this device type.
		return null;
	}

	// Built with a reference back to this object; the listener drives the flow through its
	// package-visible members. Field initializers run after the super constructor returns, so the
	// field is unset during BaseDeviceConnection's constructor, and connect reads it later.
	private DeviceConnectListener gattListener = new BmpGattListener(this);

	// The packet hooks stay empty; read and write results are followed through the listener's
	// onReadResult, onNotifyResult and onCharacteristicStatus.
	@Override
	protected void onPacketSent(CharacteristicReadRequest request)
	{

	}

	@Override
	protected void onPacketFailed(CharacteristicReadRequest request)
	{

	}

	@Override
	protected void onPacketReceived(CharacteristicReadRequest request)
	{

	}

	@Override
	public int getReconnectCount()
	{
		return this.reconnectCount;
	}

}
