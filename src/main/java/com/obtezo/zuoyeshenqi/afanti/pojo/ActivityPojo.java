/*
 * Holds the settings of an activity: a target URL, the title, content, link and images used for
 * sharing, the activity id, numeric share fields, and a login requirement. Fields are public and
 * also have getters and setters, so callers may use either. The class is Serializable, so an
 * instance can be passed whole between components.
 */
package com.obtezo.zuoyeshenqi.afanti.pojo;

import java.io.Serializable;

public class ActivityPojo implements Serializable {
    /**
     * Pins the serial version instead of letting Java compute it from the class shape, so adding a
     * field does not by itself stop older serialized instances from being read.
     */
    private static final long serialVersionUID = 1L;
    public String targetUrl;
    public String shareTitle;
    public String shareContent;
    public String shareTargetUrl;
    public String shareImg;

    public String shareOriginImage;

    /**
     * share, shareFrom, activityId and ad_ref default to 0 and needLogin to false when nothing
     * sets them. This class gives none of these numbers a meaning.
     */
    public int share;
    public int activityId;
    public int shareFrom;

    public int ad_ref;

    /**
     * 活动是否需要登录
     */
    public boolean needLogin;

    /**
     * @return the targetUrl
     */
    public String getTargetUrl() {
        return targetUrl;
    }

    public int getActivityId() {
        return activityId;
    }

    public int getAd_ref() {
        return ad_ref;
    }

    public int getShare() {
        return share;
    }

    public String getShareContent() {
        return shareContent;
    }

    public int getShareFrom() {
        return shareFrom;
    }

    public String getShareImg() {
        return shareImg;
    }

    public String getShareOriginImage() {
        return shareOriginImage;
    }

    public String getShareTargetUrl() {
        return shareTargetUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    /**
     * @param targetUrl the targetUrl to set
     */
    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public void setAd_ref(int ad_ref) {
        this.ad_ref = ad_ref;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareFrom(int shareFrom) {
        this.shareFrom = shareFrom;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public void setShareOriginImage(String shareOriginImage) {
        this.shareOriginImage = shareOriginImage;
    }

    public void setShareTargetUrl(String shareTargetUrl) {
        this.shareTargetUrl = shareTargetUrl;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    /**
     * Lists every field for logging. shareOriginImage comes last, under the key share_origin_image
     * and without quotes, unlike the other strings.
     */
    @Override
    public String toString() {
        return "ActivityPojo{" +
                "targetUrl='" + targetUrl + '\'' +
                ", shareTitle='" + shareTitle + '\'' +
                ", shareContent='" + shareContent + '\'' +
                ", shareTargetUrl='" + shareTargetUrl + '\'' +
                ", shareImg='" + shareImg + '\'' +
                ", share=" + share +
                ", activityId=" + activityId +
                ", shareFrom=" + shareFrom +
                ", ad_ref=" + ad_ref +
                ", needLogin=" + needLogin +
                ", share_origin_image=" + shareOriginImage +
                '}';
    }
}
