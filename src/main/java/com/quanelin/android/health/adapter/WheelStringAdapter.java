/*
 * Adapts a list of strings to the WheelAdapter interface, with each item's text being the string
 * itself. The list is held as given.
 */
package com.quanelin.android.health.adapter;

import java.util.List;

/**
 * Wheel adapter over a string list.
 */
public class WheelStringAdapter implements com.contrarywind.adapter.WheelAdapter {

	private List<String> items = null;

	public WheelStringAdapter(List<String> list) {
		items = list;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return getItemText(index);
	}

	/**
	 * The argument is cast to String, so anything else throws ClassCastException. A string not in
	 * the list yields -1.
	 */
	@Override
	public int indexOf(Object o) {
		return indexOfItem((String)o);
	}

	public String getItemText(int index) {
		return items.get(index);
	}

	public int indexOfItem(String text) {
		return items.indexOf(text);
	}
}
