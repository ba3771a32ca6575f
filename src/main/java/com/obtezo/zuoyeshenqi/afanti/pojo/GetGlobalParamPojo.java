/*
 * Holds global settings read from the server. Most are int flags, with a few strings and URLs;
 * rechargeUrl and appointmentUrl are renamed from snake_case keys.
 */
package com.obtezo.zuoyeshenqi.afanti.pojo;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class GetGlobalParamPojo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String button_text;
    public int show_crop_picture;
    public int show_online_remind;
    public int need_confirm;
    public int show_aft_ma;

    @SerializedName("recharge_url")
    public String rechargeUrl;
    @SerializedName("appointment_url")
    public String appointmentUrl;
    public String package_grades;
    public int has_whiteboard_package;
    public int show_whiteboard;

    public int assign_mode;
    public int is_show_question_entry = 1; // 1 显示 0不显示
    /**
     * This field and is_show_question_entry start at 1. Gson builds the object through the
     * implicit no-arg constructor, so an absent key leaves them at 1, while the other ints default
     * to 0.
     */
    public int live_show_course_tag = 1;
    public int has_quality_course;
}
