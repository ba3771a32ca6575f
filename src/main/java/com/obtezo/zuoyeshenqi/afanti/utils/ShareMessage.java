package com.obtezo.zuoyeshenqi.afanti.utils;

import com.umeng.socialize.media.UMImage;

/**
 * A link to share: title, text, target page and a picture.
 */
public class ShareMessage {
    private final String title;
    private final UMImage image;
    private final String content;
    private final String targetUrl;
    /** Web address of the picture, when it came from the web (used as the link thumbnail). */
    private String imageUrl;

    public ShareMessage(String title, UMImage image, String content, String targetUrl) {
        this.title = title;
        this.image = image;
        this.content = content;
        this.targetUrl = targetUrl;
    }

    public String getTitle() {
        return title;
    }

    public UMImage getImage() {
        return image;
    }

    public String getContent() {
        return content;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
