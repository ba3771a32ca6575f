/*
 * Holds one package entry from a course-list response: its name and expiry text, read from
 * package_name and expire_info.
 */
package com.obtezo.zuoyeshenqi.afanti.pojo;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class PackageInfo implements Serializable {
    @SerializedName("package_name")
    private String packageName;
    /**
     * Kept as text; no date is parsed from it.
     */
    @SerializedName("expire_info")
    private String expireInfo;

    public String getExpireInfo() {
        return expireInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setExpireInfo(String expireInfo) {
        this.expireInfo = expireInfo;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
