/*
 * Carries the detail of a single course as the server returns it. Most fields use the server's
 * snake_case key as the Java name, so Gson maps them without annotations. Only op_couponid,
 * qq_num_key and qq_num are renamed through @SerializedName. Accessors follow the field names, so
 * getCourse_id reads course_id. The int fields default to 0 when a key is missing, and the strings
 * stay null.
 */
package com.obtezo.zuoyeshenqi.afanti.pojo;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class CourseDesc implements Serializable {
    private static final long serialVersionUID = 1L;
    private String course_id;
    private int course_type;
    private String course_detail_front_image_url;
    private String textbook_version;
    private String grade;
    private int current_enroll_num;
    private String region;
    private String course_intro;
    /**
     * Read from the same course_status key that Course parses into status. No values are
     * interpreted in this class.
     */
    private int course_status;
    private String course_brief;
    private String course_time_duration;
    private int course_class_num;
    private String course_name;
    /**
     * Renamed to camelCase, so its accessors are getOpCouponid and setOpCouponid rather than the
     * underscore form used elsewhere here.
     */
    @SerializedName("op_couponid")
    private String opCouponid;
    /**
     * Parsed from the same keys that Course reads into its key and qqNum fields.
     */
    @SerializedName("qq_num_key")
    private String key;
    @SerializedName("qq_num")
    private String qqNum;
    /**
     * Kept as a string, so nothing is rounded on parse. Callers must convert it before doing any
     * arithmetic.
     */
    private String price;

    /**
     * Int flag read from is_buy, 0 when the key is absent. No boolean helper exists, so callers
     * compare the number themselves.
     */
    private int is_buy;

    public String getCourse_brief() {
        return course_brief;
    }

    public int getCourse_class_num() {
        return course_class_num;
    }

    public String getCourse_detail_front_image_url() {
        return course_detail_front_image_url;
    }

    public String getCourse_id() {
        return course_id;
    }

    public String getCourse_intro() {
        return course_intro;
    }

    public String getCourse_name() {
        return course_name;
    }

    public int getCourse_status() {
        return course_status;
    }

    public String getCourse_time_duration() {
        return course_time_duration;
    }

    public int getCourse_type() {
        return course_type;
    }

    public int getCurrent_enroll_num() {
        return current_enroll_num;
    }

    public String getGrade() {
        return grade;
    }

    public int getIs_buy() {
        return is_buy;
    }

    public String getKey() {
        return key;
    }

    public String getOpCouponid() {
        return opCouponid;
    }

    public String getPrice() {
        return price;
    }

    public String getQqNum() {
        return qqNum;
    }

    public String getRegion() {
        return region;
    }

    public String getTextbook_version() {
        return textbook_version;
    }

    public void setCourse_brief(String course_brief) {
        this.course_brief = course_brief;
    }

    public void setCourse_class_num(int course_class_num) {
        this.course_class_num = course_class_num;
    }

    public void setCourse_detail_front_image_url(String course_detail_front_image_url) {
        this.course_detail_front_image_url = course_detail_front_image_url;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public void setCourse_intro(String course_intro) {
        this.course_intro = course_intro;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public void setCourse_status(int course_status) {
        this.course_status = course_status;
    }

    public void setCourse_time_duration(String course_time_duration) {
        this.course_time_duration = course_time_duration;
    }

    public void setCourse_type(int course_type) {
        this.course_type = course_type;
    }

    public void setCurrent_enroll_num(int current_enroll_num) {
        this.current_enroll_num = current_enroll_num;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setIs_buy(int is_buy) {
        this.is_buy = is_buy;
    }

    public void setKey(String key){
        this.key = key;
    }

    public void setOpCouponid(String opCouponid) {
        this.opCouponid = opCouponid;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setQqNum(String qqNum) {
        this.qqNum = qqNum;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setTextbook_version(String textbook_version) {
        this.textbook_version = textbook_version;
    }
}
