package com.calrovia.ble.connect.pairing;

import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.OperationCommand;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.command.PacketBuilder;
import com.calrovia.ble.command.device.BleDevice;
import com.calrovia.ble.core.command.CommandSender;
import com.calrovia.ble.core.command.packet.ConnectionListener;
import com.calrovia.ble.core.log.BaseDeviceProfile;
import com.calrovia.ble.core.log.level.LogLevel;
import com.calrovia.ble.packet.ProtocolStateTracker;
import com.calrovia.ble.parser.WriteCallback;
import com.calrovia.ble.protocol.flow.PairingFlow;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Pairing of an A5 band, once its indications are on: the band logs in, the phone answers with
 * its auth response, the band sends a random number (the app is asked to confirm it, and sends
 * it back), then the band confirms the pairing. Packets arrive through PedometerProtocolHandler.
 */
public class scanCallback extends BaseDeviceProfile {
    final LsDeviceInfo device;
    final String logTag;
    final boolean needAuth = true;
    final BleDevice session;
    ProtocolStateTracker lastPacket;
    String header;
    long randomNumber;
    PairingFlow pairingState;
    boolean randomReceived;
    boolean confirmReceived;
    boolean loginReceived;
    private final Queue<PairingFlow> steps = new LinkedList<PairingFlow>();
    private final WriteCallback protocolHandler = new PedometerProtocolHandler(this);

    public scanCallback(BleDevice session, LsDeviceInfo device) {
        this.session = session;
        this.device = device;
        this.logTag = device.getMacAddress();
    }

    public WriteCallback getProtocolHandler() {
        return protocolHandler;
    }

    public long getRandomNumber() {
        return randomNumber;
    }

    /**
     * the band's indications are on: wait for its login
     */
    public void start() {
        // Clearing first makes a second start begin at the first step rather than append to the
        // old steps.
        steps.clear();
        steps.add(PairingFlow.WRITE_AUTH_RESPONSE);
        steps.add(PairingFlow.RECEIVE_RANDOM_NUMBER);
        steps.add(PairingFlow.RECEIVE_CONFIRM_PAIR);
        steps.add(PairingFlow.PROCESSING_PAIRED_RESULTS);
        // This state is current, not queued. The first nextPairingState moves on to
        // WRITE_AUTH_RESPONSE.
        pairingState = PairingFlow.SET_INDICATE_FOR_CHARACTERISTICS;
    }

    PairingFlow nextPairingState() {
        // Returns null once every step is taken, or after disconnect cleared them.
        pairingState = steps.poll();
        return pairingState;
    }

    CommandSender getCommandSender() {
        return CommandSender.getInstance();
    }

    /**
     * writes the phone's auth answer to the band's login; once the band took it, waits for the
     * random number (or handles the one that came already)
     */
    void sendAuthResponse(PairingFlow flow) {
        ConnectionListener packet = new ConnectionListener();
        packet.setData(PacketBuilder.buildAuthRequestCommand(true, device.getBroadcastID(), 0));
        packet.setAddress(device.getMacAddress());
        packet.setProfile(PacketProfile.DEVICE_A6_AUTH);
        session.sendPushMessage(packet, new OnSettingListener() {
            @Override
            public void onSuccess(String macAddress) {
                // Leaves WRITE_AUTH_RESPONSE for RECEIVE_RANDOM_NUMBER.
                nextPairingState();
                // If the random number came before this write finished, its wait is skipped and
                // the app is asked to confirm it now.
                if (randomReceived) {
                    nextPairingState();
                    getCommandSender().onCommandRequest(device.getMacAddress(), OperationCommand.CMD_RANDOM_NUMBER);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // A failed auth write ends pairing with the write's own error code.
                disconnect(DisconnectStatus.CANCEL, errorCode);
            }
        });
    }

    /**
     * gives up pairing with this code
     */
    void disconnect(DisconnectStatus status, int code) {
        printLogMessage(getGeneralLogInfo(logTag, "pairing cancelled, " + status + " code=" + code, LogLevel.Pair_Results, null, true));
        // After this, nextPairingState returns null until start runs again.
        steps.clear();
        pairingState = null;
        getCommandSender().onPairConfirmed(device.getMacAddress(), code);
    }
}
