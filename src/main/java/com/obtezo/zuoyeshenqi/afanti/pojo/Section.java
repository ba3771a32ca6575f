package com.obtezo.zuoyeshenqi.afanti.pojo;

import java.io.Serializable;

/**
 * One entry of the teachers-tab category grid (section_list item), parsed by
 * TeachersPageData.parseSection.
 */
public class Section implements Serializable {
    public int id;
    public String image_url;
    /** Optional icon animation, null when the entry has none. */
    public AnimationData animation;
    /** True unless the server says the entry may be opened without login. */
    public boolean need_login = true;
    public String title;
    /** 1 when the title is drawn under the icon. */
    public int title_display;
    /** What a tap opens: 1 a web page (web_url), 2 a post (post_id). */
    public int content_type;
    public int share;
    public String web_url;
    public int post_id;
    public String share_title;
    public String share_content;
    public String share_url;
    public String share_image;
}
