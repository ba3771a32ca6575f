package com.obtezo.zuoyeshenqi.afanti.pojo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's 1-to-1 tutoring packages from /pay_interface/whiteboard_package_records/.
 */
public class WhiteboardPackageRecords {
    public final List<Record> records = new ArrayList<>();
    /** Whether the server has more records after these. */
    public boolean hasMore;

    public static class Record {
        public int id;
        public String name;
        /** Minutes of tutoring the package holds and has left. */
        public int totalMinutes;
        public int remainMinutes;
        /** Unix time in seconds; 0 when not activated. */
        public long expireTime;
        /** 0 = bought but not activated, 1 = active, 2 = used up or expired. */
        public int state;
    }

    /** Parses the data part of the reply ({"records":[...], "has_more":0|1}); null if malformed. */
    public static WhiteboardPackageRecords parse(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            WhiteboardPackageRecords result = new WhiteboardPackageRecords();
            result.hasMore = obj.optInt("has_more") == 1;
            JSONArray array = obj.optJSONArray("records");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Record record = new Record();
                record.id = item.optInt("id");
                record.name = item.optString("name");
                record.totalMinutes = item.optInt("total_minutes");
                record.remainMinutes = item.optInt("remain_minutes");
                record.expireTime = item.optLong("expire_time");
                record.state = item.optInt("state");
                result.records.add(record);
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
