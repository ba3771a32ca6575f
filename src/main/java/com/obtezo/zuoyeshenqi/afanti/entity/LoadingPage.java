/*
 * Describes one ad page as Gson maps it from JSON: image URLs and their MD5 values, scheduling
 * numbers, sharing data, and local paths for the two images. Serializable lets the whole object be
 * stored or passed, and the fixed serialVersionUID keeps stored copies readable while the fields
 * stay compatible. isCompleted decides whether both image files are on disk, and isExpiration
 * compares the expiry with a time the caller supplies. Several int flags are read through boolean
 * helpers where only 1 counts as true.
 */
package com.obtezo.zuoyeshenqi.afanti.entity;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

import com.google.gson.annotations.SerializedName;
import unnamed.Log2;

/**
 * 这个类是启动页广告
 */
public class LoadingPage implements Serializable {

    /**
     * Changing this value makes previously serialized copies fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -4994303051834160080L;
    /**
     * Has a setter as well as a JSON key; isCompleted requires a file to exist at this path.
     */
    @SerializedName("ad_local_path")
    private String ADLocalPath;
    /**
     * Read through isActivity, where only 1 counts as true.
     */
    @SerializedName("show_activity")
    private int activity;

    @SerializedName("activity_id")
    private long activityId;
    @SerializedName("image_bg_url")
    private String adBackground;

    //广告的url
    @SerializedName("image_ad_url")
    private String adContent;

    /**
     * Kept next to the URL; no code in this class compares it with a file's contents.
     */
    @SerializedName("ad_md5")
    private String adMd5;

    @SerializedName("background_local_path")
    private String backgroundLocalPath;
    @SerializedName("bg_md5")
    private String bgMd5;

    /**
     * isExpiration compares this directly with the caller's now, so both must share one unit and
     * epoch.
     */
    @SerializedName("expire_time")
    private long expiry;
    //首次应该出现的时间
    @SerializedName("first_show_time")
    private int firstShowTime;

    @SerializedName("page_id")
    private long id;
    //下次广告应该出现的时间
    @SerializedName("next_show_time")
    private int nextShowTime;

    /**
     * Read by isShowCountdown: only 1 means show, and a missing key leaves 0, which means hide.
     */
    @SerializedName("show_countdown")
    private int isShowCountdown;

    /**
     * Same rule through isShowSkip: only 1 means show.
     */
    @SerializedName("show_skip")
    private int isShowSkip;

    @SerializedName("priority")
    private int priority;

    @SerializedName("show_time")
    private int showTime;

    @SerializedName("show_times")
    private int showTimes;

    @SerializedName("content_type")
    private int contentType;

    @SerializedName("need_login")
    private int needLogin;


    @SerializedName("post_id")
    private long postid;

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

    @SerializedName("web_url")
    private String webUrl;

    /**
     * share and title have no SerializedName, so under Gson's default naming they bind to keys
     * spelled like the fields.
     */
    private int share;
    private String title;

    public String getADLocalPath() {
        return ADLocalPath;
    }

    public long getActivityId() {
        return activityId;
    }

    public String getAdBackground() {
        return adBackground;
    }

    public String getAdContent() {
        return adContent;
    }

    public String getAdMd5() {
        return adMd5;
    }

    public String getBackgroundLocalPath() {
        return backgroundLocalPath;
    }

    public String getBgMd5() {
        return bgMd5;
    }

    public int getContentType() {
        return contentType;
    }

    public long getExpiry() {
        return expiry;
    }

    public int getFirstShowTime() {
        return firstShowTime;
    }

    public long getId() {
        return id;
    }

    public int getIsShowCountdown() {
        return isShowCountdown;
    }

    public int getIsShowSkip() {
        return isShowSkip;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public int getNextShowTime() {
        return nextShowTime;
    }

    public long getPostid() {
        return postid;
    }

    public int getPriority() {
        return priority;
    }

    public int getShare() {
        return share;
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

    public int getShowTime() {
        return showTime;
    }

    public int getShowTimes() {
        return showTimes;
    }

    public String getTitle() {
        return title;
    }

    public String getWebUrl() {
        return webUrl;
    }

    //show_activity 为 1 时表示启动页活动存在
    public boolean isActivity() {
        // Any other value, such as 0 from a missing key or 2, returns false.
        return activity == 1;

    }



    /**
     * 检查下载下来的背景图和广告图文件是否都存在
     */
    public boolean isCompleted() {
        // Null or empty paths return false before any File is built; new File(null) would throw
        // NullPointerException.
        if (TextUtils.isEmpty(backgroundLocalPath) || TextUtils.isEmpty(ADLocalPath)) {
            return false;
        }
        File bgFile = new File(backgroundLocalPath);
        File adFile = new File(ADLocalPath);

        // Logs both paths before the existence check, so a failed check can be traced to the paths
        // it used.
        Log2.debug("LoadingPage","BG "+backgroundLocalPath+" AD "+ADLocalPath);
        // Both files must exist; a missing background alone makes the page incomplete even when
        // the ad image is present.
        if (bgFile.exists() && adFile.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An expiry equal to now already counts as expired: with expiry 1000, now 1000 returns true
     * and now 999 returns false.
     */
    public boolean isExpiration(long now) {
        return expiry <= now;
    }

    public boolean isShowCountdown() {
        return isShowCountdown == 1;
    }

    public boolean isShowSkip() {
        return isShowSkip == 1;
    }

    public void setADLocalPath(String ADLocalPath) {
        this.ADLocalPath = ADLocalPath;
    }

    public void setActivity(int activity) {
        this.activity = activity;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public void setAdBackground(String adBackground) {
        this.adBackground = adBackground;
    }

    public void setAdContent(String adContent) {
        this.adContent = adContent;
    }

    public void setAdMd5(String adMd5) {
        this.adMd5 = adMd5;
    }

    public void setBackgroundLocalPath(String backgroundLocalPath) {
        this.backgroundLocalPath = backgroundLocalPath;
    }

    public void setBgMd5(String bgMd5) {
        this.bgMd5 = bgMd5;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setFirstShowTime(int firstShowTime) {
        this.firstShowTime = firstShowTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsShowCountdown(int isShowCountdown) {
        this.isShowCountdown = isShowCountdown;
    }

    public void setIsShowSkip(int isShowSkip) {
        this.isShowSkip = isShowSkip;
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public void setNextShowTime(int nextShowTime) {
        this.nextShowTime = nextShowTime;
    }

    public void setPostid(long postid) {
        this.postid = postid;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public void setShareOriginImage(String shareOriginImage) {
        this.shareOriginImage = shareOriginImage;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Writes the same field as setIsShowCountdown, so either setter may be used.
     */
    public void setShowCountdown(int showCountdown) {
        isShowCountdown = showCountdown;
    }

    /**
     * Writes the same field as setIsShowSkip.
     */
    public void setShowSkip(int showSkip) {
        isShowSkip = showSkip;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public void setShowTimes(int showTimes) {
        this.showTimes = showTimes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
