/*
 * Holds one vital reading: its type, label, status and sample lists keyed by channel name; the
 * constants give the status levels and the channel key names.
 */
package com.dallatec.file2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is data structure for one vital data
 *
 */
public class VitalSample {
	public  final static int LEVEL_NORMAL  = 0;
	public  final static int LEVEL_WARNING = 1;
	public  final static int LEVEL_ALARM   = 2;
	public static final String SPO_KEY = "spo";
	public static final String PR_KEY = "PR";
	public static final String PI_KEY = "PI";
	public  int vitalType;
	public  String label;
	public  int status;
	public  Map<String,List<Integer> > samplesByChannel = new HashMap<String, List<Integer>>();
}
