/*
 * Static flags shared across threads: AnalyseThread sets busy and received and fills buffer with
 * text, and reset clears all three.
 */
package com.velraria.protocol;

public class ProtocolState {
	public static final int MODE_IDLE = 0;
	public static final int MODE_ACTIVE = 1;
	public static final int MODE_DONE = 2;

	public static String buffer = "";
	protected static volatile boolean busy = false;
	public static boolean received=false;
	public static void reset(){
		busy = false;
		buffer = "";
		received=false;
	}
}
