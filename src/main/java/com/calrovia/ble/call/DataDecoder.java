package com.calrovia.ble.call;

import com.calrovia.ble.bean.BloodPressureData;
import com.calrovia.ble.bean.CurrentTime;
import com.calrovia.ble.bean.HeightData;
import com.calrovia.ble.bean.KitchenScaleData;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.bean.WeightData_A3;
import com.calrovia.ble.parser.BloodPressureParser;

import java.util.Arrays;

/**
 * Decodes measurement notifications. Multi-byte fields are little-endian.
 * <p>Weight (A2 0x2A9D-like / A3 0x8A24): flags, weight (0.01 kg), then by flag: time (7 bytes,
 * {@link CurrentTime}), user number (1), impedance (0.1 ohm, 2), body fat (0.1 %, 2). Flag bits:
 * {@link #FLAG_TIME}, {@link #FLAG_USER}, {@link #FLAG_IMPEDANCE}, {@link #FLAG_FAT},
 * {@link #FLAG_APPEND} (the rest of the body composition follows on the append characteristic).
 * <p>Append (A2 / A3 0x8A22): flags, body fat, body water, muscle (0.1 %), bone (0.1 kg),
 * basal metabolism (kcal), each 2 bytes.
 */
public class DataDecoder {
    /**
     * Flag bits of the first byte of a weight frame; bit 0 is not read here.
     */
    public static final int FLAG_TIME = 0x02;
    public static final int FLAG_USER = 0x04;
    public static final int FLAG_IMPEDANCE = 0x08;
    public static final int FLAG_APPEND = 0x10;
    public static final int FLAG_FAT = 0x20;

    /**
     * Unsigned little-endian 16 bits, e.g. bytes 34 12 give 0x1234 = 4660.
     */
    private static int u16(byte[] d, int i) {
        return (d[i] & 0xFF) | ((d[i + 1] & 0xFF) << 8);
    }

    /**
     * Unsigned little-endian 32 bits; the mask keeps FF FF FF FF as 4294967295, not -1.
     */
    private static long u32(byte[] d, int i) {
        return (u16(d, i) | ((long) u16(d, i + 2) << 16)) & 0xFFFFFFFFL;
    }

    private static WeightData_A3 parseWeight(byte[] data) {
        // Only the flags and the weight are required; a frame shorter than 3 bytes decodes to
        // null.
        if (data == null || data.length < 3) {
            return null;
        }
        int flags = data[0] & 0xFF;
        WeightData_A3 result = new WeightData_A3();
        int index = 1;
        // Weight is in 0.01 kg, e.g. raw 7050 is 70.5 kg.
        result.setWeight(u16(data, index) / 100d);
        index += 2;
        // Optional fields come in a fixed order: time, user, impedance, fat. Index moves only past
        // present fields, so each offset depends on the flags before it. With flags 0x0E, time is
        // bytes 3-9, user 10 and impedance 11-12.
        if ((flags & FLAG_TIME) != 0) {
            CurrentTime time = new CurrentTime(Arrays.copyOfRange(data, index, index + 7));
            result.setUtc(time.getUtc());
            result.setDate(time.getTime());
            index += 7;
        }
        if ((flags & FLAG_USER) != 0) {
            result.setUserId(data[index] & 0xFF);
            index++;
        }
        if ((flags & FLAG_IMPEDANCE) != 0) {
            // Impedance is in 0.1 ohm, e.g. raw 5000 is 500.0.
            result.setImpedance(u16(data, index) / 10d);
            index += 2;
        }
        // Fat is the last optional field, so the index is not advanced.
        if ((flags & FLAG_FAT) != 0) {
            result.setBodyFatRatio(u16(data, index) / 10d);
        }
        // Only records that body composition follows; the append frame is decoded by the Append
        // methods.
        result.setAppendMeasurement((flags & FLAG_APPEND) != 0);
        return result;
    }

    public static WeightData_A3 parseWeightA3Data(byte[] data) {
        return parseWeight(data);
    }

    /**
     * Returns a new object and leaves base unchanged. Body fat is not copied from base; it comes
     * only from the append frame.
     */
    public static WeightData_A3 parseWeightA3AppendData(WeightData_A3 base, byte[] data) {
        WeightData_A3 result = new WeightData_A3();
        if (base != null) {
            result.setWeight(base.getWeight());
            result.setUtc(base.getUtc());
            result.setDate(base.getDate());
            result.setUserId(base.getUserId());
            result.setImpedance(base.getImpedance());
            result.setAppendMeasurement(base.isAppendMeasurement());
        }
        // The append frame is a flags byte plus five 2-byte fields, 11 bytes. The flags byte is
        // not read. A shorter frame leaves only the fields copied from base.
        if (data != null && data.length >= 11) {
            result.setBodyFatRatio(u16(data, 1) / 10d);
            result.setBodyWaterRatio(u16(data, 3) / 10d);
            result.setMuscleMassRatio(u16(data, 5) / 10d);
            // Bone is in 0.1 kg, e.g. raw 25 is 2.5 kg.
            result.setBoneDensity(u16(data, 7) / 10d);
            result.setBasalMetabolism(u16(data, 9));
        }
        return result;
    }

