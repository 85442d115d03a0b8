/*
 * Builds the objects that talk to one BLE device, choosing each implementation by comparing the
 * device's protocol type string, case-insensitively, against ProtocolType names. A single lazily
 * created instance serves all callers, and logging comes from BaseDeviceProfile.
 * createDeviceSession, createDataSession and createProtocolHandler map the protocol type to a
 * session, data session or packet handler. createUpgradeWorker instead uses the firmware file. A
 * metadata file gets MetaUpgradeWorker. Otherwise the file name must yield an update model and a
 * check model, and these choose between LeFoodUpgradeWorker and MiddleUpgradeWorker. Each worker
 * is given a command queue from UpgradeQueueBuilder.
 */
package com.calrovia.ble.command;

import android.annotation.SuppressLint;
import android.content.Context;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.command.device.BleDevice;
import com.calrovia.ble.command.device.data.A5DataSession;
import com.calrovia.ble.command.device.data.A6DataSession;
import com.calrovia.ble.command.device.data.GenericDataSession;
import com.calrovia.ble.command.device.session.GenericDeviceSession;
import com.calrovia.ble.connect.pairing.PairingConnection;
import com.calrovia.ble.connect.pairing.PairingDeviceHandler;
import com.calrovia.ble.command.device.session.PedometerDeviceSession;
import com.calrovia.ble.command.device.session.StandardDeviceSession;
import com.calrovia.ble.command.device.session.WechatGlucoseDeviceSession;
import com.calrovia.ble.command.device.session.WechatScaleDeviceSession;
import com.calrovia.ble.command.device.upgrade.LeFoodUpgradeWorker;
import com.calrovia.ble.command.device.upgrade.MetaUpgradeWorker;
import com.calrovia.ble.command.device.upgrade.MiddleUpgradeWorker;
import com.calrovia.ble.parser.BaseParser;
import com.calrovia.ble.parser.DeviceDataParser;
import com.calrovia.ble.parser.GattWriter;
import com.calrovia.ble.parser.PedometerPacketCodec;
import com.calrovia.ble.command.parser.WechatPacketParser;
import com.calrovia.ble.parser.WriteCallback;
import com.calrovia.ble.command.queue.UpgradeQueueBuilder;
import com.calrovia.ble.core.log.BaseDeviceProfile;
import com.calrovia.ble.core.log.level.LogLevel;
import com.calrovia.ble.core.session.SessionManager;
import com.calrovia.ble.call.BlePacketUtils;

import java.io.File;
import java.util.Queue;

@SuppressLint("DefaultLocale")
public final class DeviceManager extends BaseDeviceProfile {
	/**
	 * Created on first use by getInstance. Because the accessor is synchronized, two threads
	 * cannot each build their own manager.
	 */
	private static DeviceManager instance = null;
	private final static String TAG = DeviceManager.class.getSimpleName(); 

	/**
	 * Private, so getInstance is the only way to obtain a manager.
	 */
	private DeviceManager() {
		super();

	}

