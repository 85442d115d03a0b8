/*
 * Runs a BLE pairing or unbinding session over the A6 service as a step machine. connect() builds
 * the GattWriter and starts the link. Each GATT callback (device found, indications set, write
 * complete) then moves on with nextFlow() and handleFlow(). Steps that need app input call the
 * DeviceListener and wait until confirmRegister, confirmPairing or confirmUnbind re-enter
 * handleFlow at the current step. Device replies are kept in registerResult, bindResult,
 * unbindResult and authReceived, and handleFlowResult reads them after writes complete.
 * notifyPairingResult reports the outcome, and finishWithStatus closes GATT and cancels the
 * timers.
 */
package com.calrovia.ble.connect.pairing;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;

import com.calrovia.ble.core.DeviceListener;
import com.calrovia.ble.core.DeviceStatus;
import com.calrovia.ble.core.log.level.LogLevel;
import com.calrovia.ble.core.command.packet.ConnectionListener;
import com.calrovia.ble.command.GattCharacteristicKind;
import com.calrovia.ble.command.GattUuids;
import com.calrovia.ble.command.PacketBuilder;
import com.calrovia.ble.packet.PacketType;
import com.calrovia.ble.packet.ProtocolStateTracker;
import com.calrovia.ble.parser.GattWriter;
import com.calrovia.ble.parser.WriteCallback;
import com.calrovia.ble.protocol.flow.PairingFlow;
import com.calrovia.ble.protocol.flow.WorkingFlowStep;
import com.calrovia.ble.protocol.connect.BaseDeviceConnection;
import com.calrovia.ble.protocol.connect.ConnectStateCallback;
import com.calrovia.ble.packet.ResponsePacket;
import com.calrovia.ble.bean.DeviceFeature;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.BindUserState;
import com.calrovia.ble.bean.constant.DeviceConfigInfoType;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceRegisterState;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.OperationCommand;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PairedConfirmState;
import com.calrovia.ble.bean.constant.PairedResultsCode;
import com.calrovia.ble.bean.constant.UnbindResultsStatus;
import com.calrovia.ble.call.ByteUtils;
import com.calrovia.ble.bluetooth.BluetoothStateManager;
import com.calrovia.ble.connect.gatt.support.CharacteristicReadRequest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * a6设备连接配对服务
 *
 */

@SuppressLint({ "DefaultLocale", "InlinedApi" })
public class PairingDeviceHandler extends BaseDeviceConnection {

	/** 设备Id */
	private String deviceId = null;
	/** 注册状态 */
	private DeviceRegisterState registerState = null;
	/** 通知注册成功 */
    private boolean registerAckReceived = false;
    
    // Passed into the auth frame built in WRITE_AUTH_RESPONSE, for both the bind and the unbind
    // variant.
    String authCode = "";
    
    // Set by initBindMode during connect: true when the working steps contain WRITE_BIND_NOTICE.
    // It chooses the bind or unbind auth frame and which status table notifyPairingResult uses.
    private boolean bindMode = false ;
    
    // Stays DEFAULT until notifyPairingResult first reports with a listener present; after that,
    // further results are not reported.
    private PairingResult pairingResult = PairingResult.DEFAULT;
    
    /**用户确认绑定状态*/
    private PairedConfirmState pairedConfirmState ;
    // Filled by confirmPairing together with pairedConfirmState; REQUEST_BIND_STATE asks the app
    // only while both are null.
    private Integer confirmedUserNumber ;
    
    // Copy of the queue given to connect(), kept so onReconnect can connect again with the same
    // queue.
    private Queue pendingQueue;
    // Set true on reaching READ_FEATURE_INFO, so a later pass through READ_DEVICE_INFO skips the
    // characteristic read.
    private boolean infoCached = false;
    
	// Non-ACK frames; sendData adds every such frame here after deciding whether to send it at
	// once.
	Queue<ResponsePacket> pendingWrites = new LinkedList<ResponsePacket>();
	
    GattWriter bleWriter;
	ProtocolStateTracker stateTracker;
	
