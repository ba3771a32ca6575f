package com.obtezo.zuoyeshenqi.afanti.basicclass;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One note of the wrong-question notebook: grade and subject, and three parts (question, answer,
 * summary), each with a description and pictures.
 */
public class Collection implements Parcelable {
    public static final int GROUP_QUESTION = 0;
    public static final int GROUP_ANSWER = 1;
    public static final int GROUP_SUMMARY = 2;

    /** Upload states kept in status. */
    public static final int STATUS_UPLOADING = 1;
    public static final int STATUS_UPLOADED = 2;
    public static final int STATUS_FAILED = 3;

    private long collectionId;
    private long localCreateTime;
    private User user;
    private String grade;
    private String subject;
    private final String[] descriptions = new String[]{"", "", ""};
    private final ArrayList<ArrayList<UploadableImage>> images = new ArrayList<ArrayList<UploadableImage>>();
    private int status;
    private int deleteStatus;
    private int localVersion;
    private long serverCreateTime;
    private long serverUpdateTime;

    public Collection() {
        for (int i = 0; i < 3; i++) {
            images.add(new ArrayList<UploadableImage>());
        }
        localCreateTime = System.currentTimeMillis();
    }

    protected Collection(Parcel in) {
        this();
        collectionId = in.readLong();
        localCreateTime = in.readLong();
        user = in.readParcelable(User.class.getClassLoader());
        grade = in.readString();
        subject = in.readString();
        for (int i = 0; i < 3; i++) {
            descriptions[i] = in.readString();
            in.readTypedList(images.get(i), UploadableImage.CREATOR);
        }
        status = in.readInt();
        deleteStatus = in.readInt();
        localVersion = in.readInt();
        serverCreateTime = in.readLong();
        serverUpdateTime = in.readLong();
    }

    /**
     * The three picture groups in upload order (question, answer, summary); the lists are the
     * collection's own, so URLs set on the images stay in the note.
     */
    public static ArrayList<ArrayList<UploadableImage>> getImagesFromCollection(Collection collection) {
        return new ArrayList<ArrayList<UploadableImage>>(collection.images);
    }

    /**
     * The three descriptions in the same order as getImagesFromCollection.
     */
    public static ArrayList<String> getDescriptionFromCollection(Collection collection) {
        ArrayList<String> list = new ArrayList<String>(3);
        for (String description : collection.descriptions) {
            list.add(description == null ? "" : description);
        }
        return list;
    }

    public ArrayList<UploadableImage> getImages(int group) {
        return images.get(group);
    }

    public void setImages(int group, ArrayList<UploadableImage> groupImages) {
        images.get(group).clear();
        if (groupImages != null) {
            images.get(group).addAll(groupImages);
        }
    }

    public String getDescription(int group) {
        return descriptions[group];
    }

    public void setDescription(int group, String description) {
        descriptions[group] = description;
    }

    /**
     * Server id of the note; 0 until the first upload succeeded.
     */
    public long getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(long collectionId) {
        this.collectionId = collectionId;
    }

    /**
     * Creation time on the phone in milliseconds; identifies a note that has no server id yet.
     */
    public long getLocalCreateTime() {
        return localCreateTime;
    }

    public void setLocalCreateTime(long localCreateTime) {
        this.localCreateTime = localCreateTime;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDeleteStatus() {
        return deleteStatus;
    }

    /**
     * 1 marks a note deleted on the server.
     */
    public void setDeleteStatus(int deleteStatus) {
        this.deleteStatus = deleteStatus;
    }

    public int getLocalVersion() {
        return localVersion;
    }

    public void setLocalVersion(int localVersion) {
        this.localVersion = localVersion;
    }

    public long getServerCreateTime() {
        return serverCreateTime;
    }

    public void setServerCreateTime(long serverCreateTime) {
        this.serverCreateTime = serverCreateTime;
    }

    public long getServerUpdateTime() {
        return serverUpdateTime;
    }

    public void setServerUpdateTime(long serverUpdateTime) {
        this.serverUpdateTime = serverUpdateTime;
    }

    /**
     * The last server update time, else the local creation time, as "yyyy-MM-dd HH:mm".
     */
    public String getDisplayTime() {
        long time = serverUpdateTime > 0 ? serverUpdateTime : (serverCreateTime > 0 ? serverCreateTime : localCreateTime);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(collectionId);
        dest.writeLong(localCreateTime);
        dest.writeParcelable(user, flags);
        dest.writeString(grade);
        dest.writeString(subject);
        for (int i = 0; i < 3; i++) {
            dest.writeString(descriptions[i]);
            dest.writeTypedList(images.get(i));
        }
        dest.writeInt(status);
        dest.writeInt(deleteStatus);
        dest.writeInt(localVersion);
        dest.writeLong(serverCreateTime);
        dest.writeLong(serverUpdateTime);
    }

    public static final Creator<Collection> CREATOR = new Creator<Collection>() {
        @Override
        public Collection createFromParcel(Parcel in) {
            return new Collection(in);
        }

        @Override
        public Collection[] newArray(int size) {
            return new Collection[size];
        }
    };

    /**
     * Holder through which an adapter reads the note it shows; swapping collection and notifying
     * the adapter shows another note.
     */
    public static class CollectionState {
        public Collection collection;
    }
}
