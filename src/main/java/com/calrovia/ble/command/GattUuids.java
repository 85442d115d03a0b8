package com.calrovia.ble.command;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Services and characteristics of the devices the SDK talks to. The scan tells a device's kind
 * by the service it advertises.
 */
public class GattUuids {

    /**
     * Puts a short UUID on the Bluetooth base, e.g. 0x2A9D gives
     * 00002a9d-0000-1000-8000-00805f9b34fb. %08x keeps the leading zeros.
     */
    public static UUID fromShort(int uuid16) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16));
    }

    /** device information service: manufacturer, model, serial, firmware, hardware, software */
    public static final UUID DEVICEINFO_SERVICE_UUID = fromShort(0x180A);
    public static final UUID DEVICEINFO_SERVICE_SERIAL_NUMBER_CHARACTERISTIC_UUID = fromShort(0x2A25);
    /**
     * Upper-case short forms, matching what DeviceAddressUtils.formatUuid returns.
     */
    public static final List<String> READ_DEVICE_INFO_CHARACTERISTIC = Arrays.asList("2A29", "2A24", "2A25", "2A26", "2A27", "2A28");

    /** client characteristic configuration descriptor */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = fromShort(0x2902);

    /** A5 wristband (pedometer): login and pairing frames indicated by the band, writes to the band */
    public static final UUID DEVICE_SERVICE_UUID_A5 = fromShort(0xA500);
    public static final UUID PEDOMETER_A5_INDICATE_CHARACTERISTIC_UUID = fromShort(0xA501);
    public static final UUID PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID = fromShort(0xA502);
    /** A5 measurement data from the band */
    public static final UUID PEDOMETER_A5_NOTIFY_CHARACTERISTIC_UUID = fromShort(0xA503);

    /** A3 fat scale: weight 0x8A24, body composition 0x8A22 */
    public static final UUID DEVICE_SERVICE_UUID_A3 = fromShort(0x7802);
    /**
     * Frame layouts are in DataDecoder: weight and append.
     */
    public static final UUID WEIGHT_SCALE_MEASUREMENT_UUID = fromShort(0x8A24);
    public static final UUID WEIGHT_SCALE_APPEND_MEASUREMENT_UUID = fromShort(0x8A22);

    /** A2 weight scale */
    public static final UUID DEVICE_SERVICE_UUID_A2 = fromShort(0x7801);
    public static final UUID WEIGHT_SCLAE_MEASUREMENT_CHARACTERISTIC_UUID = fromShort(0x8A21);
    public static final UUID WEIGHT_SCLAE_APPEND_MEASUREMENT_CHARACTERISTIC_UUID = fromShort(0x8A25);

    /** A2/A3 scales take the pairing commands (broadcast ID, key, user number) here */
    public static final UUID DOWNLOAD_INFORMATION_OR_COMMAND_CHARACTERISTIC_UUID = fromShort(0x8A81);

    /** A6 scale: features A641 (read), frames to the scale and acks to its frames, frames from the scale (indicated) */
    public static final UUID DEVICE_SERVICE_UUID_A6 = fromShort(0xA600);
    public static final UUID DEVICE_A6_FEATURE_UUID = fromShort(0xA641);
    public static final UUID DEVICE_A6_WRITE_DATA_UUID = fromShort(0xA642);
    public static final UUID DEVICE_A6_WRITE_ACK_UUID = fromShort(0xA643);
    public static final UUID DEVICE_A6_INDICATE_DATA_UUID = fromShort(0xA644);

    /** blood pressure (Bluetooth SIG 0x1810 / 0x2A35) */
    public static final UUID BLOOD_PRESSURE_SERVICE_UUID = fromShort(0x1810);
    public static final UUID BLOOD_PRESSURE_MEASUREMENT_UUID = fromShort(0x2A35);
}
