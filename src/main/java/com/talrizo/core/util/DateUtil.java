/*
 * Date and time helpers built on shared SimpleDateFormat instances for day, month and year text,
 * plus local day-start arithmetic, day and week counters measured from COUNT_OFFSET, and duration
 * text. The methods that use the shared formats are synchronized on the class because
 * SimpleDateFormat keeps internal state while parsing and formatting. Direct use of the public
 * format fields does not take that lock.
 */
package com.talrizo.core.util;

import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	
	/**
	 * Shared instances; use them through the synchronized methods below.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
	public static final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
	public static final SimpleDateFormat compactFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Truncates to a whole second, then zeroes hours, minutes and seconds in the default time
	 * zone, giving local midnight.
	 */
	public static final long getDayStartMillis(long millis) {
		Date date = new Date();
		date.setTime((millis/1000)*1000);
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		return date.getTime();
	}
	
	/**
	 * Calendar.add on DATE keeps the local time of day across daylight-saving changes instead of
	 * adding fixed 24-hour spans.
	 */
	public static final long addDays(long millis, int diff) {
		if(diff==0) return millis;
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		c.add(Calendar.DATE, diff);
		return c.getTimeInMillis();
	}
	public static final long getDayStart(Date date) {
		Date d1 = new Date();
		d1.setTime((date.getTime()/1000)*1000);
		d1.setHours(0);
		d1.setMinutes(0);
		d1.setSeconds(0);
		return d1.getTime();
	}
	
	public static final CharSequence formatPatternMillis(CharSequence formatter, long millis) {
		return DateFormat.format(formatter, millis);
	}
	public static final CharSequence formatPatternDate(CharSequence formatter, final Date date) {
		// A null date formats as epoch millisecond 0 instead of failing.
		if(date == null) return formatPatternMillis(formatter, 0);
		return DateFormat.format(formatter, date);
	}
	
	public synchronized static final Date parseDate(String s) {
		try {
			// Null input or unparsable text gives null.
			return dateFormat.parse(s);
		} catch (Exception e) {
			return null;
		}
	}
	public static final boolean isSameDayMillis(long millis1, long millis2) {
		// Compares fixed 24-hour indices counted from COUNT_OFFSET, not local calendar days;
		// division truncates toward zero, so times within a day on either side of the offset both
		// get index 0.
		return (millis1-COUNT_OFFSET)/DAY_MILLISECONDS == (millis2-COUNT_OFFSET)/DAY_MILLISECONDS;
	}
	public static final boolean isSameDay(Date d1, Date d2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(d1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(d2);
		// Fields are read in the default time zone.
		return (cal1.get(Calendar.YEAR)==cal2.get(Calendar.YEAR)) && (cal1.get(Calendar.MONTH)==cal2.get(Calendar.MONTH)) && (cal1.get(Calendar.DAY_OF_MONTH)==cal2.get(Calendar.DAY_OF_MONTH));
	}
	
	public synchronized static final String formatDayMillis(long millis) {
		return dateFormat.format(Long.valueOf(millis));
	}
	public synchronized static final String formatDay(Date date) {
		if(date == null) return null;
		return dateFormat.format(date);
	}

	private static final long DAY_MILLISECONDS = 24 * 60 * 60 * 1000L;
	private static final long WEEK_MILLISECONDS = DAY_MILLISECONDS * 7;
	
	/**
	 * Origin shared by the day and week counters.
	 */
	public static final long COUNT_OFFSET = 1433001600000L;
	
	public static final Date weekToDate(final String week) {
		// Week n maps to COUNT_OFFSET plus n times seven days; non-numeric text throws
		// NumberFormatException.
		final long w = Integer.valueOf(week).longValue();
		long time = w * WEEK_MILLISECONDS + COUNT_OFFSET;
		return new Date(time);
	}
	
	public static final String getWeekNumber(long millis) {
		// Inverse of weekToDate; truncation toward zero also makes the week just before the offset
		// "0".
		return String.valueOf((millis - COUNT_OFFSET)/WEEK_MILLISECONDS);
	}
	public static final String getWeekNumberOf(Date date) {
		if(date == null) return null;
		return getWeekNumber(date.getTime()); 
	}
	
	public synchronized static final Date parseMonth(final String s) {
		try {
			return monthFormat.parse(s);
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static final String formatMonthMillis(long millis) {
		return monthFormat.format(Long.valueOf(millis));
	}
	public synchronized static final String formatMonth(Date date) {
		if(date==null) return null;
		return monthFormat.format(date);
	}
	

	public synchronized static final Date parseYear(final String s) {
		try {
			return yearFormat.parse(s);
		} catch (Exception e) {
			return null;
		}
	}
	
	public synchronized static final String formatYearMillis(long millis) {
		return yearFormat.format(Long.valueOf(millis));
	}
	public synchronized static final String formatYear(Date date) {
		if(date == null) return null;
		return yearFormat.format(date);
	}
	/**
	 * 3,723,000 ms gives "01:02:03"; hours are not wrapped at 24.
	 */
	public static final String formatClockDuration(long millis) {
		long hours = millis / (1000L * 3600);
		long mins = (millis%(1000L*3600))/(60 * 1000L);
		long secs = (millis%(1000L*60))/1000;
		
		return new StringBuffer()
			.append(String.format("%02d",hours))
			.append(":")
		    .append(String.format("%02d",mins))
		    .append(":")
		    .append(String.format("%02d",secs))
		    .toString();
	}

	public static final boolean isToday(Date d) {
		if(d==null) return false;
		return DateUtils.isToday(d.getTime());
	}

	public static final String formatChineseDuration(long millis) {
		if(millis < 1*60*1000L) {
			return "小于1分钟";
		}
		
		// 超过30秒按1分钟进位
		if((millis%(60*1000L))>30*1000L) {
			millis += 60*1000L;
		}
		// Example: 150,000 ms stays "2分钟", while 151,000 ms rounds up and gives "3分钟".
		long days = millis/(24L*3600*1000L);
		long hours = (millis%(24L*3600*1000))/(3600*1000L);
		long mins = (millis%(3600*1000L))/(60 * 1000L);
		long secs = (millis%(60*1000L))/1000;
		
		StringBuffer buffer = new StringBuffer();
		if(days>0) {
			buffer.append(days+"天");
		}
		// Hours are shown whenever days are, even when zero, while zero minutes are omitted, so
		// exactly one day gives "1天0小时".
		if(hours>0||buffer.length()>0) {
			buffer.append(hours+"小时");
		}
		if(mins>0) {
			buffer.append(mins+"分钟");
		}
		return buffer.toString();
	}

	// Day, week and month keys of stored records, and the other names callers use.

	public static final long dayStart(Date date) {
		// Named alias for the Date form of getDayStart.
		return getDayStart(date);
	}
	public static final long dayStart(long millis) {
		return getDayStartMillis(millis);
	}

	public static final String formatDuration(long millis) {
		return formatClockDuration(millis);
	}
}
