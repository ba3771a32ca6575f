package unnamed;

import org.json.JSONObject;

/**
 * One day of the study history: the date (yyyyMMdd) and the seconds studied that day.
 */
public class StudyDayRecord {
    private final String date;
    private final int duration;
    /** True until the history list has animated this day's bar once. */
    public boolean needsAnimation = true;

    public StudyDayRecord(String date, int duration) {
        this.date = date;
        this.duration = duration;
    }

    /** A record of the history reply: {"date":"yyyyMMdd","duration":seconds}. */
    public static StudyDayRecord fromJson(JSONObject json) {
        return new StudyDayRecord(json.optString("date"), json.optInt("duration"));
    }

    /** The day as yyyyMMdd. */
    public String getDate() {
        return date;
    }

    /** Seconds studied. */
    public int getDuration() {
        return duration;
    }

    /** Month of the year, 1..12 (0 if the date is malformed). */
    public int getMonth() {
        return part(4, 6);
    }

    /** Day of the month, 1..31 (0 if the date is malformed). */
    public int getDay() {
        return part(6, 8);
    }

    private int part(int start, int end) {
        try {
            return Integer.parseInt(date.substring(start, end));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
