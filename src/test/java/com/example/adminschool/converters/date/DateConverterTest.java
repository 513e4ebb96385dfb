package com.example.adminschool.converters.date;

import static org.junit.Assert.assertEquals;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.junit.Test;

public class DateConverterTest {

    // AD dd-MM-yyyy and BS year-month-day, checked against the npm package nepali-date-converter.
    private static final String[][] PAIRS = {
            {"14-04-1943", "2000-1-1"},   // first day of the table
            {"13-04-2026", "2082-12-30"}, // year end
            {"14-04-2026", "2083-1-1"},
            {"16-07-2026", "2083-3-32"},  // end of a 32-day month
            {"17-07-2026", "2083-4-1"},
            {"15-12-2026", "2083-8-29"},  // end of a 29-day month
            {"16-12-2026", "2083-9-1"},
            {"29-02-2024", "2080-11-17"}, // AD leap day
            {"13-04-2034", "2090-12-30"}, // last day of the table
    };

    private final DateConverter converter = new DateConverter();

    @Test
    public void convertsAdToBs() throws ParseException {
        for (String[] pair : PAIRS) {
            assertEquals(pair[0], pair[1], converter.convertAdToBs(pair[0]));
        }
    }

    @Test
    public void convertsBsToAdAtLocalMidnight() throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        for (String[] pair : PAIRS) {
            String[] bs = pair[1].split("-");
            String ddMMyyyy = String.format("%02d%02d%s", Integer.parseInt(bs[2]), Integer.parseInt(bs[1]), bs[0]);
            assertEquals(pair[1], format.parse(pair[0]), converter.convertBsToAd(ddMMyyyy));
        }
    }

    @Test(expected = ParseException.class)
    public void rejectsMalformedAdDate() throws ParseException {
        converter.convertAdToBs("2026/12/16");
    }
}
