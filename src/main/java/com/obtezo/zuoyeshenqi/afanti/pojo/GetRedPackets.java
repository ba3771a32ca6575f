package com.obtezo.zuoyeshenqi.afanti.pojo;

import java.util.List;

/**
 * One page of the user's red packets (tutoring coupons) from /pay_interface/red_packets/, read
 * with Gson. Pages are ordered by expire_time, which the next request passes as its cursor.
 */
public class GetRedPackets {
    public List<RedPacket> items;

    public static class RedPacket {
        public int id;
        /** Value in fen. */
        public int amount;
        public String title;
        /** How the packet may be used, e.g. "满30元可用". */
        public String description;
        /** Unix time in seconds. */
        public int expire_time;
        /** 0 unused, 1 used, 2 expired. */
        public int status;
    }
}
