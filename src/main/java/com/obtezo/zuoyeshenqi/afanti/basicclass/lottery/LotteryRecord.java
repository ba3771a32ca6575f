/*
 * Reads one ranking entry from a JSON object, once at construction, into final fields taken from
 * user_name, icon_url, prize and time.
 */
package com.obtezo.zuoyeshenqi.afanti.basicclass.lottery;

import org.json.JSONObject;

/**
 * One winner in the share lottery ranking.
 */
public class LotteryRecord {
    private final String userName;
    private final String iconUrl;
    private final String prize;
    private final String time;

    public LotteryRecord(JSONObject json) {
        // optString gives an empty string rather than null when a key is missing, so a partial
        // entry still builds.
        userName = json.optString("user_name");
        iconUrl = json.optString("icon_url");
        prize = json.optString("prize");
        time = json.optString("time");
    }

    public String getUserName() {
        return userName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPrize() {
        return prize;
    }

    public String getTime() {
        return time;
    }
}
