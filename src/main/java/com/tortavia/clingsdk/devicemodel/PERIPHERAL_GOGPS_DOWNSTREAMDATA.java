package com.tortavia.clingsdk.devicemodel;

/**
 * GoGPS data sent down to the device; the checksum is at most 64 bytes.
 */
public final class PERIPHERAL_GOGPS_DOWNSTREAMDATA
{
	/**
	 * Byte count of the checksum; keep it at 64 or below.
	 */
	public int checksumsize;
}
