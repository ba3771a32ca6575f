/*
 * Describes one book of homework answers: an id, cover images, names, a share link and message,
 * plus lists of tag and answer strings. Instances come from the String constructor parsing JSON,
 * from CREATOR when unparceled, or empty from the no-argument constructor followed by the setters.
 * Parcel reads are positional, so writeToParcel and createFromParcel must keep one field order.
 */
package com.obtezo.zuoyeshenqi.afanti.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Log2;

public class HomeworkEntity implements Parcelable {
    public static final Creator<HomeworkEntity> CREATOR = new Creator<HomeworkEntity>() {
        @Override
        public HomeworkEntity createFromParcel(Parcel source) {
            // Builds through the no-argument constructor and assigns fields in the exact order
            // writeToParcel wrote them; createStringArrayList returns null wherever a null list
            // was written.
            HomeworkEntity homeworkEntity = new HomeworkEntity();
            homeworkEntity.bookId = source.readLong();
            homeworkEntity.bookCoverUrl = source.readString();
            homeworkEntity.bookName = source.readString();
            homeworkEntity.publishName = source.readString();
            homeworkEntity.coverThumbUrl = source.readString();
            homeworkEntity.shareUrl = source.readString();
            homeworkEntity.shareMg = source.readString();
            homeworkEntity.tags = source.createStringArrayList();
            homeworkEntity.answers = source.createStringArrayList();
            return homeworkEntity;
        }

        @Override
        public HomeworkEntity[] newArray(int size) {
            return new HomeworkEntity[size];
        }
    };
    private static final String TAG = "HomeworkEntity";
    private long bookId;
    private String bookCoverUrl;
    private String bookName;
    private String publishName;
    private String coverThumbUrl;
    private String shareUrl;
    /**
     * The only optional JSON field; it stays null when share_msg is absent.
     */
    private String shareMg;
    private List<String> tags;
    private List<String> answers;

    /**
     * Leaves tags and answers null, unlike the String constructor, so getTags and getAnswers
     * return null until the setters fill them.
     */
    public HomeworkEntity() {

    }

    /**
     * Parses the keys one after another inside a single try; the first JSONException stops
     * parsing, is only logged, and leaves the later fields at their defaults, so a partly filled
     * entity can come back. Example: with publish_name missing, bookId, bookCoverUrl and bookName
     * are set, while shareUrl, shareMg and coverThumbUrl stay null and tags and answers stay
     * empty.
     */
    public HomeworkEntity(String homeworkInfo) {
        // Both lists are created before parsing, so they are non-null even if parsing fails.
        tags = new ArrayList<>();
        answers = new ArrayList<>();
        try {
            JSONObject entityJsonObject = new JSONObject(homeworkInfo);
            bookId = entityJsonObject.getLong("book_id");
            bookCoverUrl = entityJsonObject.getString("cover_url");
            bookName = entityJsonObject.getString("book_name");
            publishName = entityJsonObject.getString("publish_name");
            shareUrl = entityJsonObject.getString("share_url");
            if (entityJsonObject.has("share_msg")) {
                shareMg = entityJsonObject.getString("share_msg");
            }
            coverThumbUrl = entityJsonObject.getString("cover_thumbnail_url");
            // tags and book_detail are read with getString and parsed again, which accepts either
            // a JSON array or an array written as a string.
            JSONArray tagsArray = new JSONArray(entityJsonObject.getString("tags"));
            for (int i = 0; i < tagsArray.length(); i++) {
                Log2.debug(TAG, "tags " + tagsArray.getString(i));
                tags.add(tagsArray.getString(i));
            }

            JSONArray detailAnswerArray = new JSONArray(entityJsonObject.getString("book_detail"));
            for (int i = 0; i < detailAnswerArray.length(); i++) {
                Log2.debug(TAG, "answer " + i + " " + detailAnswerArray.getString(i));
                answers.add(detailAnswerArray.getString(i));
            }
        } catch (JSONException e) {
            // Logged at verbose level only; callers get no signal that parsing failed.
            Log2.verbose(TAG, "" + e);

        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: bookId, then six strings from bookCoverUrl to shareMg, then tags, then answers.
        dest.writeLong(bookId);
        dest.writeString(bookCoverUrl);
        dest.writeString(bookName);
        dest.writeString(publishName);
        dest.writeString(coverThumbUrl);
        dest.writeString(shareUrl);
        dest.writeString(shareMg);
        dest.writeStringList(tags);
        dest.writeStringList(answers);
    }

    public List<String> getAnswers() {
        return answers;
    }

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public long getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getCoverThumbUrl() {
        return coverThumbUrl;
    }

    public String getPublishName() {
        return publishName;
    }

    public String getShareMg() {
        return shareMg;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setCoverThumbUrl(String coverThumbUrl) {
        this.coverThumbUrl = coverThumbUrl;
    }

    public void setPublishName(String publishName) {
        this.publishName = publishName;
    }

    public void setShareMg(String shareMg) {
        this.shareMg = shareMg;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