	// Callback and runnable objects each built around this handler; reconnectTask and resendTask
	// are the ones cancelResend and cancelReconnect remove from the handler.
	private WriteCallback writeCallback = new ResponseHandler(this);
	private ConnectStateCallback connectCallback = new ConnectionCallback(this);
	Runnable reconnectTask = new ReconnectRunnable(this);
	Runnable resendTask = new ResendRunnable(this);
	// Raised by onReconnect and set back to zero by finishWithStatus; reconnect() schedules
	// another try only while it is below 2.
	int reconnectCount;

	
	// workingSteps and connectionListener start null; connect() must run before the flow starts,
	// because handleFlow relies on bleWriter and initBindMode iterates workingSteps.
	public PairingDeviceHandler(String macAddress, LsDeviceInfo deviceInfo, Context context) {
		super(macAddress);
		super.init(macAddress, deviceInfo, context);
		reconnectCount = 0;
		workingSteps = null;
		connectionListener = null;
	}

	
	private void initBindMode(){
		this.busy = false;
		this.busy = false;
		// Runs after startConnect in connect(), so workingSteps must already be filled by then, or
		// containsBindNotice fails on a null list.
		bindMode = containsBindNotice();
	}
	

	/**
	 * 取消重连动作
	 */
	private void cancelReconnect() {
		// Removes both the reconnect task and the firstTime task; with no handler there is nothing
		// to remove.
		if (null != handler) {
			handler.removeCallbacks(reconnectTask);
			handler.removeCallbacks(firstTime);
		}
	}

	final void cancelResend() {
		if (null != handler) {
			printLogMessage(super.getGeneralLogInfo(connected, "cancel resend", LogLevel.Warning_Message, null, true));
			handler.removeCallbacks(resendTask);
		}
	}

	/**
	 * 再次连接
	 */
	final void reconnect() {
		// Counts 0 and 1 post firstTime after 1000 ms. From 2 on it gives up: FAIL is reported if
		// still pairing, status becomes FREE and the listener hears DISCONNECTED. Example: after
		// two onReconnect calls the count is 2, so the next call gives up.
		if (reconnectCount < 2) {
			printLogMessage(super.getPrintLogInfo("reconnect device with count=" + reconnectCount, 1));
			handler.postDelayed(firstTime, 1000);
		} else {
			printLogMessage(super.getPrintLogInfo("failed to reconnect device with count=" + reconnectCount, 1));
			disconnectWithResult(DisconnectStatus.CANCEL, PairingResult.FAIL);
			deviceStatus = DeviceStatus.FREE;
			if(this.getDeviceListener()!=null)
				getDeviceListener().onConnectionStateChanged(getDeviceKey(),DeviceConnectState.DISCONNECTED,this);
		}
	}
	
	/**
	 * 处理工作流程结果
	 */
	final void handleFlowResult() {
		// When checkPendingRequest returns a request, the flow is only advanced and no reply is
		// examined on this call.
		if (checkPendingRequest(false) != null) {
			advanceFlow();
			return;
		}
		// Each RECEIVE step acts only when its reply field is already set. Otherwise it logs that
		// the write finished before the answer came, and the step keeps waiting.
		switch (currentFlow) {
			// 寄存器结果返回
			case RECEIVE_REGISTER_RESULT:
				if (registerResult != null) {
					// Result 1 moves to the next step and 2 ends the session with REGISTER_FAIL;
					// any other value leaves the step waiting.
					switch (registerResult) {
						case 1:
							handleFlow(nextFlow());
							return;
						case 2:
							disconnectWithResult(DisconnectStatus.CANCEL, PairingResult.REGISTER_FAIL);
							return;
					}
				} else
					printLogMessage(super.getGeneralLogInfo(connected, "write complete slower than ACK", LogLevel.Warning_Message, null, true));
				break;
	
			case RECEIVE_BIND_RESULT:
			case USER_INFO_CONFIRM:
				if (bindResult != null) {
					// 1 reports SUCCESS and 2 reports FAIL. Any other value reports nothing, but
					// the flow still moves on.
					switch (bindResult) {
						case 1:
							notifyPairingResult(destroyed, PairingResult.SUCCESS);
							break;
						case 2:
							notifyPairingResult(destroyed, PairingResult.FAIL);
							break;
					}
					handleFlow(nextFlow());
				} else
					printLogMessage(super.getGeneralLogInfo(connected, "write complete slower than ACK", LogLevel.Warning_Message, null, true));

				break;
	
			case RECEIVE_UNBIND_RESULT:
				// Same mapping as the bind reply: 1 is SUCCESS and 2 is FAIL, and the flow moves
				// on in either case.
				if (unbindResult != null) {
					switch (unbindResult) {
						case 1:
							notifyPairingResult(destroyed, PairingResult.SUCCESS);
							break;
						case 2:
							notifyPairingResult(destroyed, PairingResult.FAIL);
							break;
					}
					handleFlow(nextFlow());
				} else 
					printLogMessage(super.getGeneralLogInfo(connected, "write complete slower than ACK", LogLevel.Warning_Message, null, true));
				break;
	
			case RECEIVE_AUTH:
				// The step after RECEIVE_AUTH must be WRITE_AUTH_RESPONSE. If it is not, only a
				// log is written, and currentFlow has already been moved.
				if (authReceived) {
					currentFlow = nextFlow();
					if (currentFlow == PairingFlow.WRITE_AUTH_RESPONSE) {
						handleFlow(currentFlow);
					} else
						printLogMessage(super.getPrintLogInfo("receive auth flow err,currentWorkingflow:" + currentFlow, 2));
				} else
					printLogMessage(super.getGeneralLogInfo(connected, "write complete slower than ACK", LogLevel.Warning_Message, null, true));

				break;
	
			default:
				break;
		}
	}
	
