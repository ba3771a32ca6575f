package com.obtezo.zuoyeshenqi.afanti.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * The data part of a quality-course page.
 */
public class QualityCourseListResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<QualityCourse> lesson_order_list;
}
