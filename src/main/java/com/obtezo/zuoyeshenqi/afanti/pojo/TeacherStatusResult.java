/*
 * Wraps a list of TeacherStatus entries read from the user_status key. The field is named lists,
 * not after that key, and it is null when the key is absent.
 */
package com.obtezo.zuoyeshenqi.afanti.pojo;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class TeacherStatusResult implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("user_status")
    private List<TeacherStatus> lists;

    public List<TeacherStatus> getLists() {
        return lists;
    }

    public void setLists(List<TeacherStatus> lists) {
        this.lists = lists;
    }
}
