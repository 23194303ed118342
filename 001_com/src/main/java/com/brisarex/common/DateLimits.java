/*
 * Clamps a date so it never exceeds the last second of year 9999, passing null through unchanged.
 */
package com.brisarex.common;

import java.util.Calendar;
import java.util.Date;

public class DateLimits {

    /**
     * Oreze datum na maximalnu hodnotu 31.12.9999 23:59:59.
     */
    public static Date capToMaxDate(Date date) {
        if (date == null) {
            return null;
        }

        Calendar maxCapDate = Calendar.getInstance();
        // Month 11 is December because months are zero-based; set leaves the milliseconds of the
        // current time, so the cap can differ by up to a second between calls.
        maxCapDate.set(9999, 11, 31, 23, 59, 59);

        if (date.after(maxCapDate.getTime())) {
            return maxCapDate.getTime();
        } else {
            return date;
        }
    }

}
