/*
 * Describes one course as Gson parses it from JSON, with @SerializedName tying fields to server
 * keys such as course_id. Identity rests on courseId alone: equals and hashCode both use it, so
 * two instances with the same id act as one entry in sets and maps. getStatusResource turns the
 * numeric status into a drawable resource id for the view layer. The other members are plain
 * accessors.
 */
package com.obtezo.zuoyeshenqi.afanti.pojo;

import com.obtezo.zuoyeshenqi.afanti.R;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Course implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Possible values of type, read from course_type. Nothing in this class checks that type holds
     * one of them.
     */
    public static final int TYPE_SERIAL = 1;
    public static final int TYPE_SPECIAL = 2;
    @SerializedName("course_type")
    private int type;

    @SerializedName("course_id")
    private String courseId;
    /**
     * Public and also reachable through a getter and setter. Gson fills it from user_tags, unlike
     * tags below, which has no annotation and so reads the key tags.
     */
    @SerializedName("user_tags")
    public String[] teacherTags;
    @SerializedName("teacher_id")
    private int teacherId;
    @SerializedName("teacher_name")
    private String teacherName;
    @SerializedName("teacher_image_url")
    private String teacherImageUrl;
    @SerializedName("course_name")
    private String courseName;
    @SerializedName("course_class_num")
    private int classNum;
    @SerializedName("current_enroll_num")
    private int buyNum;
    @SerializedName("course_brief")
    private String brief;
    @SerializedName("course_list_image_url")
    private String coverUrl;
    @SerializedName("qq_num_key")
    private String key;
    @SerializedName("qq_num")
    private String qqNum;
    @SerializedName("is_package_course")
    private int isPackageCourse;
    /**
     * Values of status. getStatusResource gives distinct icons only to 1 and 3.
     */
    public static final int STATUS_PRE_START = 0;
    public static final int STATUS_ON_GOINT_COULD_JOIN = 1;
    public static final int STATUS_ONGOING_NO_CLASS = 2;
    public static final int STATUS_OVER = 3;
    @SerializedName("course_status")
    //状态：0 -- 未开始，1 -- 进行中可以加群上课，2 -- 进行中暂不可进群，3 -- 已结束
    private int status;
    @SerializedName("is_onsale")
    private int isOnsale;
    /**
     * Parsed into a nested OnSaleInfo. Left null when onsale_info is absent from the JSON.
     */
    @SerializedName("onsale_info")
    private OnSaleInfo onsaleInfo;
    /**
     * These three fields have no annotation, so Gson matches them to JSON keys of the same name.
     * price is kept as a string, not a number.
     */
    private String[] tags;
    private String price;
    private String subject;

    /**
     * Compares only courseId, so instances with the same id are equal even if price, status or
     * other fields differ. A null argument or one that is not a Course gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o instanceof Course) {
            return this.getCourseId().equals(((Course) o).getCourseId());
        }

        return false;
    }

    /**
     * Hashes courseId, so equal ids give equal hashes, which keeps hashCode consistent with
     * equals. A null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return courseId == null ? 0 : courseId.hashCode();
    }

    public String getBrief() {
        return brief;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public int getClassNum() {
        return classNum;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getIsOnsale() {
        return isOnsale;
    }

    public int getIsPackageCourse() {
        return isPackageCourse;
    }

    public String getKey() {
        return key;
    }

    public OnSaleInfo getOnsaleInfo() {
        return onsaleInfo;
    }

    public String getPrice() {
        return price;
    }

    public String getQqNum() {
        return qqNum;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Example: status 1 gives wb_live_tip, 3 gives wb_live_tip2, and 0, 2 or any out-of-range
     * value falls to the default ic_time_dark.
     */
    public int getStatusResource() {
        switch (status) {
            case STATUS_ON_GOINT_COULD_JOIN:
                return R.drawable.wb_live_tip;
            case STATUS_OVER:
                return R.drawable.wb_live_tip2;
            default:
                return R.drawable.ic_time_dark;
        }
    }

    public String getSubject() {
        return subject;
    }

    public String[] getTags() {
        return tags;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public String getTeacherImageUrl() {
        return teacherImageUrl;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String[] getTeacherTags() {
        return teacherTags;
    }

    public int getType() {
        return type;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setClassNum(int classNum) {
        this.classNum = classNum;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setIsOnsale(int isOnsale) {
        this.isOnsale = isOnsale;
    }

    public void setIsPackageCourse(int isPackageCourse) {
        this.isPackageCourse = isPackageCourse;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOnsaleInfo(OnSaleInfo onsaleInfo) {
        this.onsaleInfo = onsaleInfo;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setQqNum(String qqNum) {
        this.qqNum = qqNum;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public void setTeacherImageUrl(String teacherImageUrl) {
        this.teacherImageUrl = teacherImageUrl;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setTeacherTags(String[] teacherTags) {
        this.teacherTags = teacherTags;
    }

    public void setType(int type) {
        this.type = type;
    }
}