	// Reply fields: null or false means no answer yet. SET_INDICATE_FOR_CHARACTERISTICS clears
	// them at the start of each pass.
	Integer registerResult;
	Integer bindResult;
	Integer unbindResult;
	boolean authReceived;
	DeviceFeature deviceFeature;
	


	// Parses the address as one hex number, so it must have no colons. Colons are stripped from
	// the key. The two values are XORed and the hex string is widened to 12 characters by padLeft.
	// Example: 1 ^ 3 = 2, giving "2" before padding. Non-hex input or more than 16 digits throws
	// NumberFormatException.
	private String xorAddresses(String macAddress, String sharedKey) {
		long macVal = Long.parseLong(macAddress, 16);
		long keyVal = Long.parseLong(sharedKey.replace(":", ""), 16);
		String xoredHex = Long.toHexString(macVal ^ keyVal);
		xoredHex = ByteUtils.padLeft(xoredHex, 12);
		return xoredHex;
	}

	@Override
	public void onCancel() {
		// Reports FAILED_USER_CANCEL while deviceStatus is still PAIRING. REQUEST status makes
		// finishWithStatus skip the disconnect notice. Teardown and the state reset follow.
		disconnectWithResult(DisconnectStatus.REQUEST, PairingResult.FAILED_USER_CANCEL);
		super.closeGattConnection();
		cancelReconnect();
		this.resetState();
		super.releaseResources();
		
	}
	

	@Override
	protected void onRelease() {
		
	}

