/*
 * Two wheels pick a number with one decimal digit. The left wheel holds 0 to 500, the right holds
 * ".0" to ".9", and the value is their texts joined, so "72" plus ".5" gives "72.5". The
 * constructors build both lists, and onFinishInflate inflates the layout, binds the wheels and
 * starts them at 21 and ".0". When either wheel stops, the joined value is posted through the
 * Handler to the OnSelectingListener. setPosition reverses the join by splitting on the dot.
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
 * 2 stages number picker (integer part and decimal part)
 * 
 */
public class TwoStagePicker extends LinearLayout {
	private Context context;
	private static final int MSG_SELECTED = 2;
	private ScrollerNumberPicker provincePicker, cityPicker;
	private ArrayList<String> provinceNumbers = new ArrayList<String>();
	private ArrayList<String> cityNumbers = new ArrayList<String>();
	/**
	 * Caches the last value built by getCity_string.
	 */
	private String cityString;//已选择的号码
	private String cityCode;
	/**
	 * @param context
	 * @see LinearLayout#LinearLayout(Context)
	 */
	public TwoStagePicker(Context context) {
		super(context);
		this.context = context;
		getaddressinfo();
	}

	/**
	 * @param context
	 * @param attrs
	 * @see LinearLayout#LinearLayout(Context, AttributeSet)
	 */
	public TwoStagePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		getaddressinfo();
	}

	private void getaddressinfo() {

		int j = 0;
		// i and j advance together, so j always equals i; this gives 501 entries from "0" to
		// "500", and index equals value.
		for (int i = 0; i < 501; i++, j++) {
			provinceNumbers.add(j+"");
		}

		for (int i = 0; i < 10; i++) {
			// Each digit carries its dot, so joining the two wheels needs no separator.
			cityNumbers.add("." + i);
		}
		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater.from(getContext()).inflate(R.layout.two_stage_picker,
				this);
		provincePicker = (ScrollerNumberPicker) findViewById(R.id.province);
		cityPicker = (ScrollerNumberPicker) findViewById(R.id.city);
		
		provincePicker.setData(provinceNumbers);
		// Index 21 with ".0" gives "21.0".
		provincePicker.setDefault(21);
		cityPicker.setData(cityNumbers);
		cityPicker.setDefault(0);
		provincePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			@Override
			public void onSelectEnd(int id, String text) {
				// Either wheel sends the full joined value, not just its own text.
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
		
		
		cityPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			
			@Override
			public void onSelecting(int id, String text) {
			}
			
			@Override
			public void onSelectEnd(int id, String text) {
				if (!text.equals("") && text != null) {
					Message message=new Message();
					message.what=MSG_SELECTED;
					message.obj=getCity_string();
					handler.sendMessage(message);
					
				}
				
			}
		});
	}

	public void setPosition(String number) {

		if (number==null||TextUtils.isEmpty(number)) {
			return;
		}
		
		String[] split = number.split("\\.");
		
		int index1 = 0;
		int index2 = 0;
		
		for (int i = 0; i < provinceNumbers.size(); i++) {
			if (split[0].equals(provinceNumbers.get(i))) {
				index1 = i;
				break;
			}
		}
		// The fraction is matched only when the input has exactly one dot, comparing against each
		// entry without its leading dot. For "72.5", the split gives ["72","5"], so index1 is 72
		// and index2 is 5. "72" alone leaves ".0", and "72.55" matches nothing, which also leaves
		// index 0. An unmatched integer part falls back to 0.
		if (split.length==2) {
			for (int i = 0; i < cityNumbers.size(); i++) {
				if (split[1].equals(cityNumbers.get(i).substring(1))) {
					index2 = i;
					break;
				}
			}
			
		}
		
		provincePicker.setDefault(index1);
		cityPicker.setDefault(index2);
		
}

	private OnSelectingListener selectingListener;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SELECTED:
				if (selectingListener != null)
					selectingListener.onSelected((String)msg.obj);
				break;
			}
		};
	};

	public void setOnSelectingListener(OnSelectingListener selectingListener) {
		this.selectingListener = selectingListener;
	}

	public String getCity_code_string() {
		return cityCode;
	}
	public String getCity_string() {
		// Joins the two selected texts, for example "21" and ".0" into "21.0".
		cityString = provincePicker.getSelectedText()+cityPicker.getSelectedText();//返回当前所选取的键值
		return cityString;
	}
	
	public interface OnSelectingListener {
		void onSelected(String cityValue);
	}

}
