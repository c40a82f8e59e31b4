package com.ralrotia.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The birthday field of the personal details: a date dialog that writes yyyy-MM-dd, and the
 * birthday saved after a successful change.
 */
public class ViewMaker {

	private static final String BIRTHDAY = "birthday";

	/**
	 * Starts at the field's date; when the field is empty, at the saved birthday; when neither
	 * reads as a date, at today.
	 */
	public static void showDateSetDialog(Activity activity, final EditText editText) {
		// SimpleDateFormat is lenient by default: "2020-13-01" parses as the first of January 2021
		// rather than failing.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String text = editText.getText().toString().trim();
		if ("".equals(text)) {
			text = Util.get(activity, BIRTHDAY);
		}
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(text));
		} catch (Exception e) {
			// 无法识别的日期从今天开始
		}
		DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar date = Calendar.getInstance();
				// clear() zeroes the time fields, so only the picked date is formatted.
				date.clear();
				// monthOfYear is 0-based, as Calendar.set expects.
				date.set(year, monthOfYear, dayOfMonth);
				editText.setText(format.format(date.getTime()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	public static void inputBrithday(Context context, String birthday) {
		// Saved under the key the date dialog falls back to when its field is empty.
		Util.set(context, BIRTHDAY, birthday);
	}
}
