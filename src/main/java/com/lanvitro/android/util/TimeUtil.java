package com.lanvitro.android.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtil {

	/**
	 * Epoch time is the same in every time zone, so the UTC calendar does not change the value.
	 * Integer division truncates, for example 1700000000999 ms gives 1700000000 s.
	 */
	public static long getCurrentUTCUnixTime() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		return c.getTimeInMillis()/1000;
	}
	
	/**
	 * Formats a time as a date using the phone settings.
	 * @param context
	 * @param time - timestamp in milliseconds
	 * @return Returns a string containing a formatted date.
	 */
	public static String formatUnixTimeAsDate(Context context, final long time) {
		return DateFormat.getDateFormat(context).format(time);
	}
	
	/**
	 * Formats a time as a time of day using the phone settings.
	 * @param context
	 * @param time - timestamp in milliseconds
	 * @return Returns a string containing a formatted time.
	 */
	public static String formatUnixTimeAsTime(Context context, final long time) {
		return DateFormat.getTimeFormat(context).format(time);
	}
	
	/**
	 * Formats a time as a date and time using the phone settings.
	 * @param context
	 * @param time - timestamp in milliseconds
	 * @return Returns a string containing a formatted date and time.
	 */
	public static String formatUnixTimeAsDateTime(Context context, final long time) {
		return new StringBuilder()
			.append(DateFormat.getDateFormat(context).format(time))
			.append(" ")
			.append(DateFormat.getTimeFormat(context).format(time))
			.toString();
	}
}
