// Stand-in for the Creative PC700 SDK's 12-lead settings and sample type.
package com.creative.pod.pc700;

public class ECG12Config {
	public static class ECG12Data {
	}
}
