/*
 * Receives a chosen date as a formatted string.
 */
package com.quanelin.android.health.utils;

public interface DateSelectCallback {
	public void onDateSelected(String result);
}
