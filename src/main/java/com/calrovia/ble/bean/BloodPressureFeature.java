/*
 * Decodes a 16-bit little-endian feature field into six support flags, one per bit from bit 0 to
 * bit 5. Parsing happens once in the constructor. The setters can then override any flag, and
 * toString prints the flags as they currently stand.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.call.ByteUtils;

import java.nio.ByteOrder;

public class BloodPressureFeature {
	private boolean isSupportBodyMovement;
	private boolean isSupportCuffFit;
	private boolean isSupportIrregularPulse;
	private boolean isSupportPulseRateRange;
	private boolean isSupportMeasurementPosition;
	private boolean isSupportMultipleBond;

	/**
	 * For example, a value of 0x0021 sets body movement (bit 0) and multiple bond (bit 5) true and
	 * the other four false.
	 */
	public BloodPressureFeature(byte[] data) {
		// Only the low six bits are tested, so higher bits do not change the result, including
		// sign bits if readShort returns a negative short.
		int values = ByteUtils.readShort(data, ByteOrder.LITTLE_ENDIAN);
		// Each flag is true when its mask bit is set, whatever the other bits hold.
		this.isSupportBodyMovement = ((values & 0x0001) == 0x0001);
		this.isSupportCuffFit = ((values & 0x0002) == 0x0002);
		this.isSupportIrregularPulse = ((values & 0x0004) == 0x0004);
		this.isSupportPulseRateRange = ((values & 0x0008) == 0x0008);
		this.isSupportMeasurementPosition = ((values & 0x0010) == 0x0010);
		this.isSupportMultipleBond = ((values & 0x0020) == 0x0020);
	}

	public boolean isSupportBodyMovement() {
		return isSupportBodyMovement;
	}

	public boolean isSupportCuffFit() {
		return isSupportCuffFit;
	}

	public boolean isSupportIrregularPulse() {
		return isSupportIrregularPulse;
	}

	public boolean isSupportMeasurementPosition() {
		return isSupportMeasurementPosition;
	}

	public boolean isSupportMultipleBond() {
		return isSupportMultipleBond;
	}

	public boolean isSupportPulseRateRange() {
		return isSupportPulseRateRange;
	}

	public void setSupportBodyMovement(boolean isSupportBodyMovement) {
		this.isSupportBodyMovement = isSupportBodyMovement;
	}

	public void setSupportCuffFit(boolean isSupportCuffFit) {
		this.isSupportCuffFit = isSupportCuffFit;
	}

	public void setSupportIrregularPulse(boolean isSupportIrregularPulse) {
		this.isSupportIrregularPulse = isSupportIrregularPulse;
	}

	public void setSupportMeasurementPosition(boolean isSupportMeasurementPosition) {
		this.isSupportMeasurementPosition = isSupportMeasurementPosition;
	}

	public void setSupportMultipleBond(boolean isSupportMultipleBond) {
		this.isSupportMultipleBond = isSupportMultipleBond;
	}

	public void setSupportPulseRateRange(boolean isSupportPulseRateRange) {
		this.isSupportPulseRateRange = isSupportPulseRateRange;
	}

	@Override
	public String toString() {
		return "BloodPressureFeature [isSupportBodyMovement=" + isSupportBodyMovement + ", isSupportCuffFit="
				+ isSupportCuffFit + ", isSupportIrregularPulse=" + isSupportIrregularPulse
				+ ", isSupportPulseRateRange=" + isSupportPulseRateRange + ", isSupportMeasurementPosition="
				+ isSupportMeasurementPosition + ", isSupportMultipleBond=" + isSupportMultipleBond + "]";
	}
	

}
