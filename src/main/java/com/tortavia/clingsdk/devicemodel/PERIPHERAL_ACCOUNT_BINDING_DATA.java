package com.tortavia.clingsdk.devicemodel;

/**
 * Binding data the native engine hands back after cwsStartBinding: device id, binding token and
 * firmware version.
 */
public final class PERIPHERAL_ACCOUNT_BINDING_DATA
{
	public String deviceID;
	public String token;
	public String version;

	/**
	 * Prints all three fields; a null field prints as the text null.
	 */
	@Override
	public String toString()
	{
		return String.format( "[deviceID:%s, token:%s, version:%s]", deviceID, token, version );
	}
}
