/*
 * Converts dates between AD and BS by counting days from one known matching day. toBs turns an AD
 * date into a day offset and walks the month-length table until the offset fits inside a month.
 * convertBsToAd sums month lengths up to the BS date and adds them to the first AD day. toBs keeps
 * its answer in three fields read by the getters, so each conversion overwrites the last.
 */
package com.example.adminschool.converters.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

// Converts between AD (Gregorian) dates and BS (Bikram Sambat) dates, BS 2000 to 2090.
public class DateConverter {

    /**
     * A BS year y uses row MONTH_DAYS[y - FIRST_YEAR].
     */
    private static final int FIRST_YEAR = 2000;

    // Days of the 12 months of each BS year from 2000, one string a year, one digit a month:
    // days - 28. Figures from the data of the npm package nepali-date-converter 3.4.0.
    private static final String[] MONTH_DAYS = {
            "243432221213", "334333212122", "334432212122", "343432221123", "243432221213", // 2000
            "334333212122", "334432212122", "343432221123", "333433122113", "334333212122", // 2005
            "334432212122", "343432221123", "333433122122", "334333212122", "334432212122", // 2010
            "343432221123", "333433122122", "334333212122", "343432212122", "343432221213", // 2015
            "333433212122", "334333212122", "343432221122", "343432221213", "333433212122", // 2020
            "334333212122", "343432221123", "243432221213", "334333212122", "334342212122", // 2025
            "343432221123", "243432221213", "334333212122", "334432212122", "343432221123", // 2030
            "243433122113", "334333212122", "334432212122", "343432221123", "333433122122", // 2035
            "334333212122", "334432212122", "343432221123", "333433122122", "334333212122", // 2040
            "343432212122", "343432221123", "333433212122", "334333212122", "343432221122", // 2045
            "343432221213", "333433212122", "334333212122", "343432221122", "343432221213", // 2050
            "334333212122", "334342212122", "343432221123", "243432221213", "334333212122", // 2055
            "334432212122", "343432221123", "243433121213", "334333212122", "334432212122", // 2060
            "343432221123", "333433122113", "334333212122", "334432212122", "343432221123", // 2065
            "333433122122", "334333212122", "343432212122", "343432221123", "333433212122", // 2070
            "334333212122", "343432221122", "343432221213", "333433212122", "334333212122", // 2075
            "343432221122", "343432221213", "334333212122", "334333212122", "343432221123", // 2080
            "243432221213", "334333212122", "334333221222", "234423221222", "243432221222", // 2085
            "243432221222"  // 2090
    };

    // BS 2000/01/01 is AD 1943-04-14; day numbers are counted in UTC.
    private static final long FIRST_DAY = utcDay(1943, 4, 14);

    private int nepaliYear;
    private int nepaliMonth;
    private int nepaliDate;

    public void setCurrentDate() {
        // Takes today's date in the device's default time zone; Calendar.MONTH counts from 0,
        // hence the + 1.
        Calendar today = Calendar.getInstance();
        toBs(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    public int getNepaliYear() {
        return nepaliYear;
    }

    public int getNepaliMonth() {
        return nepaliMonth;
    }

    public int getNepaliDate() {
        return nepaliDate;
    }

    // adDate is dd-MM-yyyy; answers the BS date as year-month-day, e.g. "2083-9-1".
    public String convertAdToBs(String adDate) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        // Strict parsing rejects impossible dates such as 31-02-2020 with a ParseException instead
        // of rolling them into March.
        format.setLenient(false);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(format.parse(adDate));
        toBs(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        return nepaliYear + "-" + nepaliMonth + "-" + nepaliDate;
    }

    // bsDate is ddMMyyyy; answers the AD day at local midnight.
    public Date convertBsToAd(String bsDate) {
        if (bsDate.length() != 8) {
            throw new IllegalArgumentException("Not a ddMMyyyy date: " + bsDate);
        }
        // Non-digits make parseInt throw NumberFormatException, a subclass of
        // IllegalArgumentException.
        int day = Integer.parseInt(bsDate.substring(0, 2));
        int month = Integer.parseInt(bsDate.substring(2, 4));
        int year = Integer.parseInt(bsDate.substring(4, 8));
        // The year is checked first, so daysInMonth is only reached with a valid table index.
        if (year < FIRST_YEAR || year >= FIRST_YEAR + MONTH_DAYS.length
                || month < 1 || month > 12 || day < 1 || day > daysInMonth(year, month)) {
            throw new IllegalArgumentException("Not a BS date in range: " + bsDate);
        }
        // Offset from BS 2000/01/01: 01012000 gives 0 and so AD 1943-04-14, while 05022000 gives 4
        // plus the length of month 1.
        int days = day - 1;
        for (int y = FIRST_YEAR; y < year; y++) {
            for (int m = 1; m <= 12; m++) {
                days += daysInMonth(y, m);
            }
        }
        for (int m = 1; m < month; m++) {
            days += daysInMonth(year, m);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar is lenient by default, so a day far past April's 30 rolls forward through later
        // months and years. The clear() call above leaves the time at local midnight.
        calendar.set(1943, Calendar.APRIL, 14 + days);
        return calendar.getTime();
    }

    private void toBs(int year, int month, int day) {
        // Both ends are UTC day numbers, so the difference is a whole count of days that no
        // daylight-saving shift can change.
        long days = utcDay(year, month, day) - FIRST_DAY;
        if (days < 0) {
            throw new IllegalArgumentException("Date before BS " + FIRST_YEAR);
        }
        for (int y = FIRST_YEAR; y < FIRST_YEAR + MONTH_DAYS.length; y++) {
            for (int m = 1; m <= 12; m++) {
                int length = daysInMonth(y, m);
                if (days < length) {
                    nepaliYear = y;
                    nepaliMonth = m;
                    // days is now the 0-based day within month m; for example it is 0 for AD
                    // 1943-04-14, which gives 2000-1-1.
                    nepaliDate = (int) days + 1;
                    return;
                }
                days -= length;
            }
        }
        throw new IllegalArgumentException("Date after BS " + (FIRST_YEAR + MONTH_DAYS.length - 1));
    }

    private static int daysInMonth(int year, int month) {
        // Each table digit is a month's length minus 28, so a digit 3 means 31 days; charAt(month
        // - 1) makes month 1-based.
        return 28 + MONTH_DAYS[year - FIRST_YEAR].charAt(month - 1) - '0';
    }

    private static long utcDay(int year, int month, int day) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day);
        // Midnight UTC is an exact multiple of a day in milliseconds, so the division is exact for
        // dates before 1970 too, where the millis are negative.
        return calendar.getTimeInMillis() / (24L * 60 * 60 * 1000);
    }
}
