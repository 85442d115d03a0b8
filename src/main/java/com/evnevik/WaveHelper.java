package com.evnevik;

import java.util.ArrayList;
import java.util.List;

public class WaveHelper {

	public static class Wave {

		public int data;
		public int flag;

		public Wave() {
			super();
		}

		public Wave(int data, int flag) {
			super();
			this.data = data;
			this.flag = flag;
		}

		@Override
		public String toString() {
			return "Wave [data=" + data + ", flag=" + flag + "]";
		}

	}

	public static class WaveBatch {

		public int count;
		public List<Wave> waves;

		public WaveBatch() {
			super();
			// The list starts empty; count is not kept in step with its size.
			waves = new ArrayList<>();
		}

	}

	/**
	 * A single global flag for all users of the class; it starts off.
	 */
	public static boolean enabled = false;

}
