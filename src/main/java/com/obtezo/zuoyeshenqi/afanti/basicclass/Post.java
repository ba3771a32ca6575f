/*
 * Holds one question post as the app shows it, built either from a server JSON object or from a
 * Parcel that writeToParcel produced. The JSON constructor marks every parsed post as submitted.
 * It also turns the server's solve flag into the local solve status. That status lives in a nested
 * PostStatus, which the post keeps for its whole life and exposes through getPostStatus,
 * setPostStatus and setResolveStatus. The Parcel constructor and writeToParcel must read and write
 * the same fields in the same order, since a Parcel carries no field names.
 */
package com.obtezo.zuoyeshenqi.afanti.basicclass;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A question posted to the square or to teachers, with its author, reward and state.
 */
public class Post implements Parcelable {

    /** Built on the phone, not yet accepted by the server. */
    public static final int STATUS_LOCAL = 4;
    /** Accepted by the server (it has a post id). */
    public static final int STATUS_SUBMITTED = 6;

    private long postId;
    private User user;
    private long submitTime;
    private String questionSquareTime;
    private String questionInformation;
    private String grade;
    private String subject;
    private String filteredTag;
    private int coinsCount;
    private int replysCount;
    private int rewards;
    /**
     * Created here and never replaced, so the object returned by getPostStatus keeps seeing later
     * status changes. A post built with the no-argument constructor starts with status 0 and solve
     * status 0, which is neither local nor submitted, and not solved.
     */
    private PostStatus postStatus = new PostStatus();
    private long searchResultQuestionId;
    private int postTarget;
    private String shared_url;
    private String clientImageName;
    private String photoUrl;
    private String questionThumbUrl;
    /**
     * Never null: it starts empty, the setter swaps null for a new empty list, and both
     * constructors add into this same list.
     */
    private ArrayList<User> referedFriends = new ArrayList<User>();

    public Post() {
    }

