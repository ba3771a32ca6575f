package com.obtezo.zuoyeshenqi.afanti.basicclass;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as the server describes it in posts, replies and friend lists. Two users are equal when
 * their ids are equal, so a list can find a user that was parsed again from a newer reply.
 */
public class User implements Parcelable {

    private int userId;
    private String userName;
    private String iconUrl;
    private int certify;
    private int fcloverLevel;
    private boolean followed;
    private String grade;
    private String gender;
    private Tag[] userTag;

    public User() {
    }

    public User(int userId, String userName, String iconUrl, int certify, int fcloverLevel, boolean followed) {
        this.userId = userId;
        this.userName = userName;
        this.iconUrl = iconUrl;
        this.certify = certify;
        this.fcloverLevel = fcloverLevel;
        this.followed = followed;
    }

    /**
     * Reads the keys used by the server's user objects; missing keys keep their defaults.
     */
    public User(JSONObject json) {
        initFromFriendsListJson(json);
    }

    protected User(Parcel in) {
        userId = in.readInt();
        userName = in.readString();
        iconUrl = in.readString();
        certify = in.readInt();
        fcloverLevel = in.readInt();
        followed = in.readInt() != 0;
        grade = in.readString();
        gender = in.readString();
        userTag = in.createTypedArray(Tag.CREATOR);
    }

    /**
     * Fills this user from one entry of a friend or fan list (also the shape of a user object in
     * other replies): user_id, user_name, user_photo_url, user_certify, fclover_level, is_followed,
     * grade, user_gender and user_tags.
     */
    public void initFromFriendsListJson(JSONObject json) {
        if (json == null) {
            return;
        }
        userId = json.optInt("user_id", userId);
        userName = json.optString("user_name", userName);
        iconUrl = json.optString("user_photo_url", iconUrl);
        certify = json.optInt("user_certify", certify);
        fcloverLevel = json.optInt("fclover_level", fcloverLevel);
        followed = json.optInt("is_followed", followed ? 1 : 0) == 1;
        grade = json.optString("grade", grade);
        gender = json.optString("user_gender", gender);
        if (json.has("user_tags")) {
            userTag = parseTags(json.optString("user_tags"));
        }
    }

    /**
     * The tags come as a JSON array (or a string holding one) of {name, image_urls}. A malformed
     * or empty array gives null.
     */
    private static Tag[] parseTags(String tagsJson) {
        try {
            JSONArray array = new JSONArray(tagsJson);
            if (array.length() == 0) {
                return null;
            }
            Tag[] tags = new Tag[array.length()];
            for (int i = 0; i < array.length(); i++) {
                JSONObject tagJson = new JSONObject(array.getString(i));
                tags[i] = new Tag(tagJson.getString("name"), tagJson.getString("image_urls"));
            }
            return tags;
        } catch (JSONException e) {
            return null;
        }
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getCertify() {
        return certify;
    }

    public void setCertify(int certify) {
        this.certify = certify;
    }

    public int getFcloverLevel() {
        return fcloverLevel;
    }

    public void setFcloverLevel(int fcloverLevel) {
        this.fcloverLevel = fcloverLevel;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Badges shown next to the name; null when the user has none.
     */
    public Tag[] getUserTag() {
        return userTag;
    }

    public void setUserTag(Tag[] userTag) {
        this.userTag = userTag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof User)) {
            return false;
        }
        return getUserId() == ((User) o).getUserId();
    }

    @Override
    public int hashCode() {
        return getUserId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getUserId());
        dest.writeString(getUserName());
        dest.writeString(getIconUrl());
        dest.writeInt(getCertify());
        dest.writeInt(getFcloverLevel());
        dest.writeInt(isFollowed() ? 1 : 0);
        dest.writeString(getGrade());
        dest.writeString(getGender());
        dest.writeTypedArray(getUserTag(), flags);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * One badge: its name and the image URLs it is drawn from.
     */
    public static class Tag implements Parcelable {
        private final String name;
        private final String imageUrls;

        public Tag(String name, String imageUrls) {
            this.name = name;
            this.imageUrls = imageUrls;
        }

        protected Tag(Parcel in) {
            name = in.readString();
            imageUrls = in.readString();
        }

        public String getName() {
            return name;
        }

        public String getImageUrls() {
            return imageUrls;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(imageUrls);
        }

        public static final Creator<Tag> CREATOR = new Creator<Tag>() {
            @Override
            public Tag createFromParcel(Parcel in) {
                return new Tag(in);
            }

            @Override
            public Tag[] newArray(int size) {
                return new Tag[size];
            }
        };
    }
}
