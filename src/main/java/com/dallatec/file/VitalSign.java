/*
 * Groups three mode constants and three key strings with public channel, precision and label
 * fields and a map from names to integer lists.
 */
package com.dallatec.file;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VitalSign {
	public static final int MODE_LOW = 0;
	public static final int MODE_MID = 1;
	public static final int MODE_HIGH = 2;
	public static final String SPO2_KEY = "spo";
	public static final String PULSE_RATE_KEY = "PR";
	public static final String PERFUSION_INDEX_KEY = "PI";
	public int channel, precision;
	public String label;
	public Map<String, List<Integer>> waveforms = new HashMap<String, List<Integer>>();

}
