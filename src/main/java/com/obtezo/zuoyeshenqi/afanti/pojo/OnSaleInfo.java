/*
 * Holds sale data nested in a course: the end time and time left as longs and the sale price as a
 * string, each mapped from an onsale_ key.
 */
package com.obtezo.zuoyeshenqi.afanti.pojo;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class OnSaleInfo implements Serializable {
    @SerializedName("onsale_end_time")
    private long onsaleEndTime;
    @SerializedName("onsale_price")
    private String onsalePrice;
    /**
     * Both longs default to 0 when their keys are missing. The class does no unit conversion or
     * countdown itself.
     */
    @SerializedName("onsale_time_left")
    private long onsaleTimeLeft;

    public long getOnsaleEndTime() {
        return onsaleEndTime;
    }

    public String getOnsalePrice() {
        return onsalePrice;
    }

    public long getOnsaleTimeLeft() {
        return onsaleTimeLeft;
    }

    public void setOnsaleEndTime(long onsaleEndTime) {
        this.onsaleEndTime = onsaleEndTime;
    }

    public void setOnsalePrice(String onsalePrice) {
        this.onsalePrice = onsalePrice;
    }

    public void setOnsaleTimeLeft(long onsaleTimeLeft) {
        this.onsaleTimeLeft = onsaleTimeLeft;
    }
}
