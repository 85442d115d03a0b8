package com.j.jingle;

/**
 * Type of media that will be transported.
 */
public enum MediaType {
	/**
	 * Used for audio communications
	 */
	Audio,

	/**
	 * Used for video communications
	 */
	Video
}
