package com.calrovia.ble.bean;

import com.calrovia.ble.call.ByteUtils;

import java.util.Arrays;

/**
 * Status flags unpacked from the low six bits of a blood pressure reading's status field.
 */
public class BPMeasurementStatus {

	private byte[] data;
	private int bodyMovement;
	private int cuffFit;
	private int irregularPulse;
	private int pulseRateRange;
	private int measurementPosition;

	/**
	 * @return the bodyMovement
	 */
	public int getBodyMovement() {
		return bodyMovement;
	}

	/**
	 * @return the cuffFit
	 */
	public int getCuffFit() {
		return cuffFit;
	}

	/**
	 * @return the irregularPulse
	 */
	public int getIrregularPulse() {
		return irregularPulse;
	}

	/**
	 * @return the measurementPosition
	 */
	public int getMeasurementPosition() {
		return measurementPosition;
	}

	/**
	 * @return the pulseRateRange
	 */
	public int getPulseRateRange() {
		return pulseRateRange;
	}

	/**
	 * @param bodyMovement
	 *            the bodyMovement to set
	 */
	public void setBodyMovement(int bodyMovement) {
		this.bodyMovement = bodyMovement;
	}

	/**
	 * @param cuffFit
	 *            the cuffFit to set
	 */
	public void setCuffFit(int cuffFit) {
		this.cuffFit = cuffFit;
	}

	/**
	 * @param irregularPulse
	 *            the irregularPulse to set
	 */
	public void setIrregularPulse(int irregularPulse) {
		this.irregularPulse = irregularPulse;
	}

	/**
	 * @param measurementPosition
	 *            the measurementPosition to set
	 */
	public void setMeasurementPosition(int measurementPosition) {
		this.measurementPosition = measurementPosition;
	}

	/**
	 * @param pulseRateRange
	 *            the pulseRateRange to set
	 */
	public void setPulseRateRange(int pulseRateRange) {
		this.pulseRateRange = pulseRateRange;
	}

	/**
	 * The data field is never assigned here, so toString always prints it as null.
	 */
	public BPMeasurementStatus(byte[] data) {
		this.parseMeasurementStatus(data);
	}

	private void parseMeasurementStatus(byte[] data) {
		// Null or empty input leaves every flag at 0.
		if (data == null || data.length == 0) {
			return;
		}
		int values = ByteUtils.bytesToInt(data);
		this.bodyMovement = (values & 0x01);
		this.cuffFit = (values & 0x02) >> 1;
		this.irregularPulse = (values & 0x04) >> 2;
		// Two bits make one value from 0 to 3: bit 3 gives 1 and bit 4 gives 2, so 0x18 yields 3.
		this.pulseRateRange = ((values & 0x08) >> 3) + (((values & 0x10) >> 4) * 2);
		// Bits above 0x20 are not read.
		this.measurementPosition = (values & 0x20) >> 5;

	}

	@Override
	public String toString() {
		return "BPMeasurementStatus [bodyMovement=" + bodyMovement + ", cuffFit=" + cuffFit + ", irregularPulse="
				+ irregularPulse + ", pulseRateRange=" + pulseRateRange + ", measurementPosition="
				+ measurementPosition + ", data=" + Arrays.toString(data) + "]";
	}

}
