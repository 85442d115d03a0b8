/*
 * Lists device commands, each carrying an integer status code, and finds a command by that code.
 */
package com.calrovia.ble.bean.bmp;

public enum BMPCommand {

	Unknown(0),
	GetLatest24hMeasurement(1),
	GetLatestSingleMeasurement(2),
	DeleteAllMeasurements(255),
	Delete24hMeasurements(238),
	DeleteSingleMeasurements(221),
	ReadMeasurementTimeInterval(3),
	;
	private int status;

	private BMPCommand(int status)
	{
		this.status = status;
	}

	/**
	 * get enum type by status value, Unknown if none matches
	 */
	public static BMPCommand getCommand(int status)
	{
		// Linear scan over all values; a code with no match, such as 4, falls back to Unknown.
		for(BMPCommand type : BMPCommand.values())
		{
			if(type.getStatus() == status)
			{
				return type;
			}
		}
		return Unknown;
	}

	public int getStatus()
	{
		return status;
	}
}