    /**
     * A2 frames share the A3 layout; the utc is not carried into the A2 result.
     */
    public static WeightData_A2 parseWeightA2Data(byte[] data) {
        WeightData_A3 w = parseWeight(data);
        if (w == null) {
            return null;
        }
        WeightData_A2 result = new WeightData_A2();
        result.setWeight(w.getWeight());
        result.setDate(w.getDate());
        result.setUserNo(w.getUserId());
        result.setResistance_2(w.getImpedance());
        result.setBodyFatRatio(w.getBodyFatRatio());
        result.setHasAppendMeasurement(w.isAppendMeasurement());
        return result;
    }

    public static WeightData_A2 parseWeightA2AppendData(WeightData_A2 base, byte[] data) {
        // Unlike the A3 version, this writes into base itself and returns it.
        WeightData_A2 result = base != null ? base : new WeightData_A2();
        if (data != null && data.length >= 11) {
            result.setBodyFatRatio(u16(data, 1) / 10d);
            result.setBodyWaterRatio(u16(data, 3) / 10d);
            result.setMuscleMassRatio(u16(data, 5) / 10d);
            result.setBoneDensity(u16(data, 7) / 10d);
            result.setBasalMetabolism(u16(data, 9));
        }
        return result;
    }

    /**
     * a weight frame whose body-composition fields follow it in the same notification
     */
    public static WeightData_A2 parseGenericFatData(byte[] data) {
        // A non-null result means data was non-null, so the length check below cannot see null.
        WeightData_A2 result = parseWeightA2Data(data);
        // 14 bytes is the 3-byte flags and weight plus an 11-byte append frame, taken as the last
        // 11 bytes. The result is filled in place, so the return value is not needed.
        if (result != null && data.length >= 14) {
            parseWeightA2AppendData(result, Arrays.copyOfRange(data, data.length - 11, data.length));
        }
        return result;
    }

    public static BloodPressureData parseBloodPressureData(byte[] data) {
        return BloodPressureParser.parseBloodPressure(data);
    }

    /**
     * steps (4), calories (0.1 kcal, 4), distance (m, 2), utc (4)
     */
    public static PedometerData parsePedometerData(byte[] data) {
        PedometerData result = new PedometerData();
        // A frame under 14 bytes gives a PedometerData with its defaults, not null.
        if (data != null && data.length >= 14) {
            // Counts above Integer.MAX_VALUE turn negative in the cast.
            result.setWalkSteps((int) u32(data, 0));
            // Raw 1234 is 123.4 kcal.
            result.setCalories(u32(data, 4) / 10d);
            result.setDistance(u16(data, 8));
            result.setUtc(u32(data, 10));
        }
        return result;
    }

    /**
     * height (0.1 cm, 2), utc (4)
     */
    public static HeightData parseHeightData(byte[] data) {
        HeightData result = new HeightData();
        if (data != null && data.length >= 6) {
            // Raw 1755 is 175.5 cm.
            result.setHeight(u16(data, 0) / 10f);
            result.setUtc(u32(data, 2));
        }
        return result;
    }

    /**
     * unit (0 g, 1 ml, 2 oz), weight (2), battery (1)
     */
    public static KitchenScaleData parseKitchenScaleData(byte[] data) {
        KitchenScaleData result = new KitchenScaleData();
        if (data != null && data.length >= 4) {
            int unit = data[0] & 0xFF;
            // Any unit code other than 1 or 2 reads as grams.
            result.setUnit(unit == 1 ? "ml" : unit == 2 ? "oz" : "g");
            result.setWeight(u16(data, 1));
            result.setBattery(data[3] & 0xFF);
        }
        return result;
    }

    /**
     * the time now as seconds since 1970, four bytes big-endian
     */
    public static byte[] getTimeBytes() {
        return ByteUtils.toBytes((int) (System.currentTimeMillis() / 1000L));
    }

    /**
     * the last four bytes of the phone's Bluetooth address
     */
    public static byte[] getIdBytes() {
        // getAddressHex always yields 12 hex digits, zeros when the address can't be read, so
        // bytes 2 to 5 exist.
        byte[] address = ByteUtils.hexToBytes(DeviceAddressUtils.getAddressHex());
        return Arrays.copyOfRange(address, 2, 6);
    }

    /**
     * the time zone in tenths of an hour as one byte of hex (UTC+8 is "50")
     */
    public static String formatTimeZone(float hours) {
        // Negative offsets wrap to one unsigned byte. UTC-5 is -50, which is "CE". UTC+5.5 is 55,
        // which is "37".
        String hex = Integer.toHexString(Math.round(hours * 10) & 0xFF).toUpperCase();
        // Values under 16 get a leading zero, e.g. UTC+0.5 is 5, which is "05".
        return hex.length() < 2 ? "0" + hex : hex;
    }
}
