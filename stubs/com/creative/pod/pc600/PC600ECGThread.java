// Stand-in for the Creative PC600 SDK's receive thread; it only holds the sample blocks the device would deliver.
package com.creative.pod.pc600;

import java.util.Vector;

public class PC600ECGThread {
	private static final Vector<int[]> ecgVector = new Vector<int[]>();

	public static Vector<int[]> getEcgVector() {
		return ecgVector;
	}
}
