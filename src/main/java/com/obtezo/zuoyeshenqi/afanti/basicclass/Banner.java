package com.obtezo.zuoyeshenqi.afanti.basicclass;

import java.io.Serializable;

/**
 * One page of the teachers-tab banner (banner_list item). A tap opens target_url, or the post
 * post_id; banners of activity 27 with share == 1 carry share texts for the web page.
 */
public class Banner implements Serializable {
    public int post_id;
    public String target_url;
    public String image_url;
    public int target_activity_id;
    public int share;
    public String share_title;
    public String share_image;
    public String share_content;
    public String share_target_url;
    /** 1 when the target needs a logged-in user. */
    public int need_login;
    public String share_origin_image;
}
