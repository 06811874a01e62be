/*
 * Static helpers that move date fields between Calendar objects and int arrays ordered year,
 * month, day, hour, minute, second, millisecond, the order held in keys, and that unpack
 * MessagePack integer arrays into such arrays. getTimeArray returns a 1-based month, while
 * initDateInArray writes array values into the Calendar unchanged, so callers convert the month
 * themselves.
 */
package com.cyrivik.linia.archiev;

import java.util.Calendar;

import org.msgpack.type.ArrayValue;
import org.msgpack.type.Value;

public class DateWork {
	public static int[] timesUnits = new int[]{-1, 31*3600*24, 86400, 3600, 60, 1};
	public static int[] keys = new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE,
			Calendar.SECOND, Calendar.MILLISECOND};
	public static int[] countUnit = new int[]{1, 12, 31, 24, 60, 60, 1000};
	
	
	/**
	 * step is how many leading fields to copy and must be 2 to 7; with 6 the result holds year,
	 * 1-based month, day, hour, minute and second.
	 */
	public static int[] getTimeArray(Calendar cal, int step) {
		int res[] = new int[step];
		for (int i = 0; i < step; i++) res[i] = cal.get(keys[i]); 
		
		res[1]++; //month is 0-based in Calendar
		return res;
	}
	
	/**
	 * array needs at least seven entries, because every field in keys is set; a shorter one throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Calendar initDateInArray(Calendar cal, int[] array) {
		for (int i = 0; i < keys.length; i++) {
			cal.set(keys[i], array[i]);
		}
		return cal;
	}
	
	public static void initDateInDate(Calendar destination, Calendar source) {
		for (int i = 0; i < 7; i++) {
			destination.set(keys[i], source.get(keys[i]));
		}
	}
	
	public static int[] parseArrayMessagePackInt(ArrayValue arr) {
		Value[] arr2 = arr.getElementArray();
		int[] dates = new int[arr2.length];
		for (int i = 0; i < arr2.length; i++) {
			dates[i] = arr2[i].asIntegerValue().getInt();
		}
		return dates;
	}
	
	public static int[] getCountDayInMonth(Calendar cal) {
		
		int year = cal.get(Calendar.YEAR);
	    int februaryLength;
	    // leap year check
	    if (((year % 4) == 0) && ((year % 100) != 0) || ((year % 400) == 0))
	        februaryLength = 29;
	    else
	        februaryLength = 28;
	    
	    int days[] = new int[12];
	    for (int i = 0; i < 12; i++) days[i] = 31;
	    days[1] = februaryLength;
	    days[3] = 30;
	    days[5] = 30;
	    days[8] = 30;
	    days[10] = 30;
		
	    return days;
	}
}
