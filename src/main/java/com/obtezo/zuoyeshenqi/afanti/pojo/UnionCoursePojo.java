/*
 * Holds one union course entry: an id, a title, an image URL and a target URL, mapped by Gson
 * mostly from snake_case keys.
 */
package com.obtezo.zuoyeshenqi.afanti.pojo;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class UnionCoursePojo implements Serializable {
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("target_url")
    private String targetUrl;
    /**
     * Has no annotation and so reads the key title. The other three fields map from image_url,
     * target_url and union_course_id.
     */
    private String title;
    /**
     * The id stays a string, as courseId does in Course, so callers compare ids as text.
     */
    @SerializedName("union_course_id")
    private String unionCourseId;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUnionCourseId() {
        return unionCourseId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnionCourseId(String unionCourseId) {
        this.unionCourseId = unionCourseId;
    }
}
