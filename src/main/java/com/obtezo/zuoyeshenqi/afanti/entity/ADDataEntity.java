/*
 * Holds one ad item as Gson maps it from JSON through the SerializedName keys; title has no
 * annotation, so under Gson's default naming it binds to a key named title. Every field is
 * read-only except needLogin and shareOriginImage, whose setters let callers change those two
 * after parsing.
 */
package com.obtezo.zuoyeshenqi.afanti.entity;

import com.google.gson.annotations.SerializedName;

public class ADDataEntity {

    /**
     * An int flag, while canShare and displayTitle are booleans, so the payload must send a number
     * here and JSON booleans for those two; missing keys leave 0 or false.
     */
    @SerializedName("need_login")
    private int needLogin;
    @SerializedName("ad_id")
    private long adId;
    @SerializedName("can_share")
    private boolean canShare;

    @SerializedName("content_type")
    private int contentType;
    /**
     * The JSON key is can_display_title, and the getter for it is isDisplayTitle.
     */
    @SerializedName("can_display_title")
    private boolean displayTitle;

    @SerializedName("share_content")
    private String shareContent;
    @SerializedName("share_image")
    private String shareImage;
    @SerializedName("share_origin_image")
    private String shareOriginImage;
    @SerializedName("share_title")
    private String shareTitle;
    @SerializedName("share_url")
    private String shareUrl;

    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("web_url")
    private String webUrl;

    private String title;


    public long getAdId() {
        return adId;
    }

    public int getContentType() {
        return contentType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getShareImage() {
        return shareImage;
    }

    public String getShareOriginImage() {
        return shareOriginImage;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public boolean isCanShare() {
        return canShare;
    }

    public boolean isDisplayTitle() {
        return displayTitle;
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public void setShareOriginImage(String shareOriginImage) {
        this.shareOriginImage = shareOriginImage;
    }
}