	public static synchronized DeviceManager getInstance() {
		if (DeviceManager.instance == null) {
			DeviceManager.instance = new DeviceManager();
		}

		return DeviceManager.instance;
	}

	
	/**
	 * Blocks the calling thread for 5 seconds. Returns false only when the sleep is interrupted,
	 * after printing the stack trace and logging a program exception.
	 */
	private boolean delayUpgrade(){
		boolean state = true;
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
			state = false;
			printLogMessage(getGeneralLogInfo(null, "delay upgrading,has exception.....", LogLevel.Program_Exception,null,true));
		}
		return state;
	}

	/**
	 * A5 gets PedometerPacketCodec and A6 gets GattWriter, and these two receive only the MAC
	 * address. The five WeChat variants share WechatPacketParser. Anything else, including A2, A3,
	 * STANDARD or a null type, falls through to DeviceDataParser. The last two handlers receive
	 * the whole device info.
	 */
	public BaseParser createProtocolHandler(LsDeviceInfo deviceInfo, WriteCallback callback) {
		BaseParser packetHandler = null;
		String protoName = deviceInfo.getProtocolType();
		if(ProtocolType.A5.toString().equalsIgnoreCase(protoName)){
			packetHandler = new PedometerPacketCodec(deviceInfo.getMacAddress(),callback);
		}else if(ProtocolType.A6.toString().equalsIgnoreCase(protoName)){
			packetHandler = new GattWriter(deviceInfo.getMacAddress(),callback);
		}else if(ProtocolType.WECHAT_CALL_PEDOMETER.toString().equalsIgnoreCase(protoName) 
				|| ProtocolType.WECHAT_PEDOMETER.toString().equalsIgnoreCase(protoName)
				|| ProtocolType.WECHAT_WEIGHT_SCALE.toString().equalsIgnoreCase(protoName)
				|| ProtocolType.WECHAT_GLUCOSE_METER.toString().equalsIgnoreCase(protoName)
				|| ProtocolType.WECHAT.toString().equalsIgnoreCase(protoName)){
			packetHandler = new WechatPacketParser(deviceInfo,callback);
		}else{
			packetHandler = new DeviceDataParser(deviceInfo,callback);
		}
		return packetHandler;
	}

	/**
	 * WeChat pedometers share PedometerDeviceSession with A5. A6 scales pair through
	 * PairingDeviceHandler, A2/A3 scales through PairingConnection. Plain WECHAT, like any
	 * unmatched type, gets GenericDeviceSession.
	 */
	public synchronized BleDevice createDeviceSession(
			Context contenxt, LsDeviceInfo deviceInfo) {
		BleDevice bleDevice = null;
		String protocolType = deviceInfo.getProtocolType();
		if(ProtocolType.A5.toString().equalsIgnoreCase(protocolType) || ProtocolType.WECHAT_PEDOMETER.toString().equalsIgnoreCase(protocolType) || ProtocolType.WECHAT_CALL_PEDOMETER.toString().equalsIgnoreCase(protocolType)){
			bleDevice = new PedometerDeviceSession(deviceInfo.getMacAddress(), deviceInfo, contenxt);
		}else if(ProtocolType.A6.toString().equalsIgnoreCase(protocolType)){
			bleDevice = new PairingDeviceHandler(deviceInfo.getMacAddress(), deviceInfo, contenxt);
		}else if(ProtocolType.A2.toString().equalsIgnoreCase(protocolType) || ProtocolType.A3.toString().equalsIgnoreCase(protocolType)){
			bleDevice = new PairingConnection(deviceInfo.getMacAddress(), deviceInfo, contenxt);
		}else if(ProtocolType.WECHAT_WEIGHT_SCALE.toString().equalsIgnoreCase(protocolType)){
			bleDevice = new WechatScaleDeviceSession(deviceInfo.getMacAddress(), deviceInfo, contenxt);
		}else if(ProtocolType.WECHAT_GLUCOSE_METER.toString().equalsIgnoreCase(protocolType)){
			bleDevice = new WechatGlucoseDeviceSession(deviceInfo.getMacAddress(), deviceInfo, contenxt);
		}else if(ProtocolType.STANDARD.toString().equalsIgnoreCase(protocolType)){
			bleDevice = new StandardDeviceSession(deviceInfo.getMacAddress(), deviceInfo, contenxt);
		}
		else{
			bleDevice = new GenericDeviceSession(deviceInfo.getMacAddress(), deviceInfo, contenxt);
		}
		return bleDevice;
	}

	/**
	 * Returns null when the file is not a metadata file and its name gives an update model of 0 or
	 * no check model, so callers must check the result before using it.
	 */
	public BleDevice createUpgradeWorker(Context contenxt, String macAddress,
			File file) {
		BleDevice bleDevice = null;
		// The name is upper-cased once, so model parsing and every log line below see the same
		// form.
		String fileName = file.getName().toUpperCase();
		if (GattCharacteristicKind.getInstance().isMetaUpgradeFile(file)) {
			printLogMessage(getSupperLogInfo(macAddress, "upgrade file name=" + fileName, LogLevel.Upgrade_Message, null,
					true));
			Queue commandQueue = null;
			// A device whose existing session is already UPGRADING gets the queue from
			// createMetaQueueForUpgradingDevice instead of the regular meta queue.
			BleDevice deviceSession = SessionManager.getInstance().getDeviceSession(macAddress);
			if (deviceSession != null && deviceSession.getUpgradeStatus()== DeviceUpgradeStatus.UPGRADING) {
				commandQueue = UpgradeQueueBuilder.createMetaQueueForUpgradingDevice();
			} else {
				commandQueue = UpgradeQueueBuilder.createMetaQueue();
			}
			MetaUpgradeWorker metaUpgradeWorker = new MetaUpgradeWorker(contenxt, macAddress,
					commandQueue, file);
			bleDevice = metaUpgradeWorker;
		} else {
			int updateModel = BlePacketUtils.getUpdateModel(fileName);
			String checkModel = BlePacketUtils.getCheckModel(fileName);
			// Rejected names stop here, before any session lookup, queue or worker is created.
			if(updateModel == 0 || checkModel == null){
				printLogMessage(getGeneralLogInfo(macAddress, "faield to send upgrade request,update model ("+updateModel+") or check model("+checkModel+") is invalid...", LogLevel.Upgrade_Message, null,
						false));
				return null;
			}else{
				if (GattCharacteristicKind.getInstance().isLeFoodModel(checkModel)) {
					BleDevice deviceSession = SessionManager.getInstance().getDeviceSession(macAddress);
					// If the LeFood device is already upgrading, this factory call blocks for 5
					// seconds. If that sleep is interrupted, the failure is only logged and the
					// worker is still built.
					if (deviceSession != null && deviceSession.getUpgradeStatus()== DeviceUpgradeStatus.UPGRADING) {
						printLogMessage(getGeneralLogInfo(macAddress, "delay 5s from upgrade worker...", LogLevel.Upgrade_Message, null,
								true));
						this.delayUpgrade();
					}
					Queue commandQueue = null;
					printLogMessage(getSupperLogInfo(macAddress, "upgrade file name=" + fileName + "; update model="+updateModel+"; check model="+checkModel, LogLevel.Upgrade_Message, null,
							true));
					commandQueue = UpgradeQueueBuilder.createLeFoodQueue(); 
					LeFoodUpgradeWorker leFoodUpgradeWorker = new LeFoodUpgradeWorker(contenxt, macAddress, commandQueue,file);
					bleDevice = leFoodUpgradeWorker;
					// The parsed models are set right after construction, so the caller receives a
					// worker that already holds them.
					leFoodUpgradeWorker.setUpgradeModel(updateModel, checkModel);
				} else {
					// This path has no UPGRADING check and no delay, unlike the meta and LeFood
					// paths.
					printLogMessage(getSupperLogInfo(macAddress, "upgrade process >> update model="+updateModel+"; check model="+checkModel+" ; file name="+ fileName, LogLevel.Upgrade_Message, null,
							true));
					Queue commandQueue = null;
					commandQueue = UpgradeQueueBuilder.createMiddleQueue();
					MiddleUpgradeWorker middleUpgradeWorker = new MiddleUpgradeWorker(contenxt,macAddress,commandQueue,file);
					bleDevice = middleUpgradeWorker;
					middleUpgradeWorker.setUpgradeModel(updateModel, checkModel);
				}
			}
		}
		return bleDevice;
	}

	/**
	 * Only A5 and A6 have their own data session classes. WeChat, A2, A3, STANDARD and unknown
	 * types all get GenericDataSession.
	 */
	public BleDevice createDataSession(Context contenxt, LsDeviceInfo deviceInfo) {
		BleDevice bleDevice = null;
		if(ProtocolType.A5.toString().equalsIgnoreCase(deviceInfo.getProtocolType())){
			bleDevice = new A5DataSession(deviceInfo.getMacAddress(), deviceInfo, contenxt);
		}else if(ProtocolType.A6.toString().equalsIgnoreCase(deviceInfo.getProtocolType())){
			bleDevice = new A6DataSession(deviceInfo.getMacAddress(), deviceInfo, contenxt);
		}else{
			bleDevice = new GenericDataSession(deviceInfo.getMacAddress(), deviceInfo, contenxt);
		}
		return bleDevice;
	}

	

}
