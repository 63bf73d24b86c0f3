/*
 * Checks Holiday.isHoliday on days around Easter and on fixed calendar dates, including days next
 * to holidays that must not count.
 */
package cz.telravia.app.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class HolidayTest {

    /**
     * The time is set to 10:00 so the date stays well away from midnight.
     */
    private static Date day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, dayOfMonth, 10, 0, 0);
        return c.getTime();
    }

    @Test
    public void easterFridaySundayAndMondayAreHolidaysButNotSaturday() {
        // Easter Sunday 2024 is March 31, 2025 is April 20
        assertTrue(Holiday.isHoliday(day(2024, 3, 29)));
        assertTrue(Holiday.isHoliday(day(2024, 3, 31)));
        assertTrue(Holiday.isHoliday(day(2024, 4, 1)));
        // Holy Saturday sits between Good Friday and Easter Sunday but is a working day.
        assertFalse(Holiday.isHoliday(day(2024, 3, 30)));
        assertTrue(Holiday.isHoliday(day(2025, 4, 18)));
        assertTrue(Holiday.isHoliday(day(2025, 4, 21)));
        assertFalse(Holiday.isHoliday(day(2025, 4, 1)));
    }

    @Test
    public void fixedDatesAreHolidaysInAnyYear() {
        assertTrue(Holiday.isHoliday(day(2026, 10, 28)));
        assertTrue(Holiday.isHoliday(day(2031, 12, 24)));
        // 27 October is the day before a fixed holiday and must not count.
        assertFalse(Holiday.isHoliday(day(2026, 10, 27)));
    }
}
