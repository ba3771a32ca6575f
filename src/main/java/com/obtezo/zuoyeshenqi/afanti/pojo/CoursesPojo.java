/*
 * Wraps a course-list response. Gson fills courses, banners and subjects from keys of the same
 * name, and unionCourses from union_courses through an annotation. Each list is null when its key
 * is missing, so callers need a null check before iterating.
 */
package com.obtezo.zuoyeshenqi.afanti.pojo;

import com.obtezo.zuoyeshenqi.afanti.basicclass.Banner;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class CoursesPojo implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<Course> courses;
    /**
     * The annotation repeats the field name, so it does not change how Gson maps this field.
     */
    @SerializedName("packages")
    private List<PackageInfo> packages;
    private List<Banner> banners;
    @SerializedName("union_courses")
    private List<UnionCoursePojo> unionCourses;
    private List<String> subjects;

    public List<Banner> getBanners() {
        return banners;
    }

    public List<Course> getCourses() {
        return courses;
    }

    public List<PackageInfo> getPackages() {
        return packages;
    }

    public List<String> getSubjects() {
        return subjects;
    }

    public List<UnionCoursePojo> getUnionCourses() {
        return unionCourses;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    public void setCourses(List<Course> courses) {
        this.courses = courses;
    }

    public void setPackages(List<PackageInfo> packages) {
        this.packages = packages;
    }

    public void setSubjects(List<String> subjects) {
        this.subjects = subjects;
    }

    public void setUnionCourses(List<UnionCoursePojo> unionCourses) {
        this.unionCourses = unionCourses;
    }
}
