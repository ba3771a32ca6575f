/*
 * Holds a title, content and a list of items parsed from msg_list, all as public fields with no
 * accessors.
 */
package com.obtezo.zuoyeshenqi.afanti.pojo;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class InformOnlinePrepare implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("msg_list")
    public List<InformOnlinePrepareItem> msgList;
    public String content;
    public String title;
}
