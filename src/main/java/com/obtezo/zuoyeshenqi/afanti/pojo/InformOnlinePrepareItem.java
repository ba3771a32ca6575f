/*
 * Holds one message with its id and a minute count, plus a public isChecked flag.
 */
package com.obtezo.zuoyeshenqi.afanti.pojo;

import java.io.Serializable;

public class InformOnlinePrepareItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String msg;
    private String id;
    private int minute;

    /**
     * Public with no accessor, so callers toggle it directly. It starts as false.
     */
    public boolean isChecked;

    public String getId() {
        return id;
    }

    public int getMinute() {
        return minute;
    }

    public String getMsg() {
        return msg;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
