package com.example.huihui.widget.time;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.example.huihui.ui.R;

import java.util.Calendar;

/**
 * 时间选择（R.layout.timepicker）：hasTime为"DateAndTime"时选日期和时分，"Date"只选日期，其他只选时分。
 * getTime()按同样的方式给出"yyyy-MM-dd HH:mm"、"yyyy-MM-dd"或"HH:mm"。
 */
public class WheelMain {

	private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	public int screenheight;
	private final String hasTime;
	private final DatePicker datePicker;
	private final TimePicker timePicker;

	public WheelMain(View view, String hasTime) {
		this.hasTime = hasTime;
		datePicker = (DatePicker) view.findViewById(R.id.timepicker_date);
		timePicker = (TimePicker) view.findViewById(R.id.timepicker_time);
		timePicker.setIs24HourView(true);
		boolean date = "DateAndTime".equals(hasTime) || "Date".equals(hasTime);
		datePicker.setVisibility(date ? View.VISIBLE : View.GONE);
		timePicker.setVisibility("Date".equals(hasTime) ? View.GONE : View.VISIBLE);
	}

	/** month从0起，同Calendar.MONTH */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		initDateTimePicker(year, month, day);
		initDateTimePicker(hour, minute);
	}

	public void initDateTimePicker(int year, int month, int day) {
		datePicker.updateDate(year, month, day);
	}

	public void initDateTimePicker(int hour, int minute) {
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
	}

	public String getTime() {
		String time = String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		if ("DateAndTime".equals(hasTime)) {
			return getDate() + " " + time;
		} else if ("Date".equals(hasTime)) {
			return getDate();
		}
		return time;
	}

	/** "yyyy-MM-dd-周X" */
	public String getTimeAndWeek() {
		Calendar c = Calendar.getInstance();
		c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		return getDate() + "-" + WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	private String getDate() {
		return String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1,
				datePicker.getDayOfMonth());
	}
}