	@Override
	public String getDeviceId() {
		return connected;
	}


	
	/**
	 * 处理要进行的子流程
	 * @param flow
	 */
	private void handleFlow(PairingFlow flow) {
		// Write steps call sendWrite, which advances the flow once the frame is handed off.
		// Waiting steps just break until a callback or an app answer re-enters here.
		switch (flow) {
        case WRITE_AUTH_RESPONSE:
            // A bind needs deviceFeature.isBind() and an unbind needs isUnbind(); deviceFeature
            // must be non-null by this step. The last argument selects the auth variant: 1 for
            // bind, 2 for unbind. An unsupported feature closes the session with FAIL.
            if (this.bindMode) {
                if (deviceFeature.isBind()) {
                    final byte[] packet = PacketBuilder.buildAuthRequestCommand(true, authCode, 1);
                    final byte[] value = bleWriter.encodeCommand(packet);
                    this.sendWrite(value,GattUuids.DEVICE_SERVICE_UUID_A6, GattUuids.DEVICE_A6_WRITE_DATA_UUID);
                    break;
                }
                disconnectWithResult(DisconnectStatus.CLOSE, PairingResult.FAIL);
	        	break;
            } else {
                if (deviceFeature.isUnbind()) {
                    final byte[] packet = PacketBuilder.buildAuthRequestCommand(true, authCode, 2);
                    final byte[] value = bleWriter.encodeCommand(packet);
                    this.sendWrite(value,GattUuids.DEVICE_SERVICE_UUID_A6, GattUuids.DEVICE_A6_WRITE_DATA_UUID);
                    break;
                }
                disconnectWithResult(DisconnectStatus.CLOSE, PairingResult.FAIL);
                break;
            }
        case WRITE_REGISTER:
        	 // Uses the deviceId and registerState stored by confirmRegister.
        	 final byte[] packet = PacketBuilder.buildRegisterCommand(deviceId,registerState);
        	 final byte[] value = bleWriter.encodeCommand(packet);
        	 this.sendWrite(value,GattUuids.DEVICE_SERVICE_UUID_A6, GattUuids.DEVICE_A6_WRITE_DATA_UUID);
        	 break;
        case SET_INDICATE_FOR_CHARACTERISTICS:{
    		// Clears every reply field and flag before indications are enabled, so answers from an
    		// earlier pass are not read as new ones.
    		authReceived = false;
    		this.busy = false;
    		registerAckReceived = false;
    		registerResult = null;
    		bindResult = null;
    		unbindResult = null;
    		super.setIndicate(null, this.resultReceived.getIndicateUuids());
    		break;
        }
        case REQUEST_BIND_STATE:
        	// Moves currentFlow on before the callback, so it already names the waiting step when
        	// the app answers. confirmPairing accepts input only at WRITE_BIND_NOTICE. If both
        	// values are already known, the app is not asked.
        	if(pairedConfirmState==null&&confirmedUserNumber==null){
        		currentFlow = nextFlow();
        		String info = "call back request bind state,next flow "+currentFlow;
				printLogMessage(super.getAdvancedLogInfo(connected, info,LogLevel.Warning_Message, null, false));
        		this.getDeviceListener().onBindStateRequest(destroyed.getMacAddress());
        	}else{
        		handleFlow(nextFlow());
        	}
        	break;
        case WRITE_BIND_NOTICE:
        	// Builds the confirm frame from the state and user number that confirmPairing stored.
        	byte[] stateBytes = PacketBuilder.buildPairedConfirmCommand(this.pairedConfirmState, confirmedUserNumber);
        	stateBytes = bleWriter.encodeCommand(stateBytes);
			sendWrite(stateBytes,GattUuids.DEVICE_SERVICE_UUID_A6, GattUuids.DEVICE_A6_WRITE_DATA_UUID);
			break;
        case WRITE_USER_INFO:
        	WeightUserInfo userInfo = this.destroyed.getUserInfo();
        	// With no user info, it jumps to RECEIVE_BIND_RESULT and sends a positive ACK. The
        	// ACK's sendWrite then advances the flow once more.
        	if(userInfo==null){
        		String infoLog = "no need to update user info,next";
    			printLogMessage(super.getAdvancedLogInfo(connected, infoLog,LogLevel.Warning_Message, null, false));
    			this.currentFlow = PairingFlow.RECEIVE_BIND_RESULT;
    			sendAck(true);
    			return ; 
    		}
        	byte[] updateValue = PacketBuilder.buildConfigPacket(DeviceConfigInfoType.A6_WEIGHT_SCALE_USER_INFO, userInfo).toBytes();
        	updateValue = bleWriter.encodeCommand(updateValue);
        	String log = "update user info on pairing mode " + ByteUtils.toHexString(updateValue);
			printLogMessage(super.getAdvancedLogInfo(connected, log,LogLevel.Warning_Message, null, false));
			sendWrite(updateValue, GattUuids.DEVICE_SERVICE_UUID_A6, GattUuids.DEVICE_A6_WRITE_DATA_UUID);
			break;
        case REQUEST_UNBIND_STATE:
    		currentFlow = nextFlow();
    		String infoLog = "call back request unbind state,next flow "+currentFlow;
			printLogMessage(super.getAdvancedLogInfo(connected, infoLog,LogLevel.Warning_Message, null, false));
    		// The app answers through confirmUnbind, which acts only once currentFlow is
    		// WRITE_UNBIND_NOTICE.
    		this.getDeviceListener().onUnbindStateRequest(destroyed.getMacAddress());
    		break;
        case WRITE_UNBIND_NOTICE:
        	// Sends the bind-user-state frame for BindUserState.USER1.
        	byte[] unbindLevel = PacketBuilder.buildBindUserStateCommand(BindUserState.USER1);
        	unbindLevel = bleWriter.encodeCommand(unbindLevel);
			sendWrite(unbindLevel,GattUuids.DEVICE_SERVICE_UUID_A6, GattUuids.DEVICE_A6_WRITE_DATA_UUID);
			break;
        case READ_DEVICE_INFO: {
        	// Reads the device info characteristic only when isScanning() is true and nothing is
        	// cached, then returns to wait for the read. In all other cases the flow moves
        	// straight on; the cached case just adds a log.
        	if(super.isScanning()&&this.infoCached==false){
        		super.readCharacteristic(GattCharacteristicKind.READ_DEVICE_INFO_CHARACTERISTIC);
            	return;
        	}
        	if(infoCached){
        		String getLog = "R<<cache deviceInfo="+destroyed;
            	printLogMessage(super.getGeneralLogInfo(destroyed.getMacAddress(), getLog, LogLevel.Warning_Message, null, false));
            	handleFlow(nextFlow());
        	}else
        		handleFlow(nextFlow());
        	return;
        }
        case READ_FEATURE_INFO: {
        	
        	// Marked before any read, so a later pass skips the device info read even if this
        	// feature read never finishes.
        	this.infoCached = true;
        	// Reads the "A641" characteristic only when no feature is known yet and isScanning()
        	// is true. Otherwise the flow moves on, with or without a cached feature.
        	if(super.isScanning()&&this.deviceFeature==null){
        		final List uuids = new ArrayList();
            	uuids.add("A641");
            	super.readCharacteristicsByUuid(uuids);
            	return;
        	}
        	if(deviceFeature!=null){
        		//已经缓存了设备特性..
            	String getLog = "R<<cache feature="+deviceFeature;
            	printLogMessage(super.getGeneralLogInfo(connected, getLog, LogLevel.Warning_Message, null, false));
            	handleFlow(nextFlow());
        	}else
        		handleFlow(nextFlow());
        	return;
        	
        }
        
        case REQUEST_DEVICE_ID: {
        	// Asks the app only when both deviceId and registerState are null. currentFlow moves
        	// on first, because confirmRegister accepts input only at WRITE_REGISTER.
        	if (deviceId == null&&registerState == null) {
        		currentFlow = nextFlow();
        		String info = "call back request deviceId,next flow "+currentFlow;
				printLogMessage(super.getAdvancedLogInfo(connected, info,LogLevel.Warning_Message, null, false));
        		this.getDeviceListener().onDeviceCommand(destroyed.getMacAddress(),OperationCommand.CMD_DEVICE_ID);
        	}else
        		handleFlow(nextFlow());
        	break;
        }
        case RECEIVE_REGISTER_RESULT:
        	// Moves on here only if registerAckReceived is set; otherwise handleFlowResult decides
        	// once registerResult arrives.
        	if(this.registerAckReceived){
        		handleFlow(nextFlow());
        	}
        	break;
        case RECEIVE_BIND_RESULT:
        case RECEIVE_UNBIND_RESULT:
        // Pure wait steps: handleFlowResult moves past them once the matching reply field is set.
        case USER_INFO_CONFIRM:
        	break;
        case WRITE_DISCONNECT:
        	disconnectWithResult(DisconnectStatus.CLOSE, PairingResult.SUCCESS);
        	break;
        case RECEIVE_AUTH:
        	// ACKs the auth only when authReceived and busy are both set; otherwise it keeps
        	// waiting.
        	if(this.authReceived&&this.busy){
        		sendAck(true);
        	}
        	break;
        default:
        	// Any step not handled above ends the session with FAIL.
        	disconnectWithResult(DisconnectStatus.CANCEL, PairingResult.FAIL);
        	break;
	}
    }
	
