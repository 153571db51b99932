/*
 * Checks DayAxisValueFormatter's two label forms by giving it a chart with a fixed visible x
 * range: 181 gives month and year, and 180 gives the day with its suffix, so the switch lies
 * between them.
 */
package com.lorrilor.fareport.activity;

import com.github.mikephil.charting.charts.BarLineChartBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DayAxisValueFormatterTest {

    private static DayAxisValueFormatter withVisibleRange(final float range) {
        return new DayAxisValueFormatter(new BarLineChartBase<Object>() {
            @Override
            public float getVisibleXRange() {
                return range;
            }
        });
    }

    @Test
    public void wideRangesShowMonthAndYear() {
        DayAxisValueFormatter formatter = withVisibleRange(181);
        // Day 40 is 40 minus January's 31 days, the 9th of February.
        assertEquals("Feb 2016", formatter.getFormattedValue(40));
        assertEquals("Jan 2017", formatter.getFormattedValue(370));
        // 731 is 366 plus 365 days, the last day of the second year.
        assertEquals("Dec 2017", formatter.getFormattedValue(731));
    }

    @Test
    public void narrowRangesShowTheDayWithItsSuffix() {
        DayAxisValueFormatter formatter = withVisibleRange(180);
        assertEquals("9th Feb", formatter.getFormattedValue(40));
        assertEquals("1st Feb", formatter.getFormattedValue(32));
        assertEquals("22nd Jan", formatter.getFormattedValue(22));
        assertEquals("23rd Jan", formatter.getFormattedValue(23));
        // Day 60 is 29 February, so the first year counted is a leap year.
        assertEquals("29th Feb", formatter.getFormattedValue(60));
        assertEquals("31st Dec", formatter.getFormattedValue(731));
        // Day 0 comes before the first day and gets an empty label.
        assertEquals("", formatter.getFormattedValue(0));
    }
}
