/*
 * Shows a date picker dialog that starts at the current date and reports the chosen date as a
 * year-month-day string to the DateSelectCallback set through setListener.
 */
package com.quanelin.android.health.utils;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

@SuppressLint("NewApi") 
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener  {
    private DatePickerDialog datePickerDialog;
    private DateSelectCallback listener;
    public Dialog onCreateDialog(Bundle savedInstanceState){
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = new DatePickerDialog(getActivity(),this,year,month,day);
        // The negative button reads the date straight from the picker and passes it to the
        // listener.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "确定", new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi") @Override
			public void onClick(DialogInterface dialog, int which) {
				DatePicker dp = datePickerDialog.getDatePicker();
				int year = dp.getYear();
				int month = dp.getMonth();
				int day = dp.getDayOfMonth();
				// The picker's months start at 0, so month index 0 with day 7 produces "year-1-7",
				// with no zero padding.
				int month1 = month + 1;
				String result = year + "-" + month1 + "-" + day;
				// With no listener set, a chosen date is silently dropped.
				if (listener != null) {
					listener.onDateSelected(result);
				}
			}
		});
        // The positive button only dismisses the dialog and reports nothing.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});
        return datePickerDialog;
    }

    /**
     * Left empty, so a date is reported only through the negative button above.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

    }

	public void setListener(DateSelectCallback datet) {
		listener = datet;
	}


}
