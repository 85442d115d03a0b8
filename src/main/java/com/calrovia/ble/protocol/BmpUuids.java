package com.calrovia.ble.protocol;

import com.calrovia.ble.command.GattUuids;

import java.util.UUID;

/**
 * Blood-pressure service (SIG) and the monitor's own service.
 */
public class BmpUuids {
    /**
     * Taken from GattUuids rather than rebuilt here, so the two definitions always match.
     */
    public static final UUID SERVICE = GattUuids.BLOOD_PRESSURE_SERVICE_UUID;
    /**
     * Built through the same fromShort as the SIG numbers, so these UUIDs share one base.
     */
    public static final UUID FEATURE = GattUuids.fromShort(0x2A49);
    public static final UUID BMPCustomService = GattUuids.fromShort(0x8A00);
    public static final UUID BMPMeasurementTimeInterval = GattUuids.fromShort(0x8A01);
    public static final UUID BMPMeasurementDelete = GattUuids.fromShort(0x8A02);
    public static final UUID BMPMeasurementGetLatest = GattUuids.fromShort(0x8A03);
    public static final UUID BMPMeasurementErrorData = GattUuids.fromShort(0x8A04);
    public static final UUID BMPCloseBTConnection = GattUuids.fromShort(0x8A05);
}