	private boolean containsBindNotice() {
		// Iterates workingSteps, so it needs a non-null list.
		for (final WorkingFlowStep workingStep : this.workingSteps) {
			if (workingStep.getFlow() == PairingFlow.WRITE_BIND_NOTICE) {
                return true;
            }
        }
        return false;
    }


	private void sendRequest(ResponsePacket request){
		if(request==null)
			return;
		// A null request is ignored. Otherwise the frame goes through the base sendData, bypassing
		// this class's queue, and the flow advances.
		super.sendData(request.getResponseBytes(), request.getServiceUuid(), request.getWriteCharacteristic(), request.getWriteMode(), request.getCmdCode(), request.getPacketType()); 
		super.advanceFlow(); 
	
	}
	
	
	/**发送写控制*/
	private void sendWrite(byte[] value,UUID serviceUUID,UUID uuid) {
		// Write type 1 with UNKNOWN profile and packet type. The flow advances right after handing
		// off the frame, before the write completes.
		sendData(value, serviceUUID,uuid, 1, PacketProfile.UNKNOWN, PacketType.UNKNOWN);
		super.advanceFlow();
    }
	
	/** 发送数据通知 */
	private void sendAck(boolean success) {
		// The ACK goes to the ACK characteristic, which sendData writes at once without queueing.
		final byte[] value = bleWriter.buildAck(success);
		sendWrite(value,GattUuids.DEVICE_SERVICE_UUID_A6, GattUuids.DEVICE_A6_WRITE_ACK_UUID);
    }
	/**
	 * 通知配对结果
	 * @param deviceInfo 设备信息
	 * @param results 配对结果
	 */
	private void notifyPairingResult(LsDeviceInfo deviceInfo,PairingResult results){
		// Reports only with a listener present and pairingResult still DEFAULT, so each handler
		// reports one result. Bind mode maps SUCCESS to 0, FAIL or user cancel to 4, Bluetooth off
		// to 5, and TIMEOUT or REGISTER_FAIL to 9. Any other result stays -2.
		if(this.getDeviceListener()!=null && this.pairingResult==PairingResult.DEFAULT){
			this.pairingResult = results ;
			if(this.bindMode){
				int status = -2;
				switch (results) {
				case SUCCESS:
					status = 0;
					break;
				case FAIL:
				case FAILED_USER_CANCEL:
					status = 4;
					break; 
				case FAILED_BLUETOOTH_CLOSE:
					status = 5;
					break;
				case TIMEOUT:
					status = 9;
					break; 
				case REGISTER_FAIL: 
					status = 9;
					break;
				default:
					break;
				}
				String stateLog = "call back paired results >> "+PairedResultsCode.getValue(status) ;
				printLogMessage(this.getGeneralLogInfo(connected, stateLog, LogLevel.Pair_Results,  null, PairingResult.SUCCESS==results));
				this.getDeviceListener().onPairResults(deviceInfo, status);
			}else{
				// Unbind mode maps FAIL to -1 and TIMEOUT to 8, and has no case for REGISTER_FAIL.
				// Example: REGISTER_FAIL here reports -2.
				int status = -2;
				switch (results) {
				case SUCCESS:
					status = 0;
					break;
				case FAIL:
					status = -1;
					break; 
				case TIMEOUT:
					status = 8;
					break; 
				case FAILED_USER_CANCEL:
					status = 4;
					break; 
				case FAILED_BLUETOOTH_CLOSE:
					status = 5;
					break;
				default:
					break;
				}
				String stateLog = "call back unbind results >> "+UnbindResultsStatus.getValue(status) ;
				printLogMessage(this.getGeneralLogInfo(connected, stateLog, LogLevel.Pair_Results,  null, PairingResult.SUCCESS==results));
				this.getDeviceListener().onUnbindResults(deviceInfo, status);
			}
		}
		// Set FREE even when nothing was reported, so connect() accepts a new request afterwards.
		deviceStatus = DeviceStatus.FREE;
	}
	

