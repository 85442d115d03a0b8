// Stand-in for the Creative PC700 SDK's 12-lead receive thread; it only holds the sample blocks the device would deliver.
package com.creative.pod.pc700;

import java.util.Vector;

public class PC700ECG12Thread {
	private static final Vector<int[]> ecgVector = new Vector<int[]>();

	public static Vector<int[]> getEcgVector() {
		return ecgVector;
	}
}
