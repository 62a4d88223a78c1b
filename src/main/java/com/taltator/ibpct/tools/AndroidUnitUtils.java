package com.taltator.ibpct.tools;

import android.content.Context;

import java.util.Calendar;

/**
 * Unit conversions and date checks shared by the pages.
 */
public class AndroidUnitUtils {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * True when both times fall on the same calendar day in the default time zone.
     */
    public static boolean isSameDay(long ms1, long ms2) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(ms1);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(ms2);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}