	/** 消息处理 */
	@Override
	protected void handleMessage(Message msg) {

	}


	/** 发送断开连接通知 */
	 @SuppressLint("NewApi")
	private void disconnectWithResult(DisconnectStatus disconnectStatus,PairingResult results) {
		// Reports only while PAIRING. notifyPairingResult then sets FREE, so a later call skips
		// the report and only tears down.
		if (DeviceStatus.PAIRING==deviceStatus) {
			printLogMessage(super.getPrintLogInfo("failed to pair device,status error >>"+describeState(), 1));
			notifyPairingResult(this.destroyed, results);
		}
		finishWithStatus(disconnectStatus);
	}

	protected void updateConnectState(DeviceConnectState state) {
		setConnectState(state);
		// Only success, disconnected and failed states reach the listener; the other states are
		// just stored.
		if ((DeviceConnectState.CONNECTED_SUCCESS == state || DeviceConnectState.DISCONNECTED == state
				|| DeviceConnectState.CONNECTED_FAILED == state) && getDeviceListener() != null) {
			getDeviceListener().onConnectionStateChanged(getDeviceKey(), state, this);
		}
	}

	private void finishWithStatus(DisconnectStatus disconnectStatus) {
		// Closes GATT, stops resend and reconnect timers and resets the retry count. REQUEST
		// disconnects send no disconnect notice.
		super.closeGattConnection();
		cancelResend();
		cancelReconnect();
		reconnectCount = 0;
		if (DisconnectStatus.REQUEST != disconnectStatus) {
			notifyDisconnect(disconnectStatus);
		}
	}

