package com.obtezo.zuoyeshenqi.afanti.whiteboard;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything a live whiteboard session needs, as handed out by the tutoring server when a teacher
 * (or a booked class) is requested: who we are (user), who we talk to (peer / teacher / student),
 * the room and the socket server to join, the audio channel, and the display extras shown on the
 * connecting page.
 * <p>
 * The server reply is {@code [{"status":0,"msg":".."}, {data}]}; {@link #parse(String)} takes the
 * whole reply, {@link #setConnectInfo(String)} takes the data object alone. The object travels
 * between screens as a Parcelable that carries the data JSON and is parsed again on arrival.
 */
public class WhiteBoardConnectInfo implements Parcelable {

    /** This client's account on the socket server. */
    public static class User {
        public int id;
        public String token;
    }

    /** The other party of the session (the teacher for a student client). */
    public static class Peer {
        public int userId;
    }

    /** The session room on the socket server. */
    public static class Room {
        public int id;
        public String inviteMessage;
        int clientType;
        int udpConfig;

        /** Client type sent in connect / re-connect and used to open the UDP channel. */
        public int getClientType() {
            return clientType;
        }

        /** UDP ping interval in seconds for this room (0: the service default). */
        public int getUdpConfig() {
            return udpConfig;
        }
    }

    /** Address of the whiteboard socket server. */
    public static class Server {
        public String host;
        public int port;
    }

    /** The teacher card shown while connecting. */
    public static class Teacher {
        public int id;
        public String name;
        public String avatar;
        /** 1 male, 2 female, anything else unknown. */
        public int gender;
        public String grade;
        public String subject;
        /** Rating times ten (45 = 4.5 stars). */
        public int score;
        public String commentTag;
        public String description;
        public String level;
        public String price;
        public String priceUnit;
    }

    /** The pupil of the session (booked classes). */
    public static class Student {
        public int userId;
    }

    /** The tutoring record the session is billed and replayed under. */
    public static class TutorRecord {
        public int id;
        /** The question photo the session is about, if any. */
        public String imageUrl;
        /** Quick replies the pupil can send with one tap. */
        public List<String> cannedReplies;
    }

    /** The voice channel. */
    public static class ChannelInfo {
        public String channelId;
    }

    /** Remaining-package notice: shown on the connecting page and when leaving it. */
    public static class PackageRemind {
        /** 1: ask before leaving, with {@link #tip} as the question. */
        public int type;
        public String tip;
        public String content;
    }

    /** Promotion page opened after the session. */
    public static class Promotion {
        public String targetUrl;
    }

    /** Red-packet offer on the teacher card. */
    public static class RedPacket {
        /** 1: show the button with {@link #text}. */
        public int status;
        public String text;
    }

    /** The request that found this teacher; used to ask for another one. */
    public static class RequestInfo {
        public int questionId;
        public int subjectId;
    }

    /** Course-package tutor (booked classes show the tutor's name instead of level and price). */
    public static class Tutor {
        public String name;
    }

    public User user;
    public Peer peer;
    public Room room;
    public Server server;
    public Teacher teacher;
    public Student student;
    public TutorRecord tutorRecord;
    public ChannelInfo channelInfo;
    public PackageRemind packageRemind;
    public Promotion promotion;
    public RedPacket redPacket;
    private RequestInfo requestInfo;
    private Tutor tutor;

    /** The data object this info was read from, kept for parcelling. */
    private String data;

    public WhiteBoardConnectInfo() {
    }

    /**
     * Reads a whole server reply ({@code [meta, data]}). Leaves the info invalid when the reply is
     * not of that form.
     */
    public void parse(String response) {
        if (response == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(response);
            JSONObject data = array.optJSONObject(1);
            if (data != null) {
                read(data);
            }
        } catch (JSONException e) {
            // not a server reply: stays invalid
        }
    }

    /**
     * Reads the data object of a reply (the second element, as text).
     */
    public void setConnectInfo(String data) {
        if (data == null) {
            return;
        }
        try {
            read(new JSONObject(data));
        } catch (JSONException e) {
            // stays invalid
        }
    }

    /**
     * True when the info names a user, a room and a server to connect to.
     */
    public boolean isValid() {
        return user != null && room != null && server != null && server.host != null && server.host.length() > 0
                && server.port > 0;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public Tutor getTutor() {
        return tutor;
    }

    public RequestInfo getRequestInfo() {
        return requestInfo;
    }

    private void read(JSONObject json) {
        data = json.toString();
        JSONObject o;
        if ((o = json.optJSONObject("user")) != null) {
            user = new User();
            user.id = o.optInt("id");
            user.token = o.optString("token", null);
        }
        if ((o = json.optJSONObject("peer")) != null) {
            peer = new Peer();
            peer.userId = o.optInt("user_id");
        }
        if ((o = json.optJSONObject("room")) != null) {
            room = new Room();
            room.id = o.optInt("id");
            room.inviteMessage = o.optString("invite_message", null);
            room.clientType = o.optInt("client_type");
            room.udpConfig = o.optInt("udp_config");
        }
        if ((o = json.optJSONObject("server")) != null) {
            server = new Server();
            server.host = o.optString("host", null);
            server.port = o.optInt("port");
        }
        if ((o = json.optJSONObject("teacher")) != null) {
            teacher = new Teacher();
            teacher.id = o.optInt("id");
            teacher.name = o.optString("name", "");
            teacher.avatar = o.optString("avatar", "");
            teacher.gender = o.optInt("gender");
            teacher.grade = o.optString("grade", "");
            teacher.subject = o.optString("subject", "");
            teacher.score = o.optInt("score");
            teacher.commentTag = o.optString("comment_tag", "");
            teacher.description = o.optString("description", "");
            teacher.level = o.optString("level", "");
            teacher.price = o.optString("price", "");
            teacher.priceUnit = o.optString("price_unit", "");
        }
        if ((o = json.optJSONObject("student")) != null) {
            student = new Student();
            student.userId = o.optInt("user_id");
        }
        if ((o = json.optJSONObject("tutor_record")) != null) {
            tutorRecord = new TutorRecord();
            tutorRecord.id = o.optInt("id");
            tutorRecord.imageUrl = o.optString("image_url", null);
            JSONArray replies = o.optJSONArray("canned_replies");
            if (replies != null) {
                tutorRecord.cannedReplies = new ArrayList<String>();
                for (int i = 0; i < replies.length(); i++) {
                    tutorRecord.cannedReplies.add(replies.optString(i));
                }
            }
        }
        if ((o = json.optJSONObject("channel_info")) != null) {
            channelInfo = new ChannelInfo();
            channelInfo.channelId = o.optString("channel_id", "");
        }
        if ((o = json.optJSONObject("package_remind")) != null) {
            packageRemind = new PackageRemind();
            packageRemind.type = o.optInt("type");
            packageRemind.tip = o.optString("tip", "");
            packageRemind.content = o.optString("content", "");
        }
        if ((o = json.optJSONObject("promotion")) != null) {
            promotion = new Promotion();
            promotion.targetUrl = o.optString("target_url", null);
        }
        if ((o = json.optJSONObject("red_packet")) != null) {
            redPacket = new RedPacket();
            redPacket.status = o.optInt("status");
            redPacket.text = o.optString("text", "");
        }
        if ((o = json.optJSONObject("request_info")) != null) {
            requestInfo = new RequestInfo();
            requestInfo.questionId = o.optInt("question_id");
            requestInfo.subjectId = o.optInt("subject_id");
        }
        if ((o = json.optJSONObject("tutor")) != null) {
            tutor = new Tutor();
            tutor.name = o.optString("name", "");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
    }

    public static final Creator<WhiteBoardConnectInfo> CREATOR = new Creator<WhiteBoardConnectInfo>() {
        @Override
        public WhiteBoardConnectInfo createFromParcel(Parcel source) {
            WhiteBoardConnectInfo info = new WhiteBoardConnectInfo();
            info.setConnectInfo(source.readString());
            return info;
        }

        @Override
        public WhiteBoardConnectInfo[] newArray(int size) {
            return new WhiteBoardConnectInfo[size];
        }
    };
}
