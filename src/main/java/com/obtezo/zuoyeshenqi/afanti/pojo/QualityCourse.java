package com.obtezo.zuoyeshenqi.afanti.pojo;

import java.io.Serializable;

/**
 * One lesson of the quality-course list, or (type {@link #TYPE_HEADER}) the day header placed
 * before the lessons of a day. Field names are the server's keys.
 */
public class QualityCourse implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int TYPE_HEADER = 1;
    public static final int TYPE_COURSE = 2;

    /** Paging cursor: the id of the last row is sent as last_id for the next page. */
    public String id;
    public int type = TYPE_COURSE;
    /** The day the lesson is on, e.g. "5月12日 周六"; the list groups by it. */
    public String lesson_day_time;
    public String lesson_name;
    /** Time of day, e.g. "19:00-20:00". */
    public String lesson_time;
    public String teacher_name;
    public String teacher_avatar;
    public String status_text;
    /** The lesson page (sign-up, live room or replay). */
    public String target_url;

    public QualityCourse() {
    }

    /** A day header. */
    public QualityCourse(String dayTime) {
        this.type = TYPE_HEADER;
        this.lesson_day_time = dayTime;
    }

    public boolean isHeader() {
        return type == TYPE_HEADER;
    }
}
