/*
 * Decides whether a date is a holiday. It compares the date's month and day with Easter Sunday,
 * the Monday after it and the Friday before it, all computed for the date's own year, and then
 * with a fixed list of month and day pairs.
 */
package cz.telravia.app.utility;

import java.util.Calendar;
import java.util.Date;

public class Holiday {

//  Easter Sunday of the given year (Gregorian calendar)
    public static Calendar getEasterSundayCalendar(int year) {
        // All steps use integer division. The form x-(x/n)*n is x mod n, so p is year mod 19, dii
        // is b mod 30, and l subtracts j mod 7.
        int p = year-(year/19)*19;
        int c = year/100;
        int q = (c-17)/25;
        int w = c/4;
        int b = c-w-((c-q)/3) + (19*p) + 15;
        int dii = b-(b/30)*30;
        int k = dii / 28;
        int i = dii - k * (1 - (29/(dii+1)) * k * ((21-p)/11));
        int j = (year/4) + year + i + 2 - c + w;
        int l = i - (j - (j/7)*7);
        // m becomes 4 (April) only when l is 4 or more, otherwise 3 (March). For example, l=3
        // gives m=3 and d=31, which is 31 March, while l=10 gives m=4 and d=7, which is 7 April.
        int m = 3 + ((l + 40) / 44);
        int d = l + 28 - (31*(m/4));
        //easter sunday date
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, hence m-1. The time of day stays the current one, which
        // isHoliday ignores because it compares only day and month.
        calendar.set(year, m-1, d);
        return calendar;
    }

    public static boolean isHoliday(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH)+1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        Calendar easter = getEasterSundayCalendar(year);
        if (easter.get(Calendar.DAY_OF_MONTH) == day && easter.get(Calendar.MONTH)+1 == month) {
            return true;
        }
        // Moving +1 and then -3 checks the Monday after Easter Sunday and then the Friday two days
        // before it.
        easter.add(Calendar.DAY_OF_MONTH, +1);
        if (easter.get(Calendar.DAY_OF_MONTH) == day && easter.get(Calendar.MONTH)+1 == month) {
            return true;
        }
        easter.add(Calendar.DAY_OF_MONTH, -3);
        if (easter.get(Calendar.DAY_OF_MONTH) == day && easter.get(Calendar.MONTH)+1 == month) {
            return true;
        }
        if (month==1&&day == 1) {
            return true;
        }
        if (month==5&&day == 1) {
            return true;
        }
        if (month==5&&day == 8) {
            return true;
        }
        if (month==7&&day == 5) {
            return true;
        }
        if (month==7&&day == 6) {
            return true;
        }
        if (month==9&&day == 28) {
            return true;
        }
        if (month==10&&day == 28) {
            return true;
        }
        if (month==11&&day == 17) {
            return true;
        }
        if (month==12&&day == 24) {
            return true;
        }
        if (month==12&&day == 25) {
            return true;
        }
        if (month==12&&day == 26) {
            return true;
        }
        return false;
    }
}
