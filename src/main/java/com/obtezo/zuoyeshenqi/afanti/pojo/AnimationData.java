package com.obtezo.zuoyeshenqi.afanti.pojo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Frame animation of a category icon: the frame image urls and the time each frame is shown.
 */
public class AnimationData implements Serializable {
    /** Frame image urls, in order. */
    public List<String> images = new ArrayList<String>();
    /** Milliseconds per frame. */
    public int duration;
    /** How many times the animation plays; 0 plays it forever. */
    public int repeat;

    /**
     * Parses {"images":[url,..],"duration":ms,"repeat":n}. Returns null for a null object.
     */
    public static AnimationData parserAnimationData(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        AnimationData data = new AnimationData();
        JSONArray arr = obj.optJSONArray("images");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                String url = arr.optString(i);
                if (url != null && url.length() > 0) {
                    data.images.add(url);
                }
            }
        }
        data.duration = obj.optInt("duration", 100);
        data.repeat = obj.optInt("repeat", 0);
        return data;
    }
}