	@Override
	public void onDeviceFound(BluetoothDevice device, Queue serviceUuids, boolean isLeDevice,DeviceStatus deviceStatus) {
		// A found device starts the flow at its first step.
		handleFlow(nextFlow());
	}

	@Override
	public void onConnectionChanged(DeviceListener listener) {
		this.listener = listener ;
	}

	@Override
	public void setConnectionListener(ConnectionListener listener) {
	}
	
	
	@Override
    public DeviceConnectState getConnectState() {
        return this.scanning;
    }

	@Override
	protected void onReconnect() {
		// With Bluetooth off, it reports FAILED_BLUETOOTH_CLOSE and stops. Otherwise it sets FREE
		// first, since connect() refuses any other status. It then raises the count and reconnects
		// with the saved queue in PAIRING status.
		if (!BluetoothStateManager.getInstance().isBluetoothEnabled()) {
			String info = "failed to reconnect device,bluetooth status error..";
			printLogMessage(super.getSupperLogInfo(connected, info,LogLevel.Reconnect_Message, null,false));
			disconnectWithResult(DisconnectStatus.CANCEL, PairingResult.FAILED_BLUETOOTH_CLOSE);
			return;
		}
		deviceStatus = DeviceStatus.FREE;
		reconnectCount++;
		String info = "reconnect device with count=" + reconnectCount;
		printLogMessage(super.getSupperLogInfo(connected, info,LogLevel.Reconnect_Message, null,true ));
		connect(connected, pendingQueue, DeviceStatus.PAIRING);
	}

	
	/**
	 * 用户确认绑定
	 * @param productUserNumber
	 * @param state
	 */
    public void confirmPairing(int productUserNumber, PairedConfirmState state) {
		// Accepted only at WRITE_BIND_NOTICE. The chosen number is copied into the user info, when
		// present, and into the device info. Re-running the step then writes the confirm frame.
		if (PairingFlow.WRITE_BIND_NOTICE == currentFlow) {
			String info = "device pair,app input confirm, state=" + state;
			printLogMessage(this.getGeneralLogInfo(connected, info,LogLevel.Warning_Message, "", true));
			this.pairedConfirmState = state;
			this.confirmedUserNumber = productUserNumber;
			if(this.destroyed.getUserInfo()!=null)
				this.destroyed.getUserInfo().setProductUserNumber(productUserNumber);
			this.destroyed.setDeviceUserNumber(productUserNumber);
			this.handleFlow(currentFlow);
		} else {
			String info = "input pairing state err, flow err..." + currentFlow;
			printLogMessage(this.getGeneralLogInfo(connected, info,LogLevel.Warning_Message, null, false));
		}
	}
    
    /**
     * 接收寄存器结果
     * @param deviceId
     * @param status
     */
	public void confirmRegister(String deviceId,DeviceRegisterState status){
		// Accepted only at WRITE_REGISTER; re-running the step writes the register frame with the
		// supplied id and state.
		if(PairingFlow.WRITE_REGISTER==currentFlow){
			String info = "device pair,app input deviceId success";
			printLogMessage(this.getGeneralLogInfo(connected, info,LogLevel.Warning_Message, "", true));
			this.deviceId = deviceId;
			this.registerState = status;
			this.handleFlow(currentFlow);
		}else{
			String info = "input deviceId err, flow err..." + currentFlow;
			printLogMessage(this.getGeneralLogInfo(connected, info,LogLevel.Warning_Message, null, false));
		}
	
	}

