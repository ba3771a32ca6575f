/*
 * Carries one vocabulary word and its short explanation, filled by Gson from the words, brief and
 * word_id keys or by the two-argument constructor, and passed between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel handle the same four fields in the same
 * order, so a new field has to be added to both at the same position.
 */
package com.obtezo.zuoyeshenqi.afanti.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EnglishWordEntity implements Parcelable {
    public static final Creator<EnglishWordEntity> CREATOR = new Creator<EnglishWordEntity>() {
        @Override
        public EnglishWordEntity createFromParcel(Parcel source) {
            return new EnglishWordEntity(source);
        }

        @Override
        public EnglishWordEntity[] newArray(int size) {
            return new EnglishWordEntity[size];
        }
    };
    @SerializedName("words")
    private String word;

    @SerializedName("brief")
    private String explain;
    @SerializedName("word_id")
    private long id;
    /**
     * No SerializedName, so Gson binds it by field name; the two-argument constructor leaves both
     * it and id at 0.
     */
    private int isCollected;

    public EnglishWordEntity(String word, String explain) {
        this.word = word;
        this.explain = explain;
    }


    public EnglishWordEntity(Parcel in) {
        word = in.readString();
        explain = in.readString();
        id = in.readLong();
        isCollected = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(word);
        dest.writeString(explain);
        dest.writeLong(id);
        dest.writeInt(isCollected);
    }

    public int getCollected() {
        return isCollected;
    }

    public void setCollected(int isCollected) {
        this.isCollected = isCollected;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public long getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    /**
     * Returns the same int as getCollected, not a boolean.
     */
    public int isCollected() {
        return isCollected;
    }

}
