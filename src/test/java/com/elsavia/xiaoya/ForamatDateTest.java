/*
 * Tests for ForamatDate's list times and relative times, with input strings in the yyyy-MM-dd
 * HH:mm:ss form. Same-day inputs use today's date so that the hour form is chosen. ago() shifts
 * the current time by one calendar field and then formats it, so its results depend on the clock
 * when the test runs.
 */
package com.elsavia.xiaoya;

import com.elsavia.xiaoya.util.ForamatDate;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;

public class ForamatDateTest extends AppTestBase {

    private static final SimpleDateFormat FULL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** List times: today's as the hour, earlier ones as the date, both moved to the city's time. */
    @Test
    public void listTimesFollowTheCityOffset() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The second argument is a city id. The expected hours show cities 12 and 15 adding three
        // hours, city 18 adding five, and cities 16 and 19 adding none.
        assertEquals("13:05", ForamatDate.text(today + " 10:05:00", 12));
        assertEquals("13:05", ForamatDate.text(today + " 10:05:00", 15));
        assertEquals("10:05", ForamatDate.text(today + " 10:05:00", 16));
        assertEquals("15:05", ForamatDate.text(today + " 10:05:00", 18));
        assertEquals("10:05", ForamatDate.text(today + " 10:05:00", 19));
        // For city 13, the offset moves 22:30 past midnight, so the date shown is the next day.
        assertEquals("06-02", ForamatDate.text("2024-06-01 22:30:00", 13));
        assertEquals("06-01", ForamatDate.text("2024-06-01 22:30:00", 19));
        assertEquals("", ForamatDate.text("", 12));
        assertEquals("06-01 22:30", ForamatDate.getShort("2024-06-01 22:30:00"));
    }

    /** Business update times: how long ago, from seconds to years. */
    @Test
    public void agoTexts() {
        // Twenty seconds ago still reads as the just-now text. Larger gaps are shown in whole
        // units, for example 5 minutes 10 seconds gives 5 minutes.
        assertEquals("刚刚", ago(Calendar.SECOND, -20));
        assertEquals("5分钟前", ago(Calendar.SECOND, -5 * 60 - 10));
        assertEquals("3小时前", ago(Calendar.MINUTE, -3 * 60 - 1));
        assertEquals("2天前", ago(Calendar.HOUR, -2 * 24 - 1));
        assertEquals("3月前", ago(Calendar.MONTH, -3));
        assertEquals("2年前", ago(Calendar.YEAR, -2));
        assertEquals("", ForamatDate.toString(""));
    }

    /**
     * The shifted time is formatted with FULL, the same pattern that toString reads.
     */
    private static String ago(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, amount);
        return ForamatDate.toString(FULL.format(c.getTime()));
    }
}