	@Override
	public void connect(String macAddress, Queue queue, DeviceStatus status) {
		// Refused unless FREE. A valid address and a non-null queue are required. bleWriter is
		// created before startConnect, and the queue is copied for later reconnects.
		if (DeviceStatus.FREE != deviceStatus) {
			String info = "failed to send connect device request,status error=" + deviceStatus;
			printLogMessage(this.getGeneralLogInfo(destroyed.getMacAddress(), info, LogLevel.Warning_Message, null, false));
		} else if (BluetoothAdapter.checkBluetoothAddress(macAddress) && queue != null) {
			bleWriter = new GattWriter(macAddress, writeCallback);
			super.startConnect(macAddress, queue, connectCallback, status);
			pendingQueue = new LinkedList(queue);
			initBindMode();
		} else {
			String info = "failed to send connect device request with address=" + macAddress;
			printLogMessage(this.getGeneralLogInfo(destroyed.getMacAddress(), info, LogLevel.Warning_Message, null, false));
		}
	}
	
    public void confirmUnbind(boolean unbindState) {
		// The unbind frame is sent only when the flow is waiting at WRITE_UNBIND_NOTICE.
		if (PairingFlow.WRITE_UNBIND_NOTICE == currentFlow) {
			this.handleFlow(currentFlow);
		} else {
			String info = "input unbind state err, flow err..." + currentFlow;
			printLogMessage(this.getGeneralLogInfo(connected, info,LogLevel.Warning_Message, null, false));
		}
	}
    
    
   /** ACK直接写入,其它数据排队发送 */
   @Override
   protected synchronized void sendData(byte[] data,UUID serviceUUID, UUID uuid, int writeType,PacketProfile type, PacketType packetType)
	{
		  // ACK frames bypass the queue. A non-ACK frame is sent at once only when pendingWrites
		  // is empty, and is queued in either case. Example: a first frame is sent and queued
		  // (size 1); a second is only queued (size 2).
		  ResponsePacket request = new ResponsePacket(data, serviceUUID,uuid, writeType,type,packetType);
		  if(uuid.equals(GattUuids.DEVICE_A6_WRITE_ACK_UUID)){
			  super.sendData(data,serviceUUID, uuid, writeType,type,packetType);  
		  }else{
			  if(pendingWrites.size()==0){
			      super.sendData(data,serviceUUID, uuid, writeType,type,packetType);		   
			  }
			  pendingWrites.add(request); 
		  }
		  
	}

	@Override
	protected void onReadTimeout(CharacteristicReadRequest request) {
		printLogMessage(super.getSupperLogInfo(connected, "failed to read character,times out....", LogLevel.Read_Character, null, false));
		// With Bluetooth off, a read timeout is only logged. Otherwise the session closes with
		// CANCEL, which reports no pairing result.
		if (!BluetoothStateManager.getInstance().isBluetoothEnabled()) {
			String info = "unhandle read character request,bluetooth status error..";
			printLogMessage(super.getSupperLogInfo(connected, info,LogLevel.Warning_Message, null, false));
		}else{
			finishWithStatus(DisconnectStatus.CANCEL);
		}
		
	}


	@Override
	public DeviceUpgradeStatus getUpgradeStatus() {
		return null;
	}

	@Override
	public int getReconnectCount() {
		return reconnectCount;
	}


	@Override
	protected void onNotifyComplete(CharacteristicReadRequest request) {
		// Once indications are set, the flow moves on.
		handleFlow(nextFlow());
	}
	
	@Override
	protected void onWriteComplete(CharacteristicReadRequest request) {
		// a step's frame was taken: on to the step that waits for its answer
		if (GattUuids.DEVICE_A6_WRITE_DATA_UUID.equals(request.getCharacteristic().getUuid()))
			handleFlow(nextFlow());
		// Runs after every completed write, ACK writes included, so a reply that arrived before
		// the write finished is acted on now.
		handleFlowResult();
	}
	

}
