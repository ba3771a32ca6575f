/*
 * Holds the state of one photographed question through its round trip to the server. The local
 * image path and names are set first. Then parseUploadResult and parseAnswerResult copy in the
 * record id, hash, URLs and answer state from the submit reply. Both parse methods keep a field's
 * current value when its key is missing, so they can be applied to partial replies in either
 * order. The answer state lives in one QuestionStatus object that getStatus and getAnswerStatus
 * both return, and the Parcel constructor and writeToParcel must list the same fields in the same
 * order.
 */
package com.obtezo.zuoyeshenqi.afanti.basicclass;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A photographed question: the local image, the search record the server made for it and the
 * state of its answer.
 */
public class Question implements Parcelable {

    private String imagePath;
    private String imageName;
    private String clientImageName;
    private String photoUrl;
    private String thumbnailUrl;
    private String sharedUrl;
    private long searchResultQuestionId;
    private String questionHash;
    private long submitTime;
    /**
     * Kept beside user so the id survives in the Parcel even when user is null; setUser keeps the
     * two in step.
     */
    private int userId;
    private User user;
    private int reviewStatus;
    private int answerType;
    private String answerMd5;
    private String feedback;
    private int feedbackState;
    /**
     * Final and shared: every holder of the object from getStatus sees later parses and
     * setQuestionStatus calls.
     */
    private final QuestionStatus status = new QuestionStatus();

    public Question() {
        // Only newly built questions are stamped with the current time; a question from a Parcel
        // takes the stored time instead.
        submitTime = System.currentTimeMillis();
    }

    /**
     * Mirrors writeToParcel field by field, so a field added to one must be added at the same
     * place in the other.
     */
    protected Question(Parcel in) {
        imagePath = in.readString();
        imageName = in.readString();
        clientImageName = in.readString();
        photoUrl = in.readString();
        thumbnailUrl = in.readString();
        sharedUrl = in.readString();
        searchResultQuestionId = in.readLong();
        questionHash = in.readString();
        submitTime = in.readLong();
        userId = in.readInt();
        user = in.readParcelable(User.class.getClassLoader());
        reviewStatus = in.readInt();
        answerType = in.readInt();
        answerMd5 = in.readString();
        feedback = in.readString();
        feedbackState = in.readInt();
        status.questionStatus = in.readInt();
    }

    /**
     * Reads the upload part of the submit reply: image_search_id, question_hash, photo_url,
     * thumbnail_url and shared_url. Keys that are absent keep the current values.
     */
    public void parseUploadResult(JSONObject json) {
        // Passing the current value as the fallback is what keeps absent keys unchanged. For
        // example, a reply with only photo_url updates that URL and leaves the id and hash as they
        // were.
        searchResultQuestionId = json.optLong("image_search_id", searchResultQuestionId);
        questionHash = json.optString("question_hash", questionHash);
        photoUrl = json.optString("photo_url", photoUrl);
        thumbnailUrl = json.optString("thumbnail_url", thumbnailUrl);
        sharedUrl = json.optString("shared_url", sharedUrl);
    }

    /**
     * Reads the answer part of the submit reply: question_status (1 = answer found), answer_type,
     * review_status and answer_md5.
     */
    public void parseAnswerResult(JSONObject json) {
        // The code goes into the shared status object, so the change shows through getStatus and
        // getAnswerStatus alike.
        status.questionStatus = json.optInt("question_status", status.questionStatus);
        answerType = json.optInt("answer_type", answerType);
        reviewStatus = json.optInt("review_status", reviewStatus);
        answerMd5 = json.optString("answer_md5", answerMd5);
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Also names the image after the file when no name is set yet.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        // Only the first path names the image, and it sets both names to the full path. Once
        // imageName is set, later paths leave the names alone, though clientImageName is
        // overwritten here if only that name had been set before.
        if (imageName == null && imagePath != null) {
            imageName = imagePath;
            clientImageName = imagePath;
        }
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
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

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getSharedUrl() {
        return sharedUrl;
    }

    public void setSharedUrl(String sharedUrl) {
        this.sharedUrl = sharedUrl;
    }

    /**
     * The server's id of the search record (image_search_id).
     */
    public long getSearchResultQuestionId() {
        return searchResultQuestionId;
    }

    public void setSearchResultQuestionId(long searchResultQuestionId) {
        this.searchResultQuestionId = searchResultQuestionId;
    }

    /**
     * Another name for searchResultQuestionId; both getter pairs read and write the same field.
     */
    public long getImageSearchId() {
        return searchResultQuestionId;
    }

    public void setImageSearchId(long imageSearchId) {
        this.searchResultQuestionId = imageSearchId;
    }

    public String getQuestionHash() {
        return questionHash;
    }

    public void setQuestionHash(String questionHash) {
        this.questionHash = questionHash;
    }

    /**
     * Submit time in milliseconds.
     */
    public long getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
        // A null user clears the object but leaves the last userId in place.
        if (user != null) {
            userId = user.getUserId();
        }
    }

    public int getReviewStatus() {
        return reviewStatus;
    }

    public void setReviewStatus(int reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public int getAnswerType() {
        return answerType;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public String getAnswerMd5() {
        return answerMd5;
    }

    public void setAnswerMd5(String answerMd5) {
        this.answerMd5 = answerMd5;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public int getFeedbackState() {
        return feedbackState;
    }

    public void setFeedbackState(int feedbackState) {
        this.feedbackState = feedbackState;
    }

    /**
     * State of the question: 1 answer found, -1 upload failed, -3 answer being downloaded.
     */
    public QuestionStatus getStatus() {
        return status;
    }

    /**
     * The same state object as getStatus(), read after the answer part was parsed.
     */
    public QuestionStatus getAnswerStatus() {
        return status;
    }

    public void setQuestionStatus(int questionStatus) {
        status.questionStatus = questionStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeString(imageName);
        dest.writeString(clientImageName);
        dest.writeString(photoUrl);
        dest.writeString(thumbnailUrl);
        dest.writeString(sharedUrl);
        dest.writeLong(searchResultQuestionId);
        dest.writeString(questionHash);
        dest.writeLong(submitTime);
        dest.writeInt(userId);
        // writeParcelable accepts null, which readParcelable returns as null.
        dest.writeParcelable(user, flags);
        dest.writeInt(reviewStatus);
        dest.writeInt(answerType);
        dest.writeString(answerMd5);
        dest.writeString(feedback);
        dest.writeInt(feedbackState);
        // Only the int inside QuestionStatus is stored; the Parcel constructor writes it into the
        // new object's own status.
        dest.writeInt(status.questionStatus);
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    /**
     * Holder of the question's state code.
     */
    public static class QuestionStatus {
        /**
         * Public and mutable so that both parse methods and setQuestionStatus write it directly.
         */
        public int questionStatus;
    }
}
