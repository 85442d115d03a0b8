package com.calrovia.ble.command.device.session;

import android.content.Context;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.call.ByteUtils;
import com.calrovia.ble.call.DataDecoder;
import com.calrovia.ble.command.DeviceManager;
import com.calrovia.ble.command.GattUuids;
import com.calrovia.ble.command.device.BleDevice;
import com.calrovia.ble.connect.pairing.scanCallback;
import com.calrovia.ble.core.log.level.LogLevel;
import com.calrovia.ble.packet.ProtocolStateTracker;
import com.calrovia.ble.parser.PedometerPacketCodec;
import com.calrovia.ble.parser.WriteCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A5 wristband (and WeChat pedometers). The band's packets are A5 frames (see
 * PedometerPacketCodec); a packet whose checksum fails is dropped. Measurement packets, by their
 * command byte:
 * <ul>
 * <li>steps (C9, daily 51): count, then per record steps, calories, distance, utc as
 * DataDecoder.parsePedometerData reads them (14 bytes)</li>
 * <li>sleep (52) and heart rate (53): utc (4), seconds between values (2), values left (1), one
 * byte per value</li>
 * </ul>
 * Setting pushes go out as A5 frames from the phone (sender 0010), 20 bytes a write.
 * Made for pairing (not as A5DataSession), it hands the band's packets to the pairing flow
 * (scanCallback) once the band's indications are on.
 */
public class PedometerDeviceSession extends BleDevice {
    public static final String PHONE_SENDER = "0010";
    /**
     * The payload of one write with the default ATT MTU of 23.
     */
    static final int FRAME_SIZE = 20;
    private final PedometerPacketCodec codec;
    private final scanCallback pairing;
    private boolean loggedIn;

    public PedometerDeviceSession(String macAddress, LsDeviceInfo deviceInfo, Context context) {
        super(macAddress, deviceInfo, context);
        // Called from the constructor, before subclass fields are set, so overrides must not read
        // them.
        pairing = isPairingSession() ? new scanCallback(this, deviceInfo) : null;
        // When pairing, packets go to the pairing flow's handler; otherwise PacketHandler decodes
        // measurements.
        codec = (PedometerPacketCodec) DeviceManager.getInstance().createProtocolHandler(deviceInfo,
                pairing != null ? pairing.getProtocolHandler() : new PacketHandler());
    }

    protected boolean isPairingSession() {
        return true;
    }

    public boolean isPairing() {
        return pairing != null;
    }

    public long getRandomNumber() {
        // 0 when this session is not pairing.
        return pairing == null ? 0 : pairing.getRandomNumber();
    }

    @Override
    protected void updateConnectState(DeviceConnectState state) {
        // Pairing starts before listeners hear CONNECTED_SUCCESS.
        if (state == DeviceConnectState.CONNECTED_SUCCESS && pairing != null) {
            pairing.start();
        }
        super.updateConnectState(state);
    }

    @Override
    protected void onDataReceived(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        codec.onPacketReceived(characteristicUuid, data, null);
    }

    @Override
    protected UUID getWriteCharacteristic() {
        return GattUuids.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID;
    }

