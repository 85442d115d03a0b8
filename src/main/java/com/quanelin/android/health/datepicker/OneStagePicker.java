/*
 * A single wheel offering whole numbers 0 to 300 as strings. The constructors fill the list, and
 * onFinishInflate inflates the layout, gives the list to the wheel and starts it at index 51. When
 * scrolling stops, the selected text is posted through the Handler to the registered
 * OnSelectingListener. setPosition uses the wheel, so it needs the view inflated first.
 */
package com.quanelin.android.health.datepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quanelin.android.health.R;

import java.util.ArrayList;

/**
 * 1 stage number picker (0 - 300)
 * 
 */
public class OneStagePicker extends LinearLayout {
	private Context context;
	private static final int MSG_SELECTED = 1;
	private ScrollerNumberPicker picker;
	private ArrayList<String> numbers = new ArrayList<String>();
	
	/**
	 * @param context
	 * @see LinearLayout#LinearLayout(Context)
	 */
	public OneStagePicker(Context context) {
		super(context);
		this.context = context;
		getaddressinfo();
	}

	/**
	 * @param context
	 * @param attrs
	 * @see LinearLayout#LinearLayout(Context, AttributeSet)
	 */
	public OneStagePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		getaddressinfo();
	}

	private void getaddressinfo() {

		// The inclusive bound gives 301 entries, and index i holds the text of i, so index and
		// value are equal.
		for (int i = 0; i <= 300; i++) {
			numbers.add(i+"");
		}
		
		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater.from(getContext()).inflate(R.layout.one_stage_picker,
				this);
		picker = (ScrollerNumberPicker) findViewById(R.id.province);
		
		picker.setData(numbers);
		// Because index equals value, the wheel first shows "51".
		picker.setDefault(51);
		picker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			@Override
			public void onSelectEnd(int id, String text) {
				// The listener is reached by posting a message, so it runs when the Handler's
				// Looper processes the message rather than inside this callback.
				if (!text.equals("") && text != null) {
					Message message=new Message();
					message.what=MSG_SELECTED;
					message.obj=getCity_string();
					handler.sendMessage(message);
					
				}
			}

			@Override
			public void onSelecting(int id, String text) {
				
			}
		});
		
		
	}

	public void setPosition(String number) {
		
		if (number==null||TextUtils.isEmpty(number)) {
			return;
		}
		
		// The split takes a regex, so the dot is escaped. Only the part before the dot is matched,
		// so "72.5" selects "72". A value not in the list, such as "400", leaves the index at 0.
		String[] split = number.split("\\.");
		
		int index = 0;
		for (int i = 0; i < numbers.size(); i++) {
			if (split[0].equals(numbers.get(i))) {
				index = i;
				break;
			}
		}
		picker.setDefault(index);
		
	}

	private OnSelectingListener selectingListener;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SELECTED:
				// With no listener set, the message is dropped.
				if (selectingListener != null)
					selectingListener.onSelected((String)msg.obj);
				break;
			}
		};
	};

	public void setOnSelectingListener(OnSelectingListener selectingListener) {
		this.selectingListener = selectingListener;
	}

	public String getCity_string() {
		return picker.getSelectedText();//返回当前所选取的键值
	}
	
	public interface OnSelectingListener {
		void onSelected(String city_string);
	}

}
