package com.obtezo.zuoyeshenqi.afanti.pojo;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * Live tutoring state of one teacher, as polled for the teacher list.
 */
public class TeacherStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("user_id")
    private int userId;

    /** Same meaning as Teacher.getStatus(): 1 free, 2 busy, other values offline. */
    @SerializedName("wb_status")
    private int wbStatus;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getWbStatus() {
        return wbStatus;
    }

    public void setWbStatus(int wbStatus) {
        this.wbStatus = wbStatus;
    }
}
