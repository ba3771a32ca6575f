/*
 * Describes a downloadable skin package from the server: Skin's fields plus id, display name,
 * download and preview URLs, md5, size and payment data. Gson builds instances from the
 * SerializedName keys, and the JSONObject constructor reads the same keys. When both the download
 * URL and the resource name are set, the local APK path comes from SkinSettings. parseJsonResponse
 * turns an array reply into a list that may begin with a default entry, which createDefault
 * produces by overwriting an instance in place.
 */
package com.obtezo.zuoyeshenqi.afanti.skin.entity;

import android.text.TextUtils;

import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Cached;
import com.google.gson.annotations.SerializedName;
import unnamed.SkinSettings;

/**
 * 网络上的资源包
 */
public class NetworkSkin extends Skin implements Serializable {
    private static final long serialVersionUID = -5147134167816566748L;
    @SerializedName("skin_info_id")
    private long id;
    @SerializedName("display_name")
    private String nameDisplay;
    @SerializedName("download_url")
    private String url;
    @SerializedName("image_url")
    private String imageUrl;
    private String md5;
    private long size;
    @SerializedName("pay_type")
    private int payType;
    private int price;
    /**
     * Gson maps this field by its Java name, while the JSONObject constructor reads pay_result.
     */
    private int payResult;

    public NetworkSkin() {
    }

    /**
     * Each key is read with a fallback of 0 or empty text. The id is read as an int and widened to
     * long.
     */
    public NetworkSkin(JSONObject obj) {
        super();
        this.id = ObtezoUtils.getJsonInt(obj, "skin_info_id", 0);
        this.imageUrl = ObtezoUtils.getJsonString(obj, "image_url", "");
        this.url = ObtezoUtils.getJsonString(obj, "download_url", "");
        this.md5 = ObtezoUtils.getJsonString(obj, "md5", "");
        this.skinName = ObtezoUtils.getJsonString(obj, "res_name", "");
        this.nameDisplay = ObtezoUtils.getJsonString(obj, "display_name", "");
        this.packageName = ObtezoUtils.getJsonString(obj, "package_name", "");
        this.size = ObtezoUtils.getJsonLong(obj, "size", 0L);
        this.version = ObtezoUtils.getJsonInt(obj, "skin_version", 0);
        this.payType = ObtezoUtils.getJsonInt(obj, "pay_type", 0);
        this.price = ObtezoUtils.getJsonInt(obj, "price", 0);
        this.payResult = ObtezoUtils.getJsonInt(obj, "pay_result", 0);
        // apkFile is set only when both url and the resource name are non-empty and SkinSettings
        // returns a non-empty path; otherwise it stays null.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(skinName)) {
            String path = SkinSettings.getSkinFileDefaultPath(url, skinName);
            if (!TextUtils.isEmpty(path)) {
                setApkFile(new File(path));
            }
        }
    }

    @Cached
    public static ArrayList<NetworkSkin> parseJsonResponse(String jsonString) throws JSONException {
        ArrayList<NetworkSkin> result = null;
        JSONArray ja = new JSONArray(jsonString);
        if (ja.length() > 1) {
            result = new ArrayList<>();
            // display name
            if (ja.length() > 2) {
                JSONObject jo2 = ja.getJSONObject(2);
                if (jo2.has("display_name")) {
                    NetworkSkin jsObj = new NetworkSkin().createDefault();
                    jsObj.setNameDisplay(jo2.optString("display_name", "默认"));
                    jsObj.setImageUrl(jo2.optString("image_url", ""));
                    result.add(jsObj);
                }
            }

            // The skins from element 1 are appended in array order, after any default entry.
            JSONArray json = new JSONArray(ja.getString(1));
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);
                NetworkSkin jsObj = new NetworkSkin(obj);
                result.add(jsObj);
            }
        }

        return result;
    }

    /**
     * Mutates this instance and returns it, hence the new NetworkSkin().createDefault() pattern.
     * imageUrl, md5, packageName, version, payResult and apkFile keep their current values.
     * Because url and skinName become non-empty, getApkFile still asks SkinSettings for a path.
     */
    public NetworkSkin createDefault() {
        this.id = 0;
        this.skinName = "normal";
        this.nameDisplay = "默认";
        this.size = 0;
        this.url = "localhost";
        this.payType = 0;
        this.price = 0;
        return this;
    }

    @Override
    public File getApkFile() {
        // The path is recomputed on every call, so it follows the current url and skinName and
        // replaces any file set earlier. If the inputs or the path are empty, the stored apkFile,
        // possibly null, is returned.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(skinName)) {
            String path = SkinSettings.getSkinFileDefaultPath(url, skinName);
            if (!TextUtils.isEmpty(path)) {
                setApkFile(new File(path));
            }
        }
        return apkFile;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMd5() {
        return md5;
    }

    public String getNameDisplay() {
        return nameDisplay;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public int getPayResult() {
        return payResult;
    }

    public int getPayType() {
        return payType;
    }

    public int getPrice() {
        return price;
    }

    public long getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setNameDisplay(String nameDisplay) {
        this.nameDisplay = nameDisplay;
    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPayResult(int payResult) {
        this.payResult = payResult;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
