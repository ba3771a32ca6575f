package com.obtezo.zuoyeshenqi.afanti.entity;

import unnamed.JsonField;

public class ADDataEntity {

    @JsonField(name = "need_login")
    private int needLogin;
    @JsonField(name = "ad_id")
    private long adId;
    @JsonField(name = "can_share")
    private boolean canShare;

    @JsonField(name = "content_type")
    private int contentType;
    @JsonField(name = "can_display_title")
    private boolean displayTitle;

    @JsonField(name = "share_content")
    private String shareContent;
    @JsonField(name = "share_image")
    private String shareImage;
    @JsonField(name = "share_origin_image")
    private String shareOriginImage;
    @JsonField(name = "share_title")
    private String shareTitle;
    @JsonField(name = "share_url")
    private String shareUrl;

    @JsonField(name = "image_url")
    private String imageUrl;
    @JsonField(name = "web_url")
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

    /**
     * Returned as a raw int, while canShare and displayTitle are booleans.
     */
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