    /**
     * Reads a post object of the server: post_id, the author's user_* keys, post_title, grade,
     * subject, reward, comment_num, status (0 = solved), submit_time (seconds) or time (text),
     * thumbnail_url, photo_url, shared_url, image_search_id, target and refered_friends.
     */
    public Post(JSONObject json) {
        postId = json.optLong("post_id");
        // The author is read from the same JSON object as the post, not from a nested one.
        user = new User(json);
        // Absent text keys give null here, while shared_url below defaults to an empty string
        // instead.
        questionInformation = json.optString("post_title", null);
        grade = json.optString("grade", null);
        subject = json.optString("subject", null);
        filteredTag = json.optString("tag", null);
        rewards = json.optInt("reward");
        coinsCount = json.optInt("coins", 0);
        replysCount = json.optInt("comment_num");
        // Anything parsed from the server has been accepted there, so it is marked submitted
        // whatever the solve key says.
        postStatus.setStatus(STATUS_SUBMITTED);
        // Without a status key the solve status stays 0, which isSolved reads as unsolved. A
        // server value of 1 becomes 2, which is also unsolved.
        if (json.has("status")) {
            // The server sends 0 for solved; locally 1 means solved (server value plus one).
            postStatus.setSolveStatus(json.optInt("status") + 1);
        }
        // Converts seconds to milliseconds: submit_time 1500 gives 1500000. A missing key gives 0,
        // which is the case where only the text time below is set.
        submitTime = json.optLong("submit_time") * 1000L;
        questionSquareTime = json.optString("time", null);
        questionThumbUrl = json.optString("thumbnail_url", null);
        photoUrl = json.optString("photo_url", null);
        shared_url = json.optString("shared_url", "");
        searchResultQuestionId = json.optLong("image_search_id");
        postTarget = json.optInt("target");
        // Entries that are not JSON objects are skipped, so the list can be shorter than the
        // server's array.
        JSONArray friends = json.optJSONArray("refered_friends");
        if (friends != null) {
            for (int i = 0; i < friends.length(); i++) {
                JSONObject friend = friends.optJSONObject(i);
                if (friend != null) {
                    referedFriends.add(new User(friend));
                }
            }
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes, so adding or moving a field means changing
     * both. This constructor does not call Post(), but the field initializers still run, so
     * postStatus and referedFriends exist before they are filled.
     */
    protected Post(Parcel in) {
        postId = in.readLong();
        user = in.readParcelable(User.class.getClassLoader());
        submitTime = in.readLong();
        questionSquareTime = in.readString();
        questionInformation = in.readString();
        grade = in.readString();
        subject = in.readString();
        filteredTag = in.readString();
        coinsCount = in.readInt();
        replysCount = in.readInt();
        rewards = in.readInt();
        // Status first, then solve status, matching the two writes in writeToParcel.
        postStatus.setStatus(in.readInt());
        postStatus.setSolveStatus(in.readInt());
        searchResultQuestionId = in.readLong();
        postTarget = in.readInt();
        shared_url = in.readString();
        clientImageName = in.readString();
        photoUrl = in.readString();
        questionThumbUrl = in.readString();
        // Appends to the empty list created by the field initializer.
        in.readTypedList(referedFriends, User.CREATOR);
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Submit time in milliseconds; 0 when the server gave only a text time.
     */
    public long getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }

    public String getQuestionSquareTime() {
        return questionSquareTime;
    }

    public void setQuestionSquareTime(String questionSquareTime) {
        this.questionSquareTime = questionSquareTime;
    }

    public String getQuestionInformation() {
        return questionInformation;
    }

    public void setQuestionInformation(String questionInformation) {
        this.questionInformation = questionInformation;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getFilteredTag() {
        return filteredTag;
    }

    public void setFilteredTag(String filteredTag) {
        this.filteredTag = filteredTag;
    }

    public int getCoinsCount() {
        return coinsCount;
    }

    public void setCoinsCount(int coinsCount) {
        this.coinsCount = coinsCount;
    }

    public int getReplysCount() {
        return replysCount;
    }

    public void setReplysCount(int replysCount) {
        this.replysCount = replysCount;
    }

    public int getRewards() {
        return rewards;
    }

    public void setRewards(int rewards) {
        this.rewards = rewards;
    }

    public PostStatus getPostStatus() {
        return postStatus;
    }

    /**
     * Sets the post's life-cycle status (STATUS_LOCAL, STATUS_SUBMITTED); the solve status is kept.
     */
    public void setPostStatus(int status) {
        postStatus.setStatus(status);
    }

    /**
     * Sets the solve status; 1 means solved.
     */
    public void setResolveStatus(int solveStatus) {
        postStatus.setSolveStatus(solveStatus);
    }

    public long getSearchResultQuestionId() {
        return searchResultQuestionId;
    }

    public void setSearchResultQuestionId(long searchResultQuestionId) {
        this.searchResultQuestionId = searchResultQuestionId;
    }

    public int getPostTarget() {
        return postTarget;
    }

    public void setPostTarget(int postTarget) {
        this.postTarget = postTarget;
    }

    public String getShared_url() {
        return shared_url;
    }

    public void setShared_url(String shared_url) {
        this.shared_url = shared_url;
    }

    public String getClientImageName() {
        return clientImageName;
    }

    public void setClientImageName(String clientImageName) {
        this.clientImageName = clientImageName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getQuestionThumbUrl() {
        return questionThumbUrl;
    }

    public void setQuestionThumbUrl(String questionThumbUrl) {
        this.questionThumbUrl = questionThumbUrl;
    }

    public ArrayList<User> getReferedFriends() {
        // Returns the post's own list, so callers adding to it change the post.
        return referedFriends;
    }

    public void setReferedFriends(ArrayList<User> referedFriends) {
        this.referedFriends = referedFriends == null ? new ArrayList<User>() : referedFriends;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(postId);
        // A null user is written as a null marker and read back as null by readParcelable.
        dest.writeParcelable(user, flags);
        dest.writeLong(submitTime);
        dest.writeString(questionSquareTime);
        dest.writeString(questionInformation);
        dest.writeString(grade);
        dest.writeString(subject);
        dest.writeString(filteredTag);
        dest.writeInt(coinsCount);
        dest.writeInt(replysCount);
        dest.writeInt(rewards);
        // PostStatus is not Parcelable itself, so its two ints are written inline here.
        dest.writeInt(postStatus.getStatus());
        dest.writeInt(postStatus.getSolveStatus());
        dest.writeLong(searchResultQuestionId);
        dest.writeInt(postTarget);
        dest.writeString(shared_url);
        dest.writeString(clientImageName);
        dest.writeString(photoUrl);
        dest.writeString(questionThumbUrl);
        dest.writeTypedList(referedFriends);
    }

    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    /**
     * Life-cycle status of a post plus whether its question is solved (solve status 1).
     */
    public static class PostStatus {
        private int status;
        private int solveStatus;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getSolveStatus() {
            return solveStatus;
        }

        public void setSolveStatus(int solveStatus) {
            this.solveStatus = solveStatus;
        }

        /**
         * Only 1 counts as solved; 0 (no status from the server) and 2 (server status 1) do not.
         */
        public boolean isSolved() {
            return solveStatus == 1;
        }

        /**
         * Changes only the solve status; the life-cycle status is left as it was.
         */
        public void markThisQuestionAsSolved() {
            solveStatus = 1;
        }
    }
}