    @Override
    protected List<byte[]> encodePush(byte[] data) {
        // The whole frame is encoded, then cut into 20-byte writes; 45 bytes go as 20, 20, 5.
        byte[] frames = codec.encodeFrame(PHONE_SENDER, data, null);
        List<byte[]> list = new ArrayList<byte[]>();
        for (int i = 0; i < frames.length; i += FRAME_SIZE) {
            list.add(Arrays.copyOfRange(frames, i, Math.min(frames.length, i + FRAME_SIZE)));
        }
        return list;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    private Object decode(PacketProfile profile, byte[] body) {
        switch (profile) {
            case PEDOMETER_DATA_C9:
            case DAILY_MEASUREMENT_DATA: {
                List<PedometerData> list = new ArrayList<PedometerData>();
                // An empty body means no records.
                int count = body.length > 0 ? body[0] & 0xFF : 0;
                // Stops at count or at the last whole 14-byte record. Count 3 in a 30-byte body
                // gives 2 records (1+28 ≤ 30 < 1+42).
                for (int i = 0; i < count && 1 + (i + 1) * 14 <= body.length; i++) {
                    PedometerData data = DataDecoder.parsePedometerData(Arrays.copyOfRange(body, 1 + i * 14, 1 + (i + 1) * 14));
                    data.setBroadcastId(deviceInfo.getBroadcastID());
                    data.setDeviceId(deviceInfo.getDeviceId());
                    data.setDeviceSn(deviceInfo.getDeviceSn());
                    list.add(data);
                }
                return list;
            }
            case SLEEP_DATA: {
                // Header is utc (4), seconds between values (2), values left (1).
                if (body.length < 7) {
                    return null;
                }
                PedometerSleepData sleep = new PedometerSleepData();
                sleep.setBroadcastId(deviceInfo.getBroadcastID());
                sleep.setUtc(ByteUtils.toNumber(Arrays.copyOfRange(body, 0, 4)));
                sleep.setDeltaUtc((int) ByteUtils.toNumber(Arrays.copyOfRange(body, 4, 6)));
                sleep.setRemainCount(body[6] & 0xFF);
                // Each byte after the header is one value; none at all is allowed.
                for (int i = 7; i < body.length; i++) {
                    sleep.addSleeps(body[i] & 0xFF);
                }
                return sleep;
            }
            case HEART_RATE_DATA: {
                if (body.length < 7) {
                    return null;
                }
                PedometerHeartRateData heartRate = new PedometerHeartRateData();
                heartRate.setBroadcastId(deviceInfo.getBroadcastID());
                heartRate.setUtc(ByteUtils.toNumber(Arrays.copyOfRange(body, 0, 4)));
                heartRate.setDeltaUtc((int) ByteUtils.toNumber(Arrays.copyOfRange(body, 4, 6)));
                heartRate.setRemainCount(body[6] & 0xFF);
                List<Integer> rates = new ArrayList<Integer>();
                for (int i = 7; i < body.length; i++) {
                    rates.add(body[i] & 0xFF);
                }
                heartRate.setHeartRates(rates);
                return heartRate;
            }
            default:
                // Other commands give null and are logged as unhandled.
                return null;
        }
    }

    private class PacketHandler extends WriteCallback {

        @Override
        public void onLoginReceived(String address, ProtocolStateTracker packet) {
            if (packet != null && packet.isCrcValid()) {
                loggedIn = true;
            } else {
                printLogMessage(getGeneralLogInfo(macAddress, "login request refused, crc error", LogLevel.Warning_Message, null, true));
            }
        }

        @Override
        public void onDataReceived(String address, ProtocolStateTracker packet) {
            if (packet == null || !packet.isCrcValid() || packet.getCommand() == null) {
                printLogMessage(getGeneralLogInfo(macAddress, "packet refused, crc error: " + packet, LogLevel.Warning_Message, null, true));
                return;
            }
            // The command is hex text, e.g. "C9" is 201.
            PacketProfile profile = PacketProfile.getPacketCmd(Integer.parseInt(packet.getCommand(), 16));
            // Skips the header and the two hex digits of the command byte, leaving the payload.
            String hex = packet.getData().substring(packet.getHeader().length() + 2);
            Object data = decode(profile, hex.length() == 0 ? new byte[0] : ByteUtils.hexToBytes(hex));
            // Null covers short sleep or heart-rate bodies and unknown commands. An empty step
            // list is not null and is still delivered.
            if (data == null) {
                printLogMessage(getGeneralLogInfo(macAddress, "unhandled packet " + profile, LogLevel.Receive_Data, null, true));
                return;
            }
            deliver(data, profile);
        }
    }
}
