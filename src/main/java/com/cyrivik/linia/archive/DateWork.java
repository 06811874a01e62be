/*
 * Static helpers that move time between Calendar objects and seven-element arrays ordered year,
 * month, day, hour, minute, second, millisecond. Arrays built for requests carry a one-based
 * month, while arrays written into a calendar must hold a zero-based one, as Frame timestamps do.
 * The copy helpers silence a DateSetOverride during the seven sets, so it broadcasts once at the
 * end.
 */
package com.cyrivik.linia.archive;

import java.util.Calendar;

import org.msgpack.type.ArrayValue;
import org.msgpack.type.Value;

public class DateWork {

    public static int[] getTimeArray(Calendar date) {
        return getTimeArray(date, 7);
    }

    public static int[] getTimeArray(Calendar date, int length) {
        int[] time = new int[length];
        for (int i = 0; i < length; i++) {
            time[i] = date.get(keys[i]);
        }
        // Calendar months start at 0 and the array form starts at 1, so a zero-based 4 becomes 5.
        time[1]++;
        return time;
    }

    public static int[] keys = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
    public static int[] countUnit = {1, 12, 31, 24, 60, 60, 1000};

    public static Calendar initDateInArray(Calendar date, int[] time_stamp) {
        boolean isOverride = date instanceof DateSetOverride;
        if (isOverride) {
            ((DateSetOverride) date).setDispatch(false);
        }
        // time_stamp[1] is set as given, so it must be zero-based, and the array must hold at
        // least seven entries.
        for (int i = 0; i < keys.length; i++) {
            date.set(keys[i], time_stamp[i]);
        }
        if (isOverride) {
            ((DateSetOverride) date).setDispatch(true);
        }
        return date;
    }

    public static void initDateInDate(Calendar date, Calendar time_stamp) {
        boolean isOverride = date instanceof DateSetOverride;
        if (isOverride) {
            ((DateSetOverride) date).setDispatch(false);
        }
        for (int i = 0; i < 7; i++) {
            date.set(keys[i], time_stamp.get(keys[i]));
        }
        if (isOverride) {
            ((DateSetOverride) date).setDispatch(true);
        }
    }

    public static int[] parseArrayMessagePackInt(ArrayValue data) {
        Value[] array = data.getElementArray();
        int[] out = new int[array.length];

        for (int i = 0; i < array.length; i++) {
            out[i] = array[i].asIntegerValue().getInt();
        }
        return out;
    }

    public static int[] getCountDayInMonth(Calendar date) {
        // February follows the Gregorian leap rule: a year divisible by 400 gives 29, and one
        // divisible by 100 but not by 400 gives 28; the result is indexed by zero-based month.
        return new int[]{31, date.get(Calendar.YEAR) % 4 == 0 &&
                (!(date.get(Calendar.YEAR) % 100 == 0) || (date.get(Calendar.YEAR) % 400 == 0)) ? 29 : 28,
                31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    }


    /**
     * Seconds in a 31-day month, a day, an hour, a minute and a second, aligned with keys; the
     * year slot holds -1.
     */
    public static int[] timesUnits = {-1, 31 * 24 * 3600, 24 * 3600, 3600, 60, 1};
}
