package com.obtezo.zuoyeshenqi.afanti.basicclass;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Context handed along with a request for live whiteboard tutoring ("wbExtraData" extra): the
 * question the pupil is stuck on, if any, and where the request comes from.
 */
public class WhiteBoardExtraData implements Parcelable {

    /** Question id, -1 when the tutoring is not about a stored question. */
    public int questionId;
    /** Subject id of that question, -1 when unknown. */
    public int subjectId;
    /** Where the request comes from: 1 the teacher lists. */
    public int fromType;
    /** Local path or url of the question picture, "" when none. */
    public String imagePath;

    public WhiteBoardExtraData() {
        this(-1, -1, 1, "");
    }

    public WhiteBoardExtraData(int questionId, int subjectId, int fromType, String imagePath) {
        this.questionId = questionId;
        this.subjectId = subjectId;
        this.fromType = fromType;
        this.imagePath = imagePath;
    }

    protected WhiteBoardExtraData(Parcel in) {
        questionId = in.readInt();
        subjectId = in.readInt();
        fromType = in.readInt();
        imagePath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(questionId);
        dest.writeInt(subjectId);
        dest.writeInt(fromType);
        dest.writeString(imagePath);
    }

    public static final Creator<WhiteBoardExtraData> CREATOR = new Creator<WhiteBoardExtraData>() {
        @Override
        public WhiteBoardExtraData createFromParcel(Parcel in) {
            return new WhiteBoardExtraData(in);
        }

        @Override
        public WhiteBoardExtraData[] newArray(int size) {
            return new WhiteBoardExtraData[size];
        }
    };
}
