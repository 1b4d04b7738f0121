/*
 * Parses the starting date strictly, fills three NumberPickers from it and keeps the day wheel's
 * upper bound matched to the chosen year and month as they change; submit formats the three values
 * back into the same pattern. Cancel writes nothing, and every show builds a new dialog.
 */
package com.zensavia.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zensavia.resources.ResourceIds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择对话框: year, month and day wheels; submit writes the date as yyyy-MM-dd into the
 * TextView.
 */
public class ForexDatePicker {

	private static final String FORMAT = "yyyy-MM-dd";
	private final Context context;

	public ForexDatePicker(Context context) {
		this.context = context;
	}

	/** Opens at {@code date} (yyyy-MM-dd), or at today when it can't be read. */
	public void show(final TextView textView, String date) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.CHINA);
		// Strict parsing refuses a day past the month's end instead of rolling it into the next
		// month, so such text opens at today.
		format.setLenient(false);
		try {
			cal.setTime(format.parse(date));
		} catch (ParseException | NullPointerException e) {
			// today stays
		}
		final Dialog dialog = new Dialog(context);
		dialog.setTitle("选择日期");
		dialog.setContentView(ResourceIds.Layout.picker_date);
		final NumberPicker npYear = (NumberPicker) dialog.findViewById(ResourceIds.Id.year);
		final NumberPicker npMonth = (NumberPicker) dialog.findViewById(ResourceIds.Id.month);
		final NumberPicker npDay = (NumberPicker) dialog.findViewById(ResourceIds.Id.day);
		init(npYear, 1900, 2100, cal.get(Calendar.YEAR));
		// Calendar months run from 0 to 11, so one is added for the wheel and taken off again in
		// fitDays.
		init(npMonth, 1, 12, cal.get(Calendar.MONTH) + 1);
		init(npDay, 1, cal.getActualMaximum(Calendar.DAY_OF_MONTH), cal.get(Calendar.DAY_OF_MONTH));
		NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				Calendar c = Calendar.getInstance();
				c.clear();
				// Day 1 always exists, so the probe date never rolls over; the wheel's own day,
				// such as 31, in a 30-day month would land in the next month.
				c.set(npYear.getValue(), npMonth.getValue() - 1, 1);
				// a shorter month pulls a too-large day down to its last day
				npDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
			}
		};
		npYear.setOnValueChangedListener(fitDays);
		npMonth.setOnValueChangedListener(fitDays);
		dialog.findViewById(ResourceIds.Id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each field is zero-padded, so month 3 and day 7 become "03" and "07", the form
				// the next show parses.
				textView.setText(String.format(Locale.CHINA, "%04d-%02d-%02d",
						npYear.getValue(), npMonth.getValue(), npDay.getValue()));
				dialog.dismiss();
			}
		});
		dialog.findViewById(ResourceIds.Id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private static void init(NumberPicker picker, int min, int max, int value) {
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setWrapSelectorWheel(false);
	}
}
