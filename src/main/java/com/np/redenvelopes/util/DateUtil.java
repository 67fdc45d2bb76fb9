/*
 * Converts between millisecond timestamps and pattern-formatted text, and builds human-readable
 * durations. fromTheCurrentTime gives relative text such as "N minutes ago", using localized unit
 * words loaded once from resources, and falls back to a date. The other helpers turn a second
 * count or the distance to a timestamp into clock-style text.
 */
package com.np.redenvelopes.util;

import com.np.redenvelopes.R;
import com.np.redenvelopes.interf.NApplication;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * These are read once when the class loads, so NApplication.context must be set before DateUtil is
	 * first used.
	 */
	private static String seconds = NApplication.context.getResources().getString(R.string.seconds);
	private static String minutes = NApplication.context.getResources().getString(R.string.minutes);
	private static String hours = NApplication.context.getResources().getString(R.string.hours);
	private static String before = NApplication.context.getResources().getString(R.string.before);

	/**
	 * Milliseconds since the epoch; every other method measures against this.
	 */
	public static long getCurrentTime(){
		return System.currentTimeMillis();
	}
	
	public static String getCurrentTime(String pattern){
		return timestamp2PatternTime(getCurrentTime(), pattern);
	}
	
	/**
	 * A new SimpleDateFormat is built on each call, using the default locale and time zone.
	 */
	public static String timestamp2PatternTime(long timestamp, String pattern){
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		Date date = new Date(timestamp);
		return sdf.format(date);
	}
	
	/**
	 * Throws ParseException when the text does not match the pattern.
	 */
	public static long patternTime2Timestamp(String time, String pattern) throws ParseException{
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		Date date = sdf.parse(time);
		return date.getTime();
	}
	
	/**
	 * Each step divides and checks the next unit. Example: 5400000 ms ago gives 5400 s, then 90
	 * min, then 1 h, which is under 24, so the result is "1" + hours + before. At 24 h or more it
	 * shows a date instead.
	 */
	public static String fromTheCurrentTime(long timestamp){
		long differ = getCurrentTime() - timestamp;
		differ /= 1000;
		if (differ < 60)
			return String.valueOf(differ) + seconds + before;
		differ /= 60;
		if (differ < 60)
			return String.valueOf(differ) + minutes + before;
		differ /= 60;
		if (differ < 24)
			return String.valueOf(differ) + hours + before;
		// Years are compared as formatted strings: same year gives "MM-dd", otherwise
		// "yyyy-MM-dd".
		String pattern = timestamp2PatternTime(timestamp, "yyyy");
		String currentPattern = getCurrentTime("yyyy");
		if (pattern.equals(currentPattern))
			return timestamp2PatternTime(timestamp, "MM-dd");
		return timestamp2PatternTime(timestamp, "yyyy-MM-dd");
	}
	
	/**
	 * Returns null when the text cannot be parsed with the pattern.
	 */
	public static String fromTheCurrentTime(String time, String pattern){
		try {
			return fromTheCurrentTime(patternTime2Timestamp(time, pattern));
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	//秒转时分秒
	public static String seconds2Hours(int seconds){
		StringBuffer sb = new StringBuffer();
		int h = seconds / 3600;  //小时
		if (h > 0)
			sb.append(h + ":");
		int m = seconds % 3600 / 60;  //分钟
		if (m < 10)
			sb.append("0" + m + ":");
		else
			sb.append(m + ":");
		int s = seconds % 60;  //秒
		if (s < 10)
			sb.append("0" + s);
		else
			sb.append(s);
		return sb.toString();
	}
	
	//距离目标时间
	public static String distanceTargetTime(long timestamp){
		// The sign is ignored, so past and future times format the same. Example: 125500 ms gives
		// minute 2 and second 5, shown as "02 : 05". Minutes are not capped at 59.
		long current = getCurrentTime();  //当前时间
		long differ = Math.abs(current - timestamp);
		long minute = differ / 60000;  //分钟
		long second = (differ - minute * 60 * 1000) / 1000;  //秒
		NumberFormat format=NumberFormat.getInstance();
		format.setMinimumIntegerDigits(2);
		return format.format(minute) + " : " + format.format(second);
	}
}
