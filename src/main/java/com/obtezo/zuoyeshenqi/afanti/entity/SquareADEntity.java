/*
 * Plain mutable holder for one ad item: category, description, name, title, icon and image URLs,
 * width and height, a target link, a download link and two int codes, post_target and type. No
 * field has SerializedName, so if Gson fills it the JSON keys must match the field names exactly,
 * snake_case ones like image_url included.
 */
package com.obtezo.zuoyeshenqi.afanti.entity;

public class SquareADEntity {
    private String category;
    private String description;
    private String name;
    /**
     * post_target and type are plain ints whose meaning is set by the code that reads them; both
     * stay 0 when unset.
     */
    private int post_target;
    private String icon_url;
    private String title;
    private String image_url;
    /**
     * width and height also stay 0 when the source omits them, so code deriving an aspect ratio
     * from them gets zero.
     */
    private int width;
    private int height;
    private String target_url;
    private int type;
    private String download_url;

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getDownload_url() {
        return download_url;
    }

    public int getHeight() {
        return height;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getName() {
        return name;
    }

    public int getPost_target() {
        return post_target;
    }

    public String getTarget_url() {
        return target_url;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPost_target(int post_target) {
        this.post_target = post_target;
    }

    public void setTarget_url(String target_url) {
        this.target_url = target_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void setType(int type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
