/*
 * Base skin entity: resource name, package name, version and local APK file, plus Android
 * Resources attached after loading. Gson maps the first three by their snake_case keys. The fields
 * are protected so that subclasses such as NetworkSkin fill them directly.
 */
package com.obtezo.zuoyeshenqi.afanti.skin.entity;

import android.content.res.Resources;

import java.io.File;
import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * The entity for skin
 */
public class Skin implements Serializable {
    private static final long serialVersionUID = 5084515490812968076L;
    protected Resources resources;
    @SerializedName("package_name")
    protected String packageName;
    @SerializedName("res_name")
    protected String skinName;
    @SerializedName("skin_version")
    protected int version;
    /**
     * This has no SerializedName, so Gson uses the Java field name.
     */
    protected File apkFile;

    public Skin() {
    }

    /**
     * Builds a skin from known values; resources stays null until setResources is called.
     */
    public Skin(String skinName, String packageName, File apkFile, int version) {
        this.skinName = skinName;
        this.packageName = packageName;
        this.apkFile = apkFile;
        this.version = version;
    }

    public File getApkFile() {
        return apkFile;
    }

    public String getPackageName() {
        return packageName;
    }

    public Resources getResources() {
        return resources;
    }

    public String getSkinName() {
        return skinName;
    }

    public int getVersion() {
        return version;
    }

    public void setApkFile(File apkFile) {
        this.apkFile = apkFile;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public void setSkinName(String skinName) {
        this.skinName = skinName;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
