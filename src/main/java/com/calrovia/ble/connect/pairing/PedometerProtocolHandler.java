/*
 * Turns parsed pedometer packets into steps of the owner's pairing flow. Data packets carrying the
 * pairing random number or the confirm advance the flow only when the owner is waiting for that
 * step; otherwise a flag is set on the owner. Login packets mark login as received and, when
 * authentication is needed, move on to writing the auth response or cancel the connection. Packets
 * failing the CRC check are logged and change no pairing state.
 */
package com.calrovia.ble.connect.pairing;

import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.OperationCommand;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.core.log.Logger;
import com.calrovia.ble.core.log.level.LogLevel;
import com.calrovia.ble.call.ByteUtils;
import com.calrovia.ble.protocol.flow.PairingFlow;
import com.calrovia.ble.packet.ProtocolStateTracker;
import com.calrovia.ble.parser.WriteCallback;

import java.util.Collection;

class PedometerProtocolHandler extends WriteCallback {

	// Owner whose pairing state this callback advances
	final scanCallback handler;

	PedometerProtocolHandler(scanCallback handler) {
		super();
		this.handler = handler;
	}

	@Override
	public void onDataReceived(String macAddress, ProtocolStateTracker protocolStateTracker) {
		if (protocolStateTracker != null) {
			handler.lastPacket = protocolStateTracker;
			Logger.log(this, "receive data package=" + protocolStateTracker.toString(), 3);
			handler.header = protocolStateTracker.getHeader();
			String value = protocolStateTracker.getCommand();
			if (protocolStateTracker.isCrcValid()) {
				// The command arrives as a hex string, so it is parsed base 16; a non-hex value
				// would throw NumberFormatException.
				int command = Integer.parseInt(value, 16);
				if (command == PacketProfile.PEDOMETER_PAIRING_RANDOM.getCommndValue()) {
					// The number's hex starts after the header plus two more characters, e.g. a
					// 4-character header means reading from index 6 to the end.
					String num = protocolStateTracker.getData().substring(handler.header.length() + 2);
					handler.randomNumber = ByteUtils.toNumber(ByteUtils.hexToBytes(num));
					if (handler.pairingState == PairingFlow.RECEIVE_RANDOM_NUMBER) {
						handler.pairingState = handler.nextPairingState();
						handler.printLogMessage(handler.getGeneralLogInfo(handler.logTag, "call back paired request random number", LogLevel.Pair_Results, null, true));
						handler.getCommandSender().onCommandRequest(handler.device.getMacAddress(), OperationCommand.CMD_RANDOM_NUMBER);
					} else {
						// The number is still stored above; this flag only records that it arrived
						// outside the expected state.
						handler.randomReceived = true;
					}
				} else if (command == PacketProfile.PEDOMETER_PAIRING_CONFIRM.getCommndValue()) {
					if (handler.pairingState == PairingFlow.RECEIVE_CONFIRM_PAIR) {
						handler.nextPairingState();
						handler.printLogMessage(handler.getGeneralLogInfo(handler.logTag, "call back paired confirm", LogLevel.Pair_Results, null, true));
						handler.getCommandSender().onPairConfirmed(handler.device.getMacAddress());
					} else {
						// Without the matching state, the confirm is only noted and no
						// confirmation callback is fired.
						handler.confirmReceived = true;
					}
				}
			} else {
				Logger.log(this, "Error! failed to receive data packet...reason crc error.", 1);
			}
		}

	}

	@Override
	public void onDataSent(String macAddress, String value) {

	}

	@Override
	public void onUntreatedPacket(String macAddress, Collection packet) {
		if (packet != null) {
			Logger.log(this, "PedometerProtocolHandler Warning....receive untreated packet" + packet.toString(), 3);
		}
	}

	@Override
	public void onLoginReceived(String macAddress, ProtocolStateTracker protocolStateTracker) {
		if (protocolStateTracker == null) {
			// This branch only runs on null, so the logged package is always null.
			Logger.log(this, "Error ,failed to parse login request package=" + protocolStateTracker, 3);
			handler.disconnect(DisconnectStatus.CANCEL, -1);
		} else {
			handler.lastPacket = protocolStateTracker;
			handler.header = handler.lastPacket.getHeader();
			if (protocolStateTracker.isCrcValid()) {
				Logger.log(this, "receive login request package=" + protocolStateTracker.toString(), 3);
				handler.loginReceived = true;
				if (handler.needAuth) {
					// In any other state, only the loginReceived flag changes.
					if (handler.pairingState == PairingFlow.SET_INDICATE_FOR_CHARACTERISTICS) {
						handler.pairingState = handler.nextPairingState();
						if (handler.pairingState == PairingFlow.WRITE_AUTH_RESPONSE) {
							handler.sendAuthResponse(handler.pairingState);
						} else {
							// Any next state other than writing the auth response cancels the
							// connection with code 3.
							handler.disconnect(DisconnectStatus.CANCEL, 3);
						}
					}
				}

			} else {
				Logger.log(this, "Error,failed to receive auth request packet...reason crc error", 1);
			}
		}

	}

}
