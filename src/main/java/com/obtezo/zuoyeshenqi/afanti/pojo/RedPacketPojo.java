package com.obtezo.zuoyeshenqi.afanti.pojo;

import java.io.Serializable;

/**
 * Red packet offered by /white_board/red_packet_activity/.
 */
public class RedPacketPojo implements Serializable {
    /** Id of the red packet activity; empty when there is none. */
    public String id;
    /** Where the prompt was opened from: 1 the teachers tab. */
    public int whereBy;
    /** 1 when the red packet is claimed without asking the user. */
    public int autoRequest;
}
