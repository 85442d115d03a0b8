package com.quanelin.android.health.adapter;

import java.util.List;

/**
 * Wheel adapter over a string list; a() is the item count, a(int) the item, a(Object) its index.
 */
public class WheelStringAdapter implements com.contrarywind.a.a_2 {

	private List<String> items = null;

	public WheelStringAdapter(List<String> list) {
		items = list;
	}

	@Override
	public int a() {
		return items.size();
	}

	@Override
	public Object a(int index) {
		return getItemText(index);
	}

	@Override
	public int a(Object o) {
		return indexOfItem((String)o);
	}

	public String getItemText(int index) {
		return items.get(index);
	}

	/**
	 * Returns -1 when the text is not in the list.
	 */
	public int indexOfItem(String text) {
		return items.indexOf(text);
	}
}
