/*
 * Turns a chart x value, counted in days from the start of 2016, into an axis label. When more
 * than 180 days are visible it shows the month and year, otherwise the day with an English ordinal
 * suffix and the month. determineYear maps the day count to a year through fixed bounds.
 * determineMonth and determineDayOfMonth walk month lengths from getDaysForMonth to split the
 * count into a month and a day.
 */
package com.lorrilor.fareport.activity;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

public class DayAxisValueFormatter extends ValueFormatter {

    private final BarLineChartBase<?> chart;
    private final String[] mMonths = new String[] {
            "Jan", "Feb", "Mar",
            "Apr", "May", "Jun",
            "Jul", "Aug", "Sep",
            "Oct", "Nov", "Dec"
    };

    public DayAxisValueFormatter(BarLineChartBase<?> chart) {
        this.chart = chart;
    }

    @Override
    public String getFormattedValue(float value) {

        int days          = (int) value;

        int year          = determineYear(days);

        int month         = determineMonth(days);
        String monthName  = mMonths[month % mMonths.length];
        String yearName   = String.valueOf(year);

        // 30 * 6 is the 180-day threshold between the month-year format and the day format.
        if (chart.getVisibleXRange() > 30 * 6) {

            return monthName + " " + yearName;
        } else {

            // The month index counts months since January 2016. For value 40 the year is 2016 and
            // the month is 1, so the 31 days of January are subtracted, giving "9th Feb".
            int dayOfMonth = determineDayOfMonth(days, month + 12 * (year - 2016));
            String appendix;

            switch (dayOfMonth) {

                case 1:
                case 21:
                case 31:
                    appendix = "st";
                    break;
                case 2:
                case 22:
                    appendix = "nd";
                    break;
                case 3:
                case 23:
                    appendix = "rd";
                    break;
                default:
                    appendix = "th";
                    break;
            }

            // Value 0 gives day 0 and an empty label; value 1 is "1st Jan".
            return dayOfMonth == 0 ? "" : dayOfMonth + appendix + " " + monthName;
        }
    }

    /**
     *  Returns the number of days for the given month.
     *
     * @param month 0-based month
     * @param year  year the month lies in
     * @return number of days in that month
     */

    private int getDaysForMonth(int month, int year) {

        // month is 0-based

        if (month == 1) {

            boolean is29Feb;

            // Julian leap rule before 1582 and Gregorian after; February 1582 counts as 28 days.
            if (year < 1582)
                is29Feb = (year < 1 ? year + 1 : year) % 4 == 0;
            else if (year > 1582)
                is29Feb = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
            else
                is29Feb = false;

            return is29Feb ? 29 : 28;
        }

        if (month == 3 || month == 5 || month == 8 || month == 10)
            return 30;
        else
            return 31;
    }

    private int determineMonth(int dayOfYear) {
        int month   = -1;
        int days    = 0;

        // Adds whole months until the total reaches the day count. For value 40: January brings
        // the total to 31, then February 2016 (29 days) brings it to 60, so month 1 is returned.
        while (days < dayOfYear) {
            month = month + 1;

            if (month >= 12)
                month = 0;

            int year = determineYear(days);
            days += getDaysForMonth(month, year);
        }

        // For day 0 the loop never runs, and month -1 is clamped to January.
        return Math.max(month, 0);
    }

    private int determineDayOfMonth(int days, int month) {
        int count   = 0;
        int daysForMonths = 0;

        while (count < month) {

            int year = determineYear(daysForMonths);
            daysForMonths += getDaysForMonth(count % 12, year);
            count++;
        }

        return days - daysForMonths;
    }

    private int determineYear(int days) {

        // Every value above 1461 (31 Dec 2019) maps to 2020.
        if (days <= 366)
            return 2016;
        else if (days <= 731)
            return 2017;
        else if (days <= 1096)
            return 2018;
        else if (days <= 1461)
            return 2019;
        else
            return 2020;
    }
}
