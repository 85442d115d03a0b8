package com.evnevik;

public class Nibbles {
// Since a byte is 8 bits, and a hex digit is four bits, this fits nicely
	public static int highNibble(byte b) {
		// The mask keeps the result in 0..15 even for negative bytes: 0xA5 gives 0xA high and 0x5
		// low.
		return (b >>> 4) & 0x0F;
	}

	public static int lowNibble(byte b) {
		return b & 0x0F;
	}

}
