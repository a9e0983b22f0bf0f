/*
 * Holds one trading day as three ints with setters. A yyyyMMdd date sorts in calendar order as a
 * plain int, because larger units occupy the higher digits.
 */
package elnenia.com.fxmobile.chart.converter;

/**
 * One trading day: date (yyyyMMdd) and start/end time (HHmmss).
 */
public class DealingDayRecord {

    private int date;
    private int startTime;
    private int endTime;

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
}
