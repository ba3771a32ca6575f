package com.obtezo.zuoyeshenqi.afanti.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A finished order as the success screen shows it: what was bought (charge type 1 = money,
 * 2 = VIP, 3 = tutoring card), the amount in fen, its validity, the order number, time and pay
 * way, and an optional page to open afterwards.
 */
public class Indent implements Parcelable {
    private int chargeType;
    private int amount;
    private String title;
    /** "label:date" text, e.g. "有效期:2017-09-01". */
    private String validity;
    /** State of a bought card; 1 = not active yet. */
    private int cardState;
    private String orderNumber;
    /** Unix time in seconds. */
    private long time;
    private String payWay;
    private String buttonText;
    /** Which flow started the order, e.g. "wb" for whiteboard tutoring. */
    private String pipeline;
    /** Page to open after the success screen, or null. */
    public String targetUrl;

    public Indent() {
    }

    protected Indent(Parcel in) {
        chargeType = in.readInt();
        amount = in.readInt();
        title = in.readString();
        validity = in.readString();
        cardState = in.readInt();
        orderNumber = in.readString();
        time = in.readLong();
        payWay = in.readString();
        buttonText = in.readString();
        pipeline = in.readString();
        targetUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(chargeType);
        dest.writeInt(amount);
        dest.writeString(title);
        dest.writeString(validity);
        dest.writeInt(cardState);
        dest.writeString(orderNumber);
        dest.writeLong(time);
        dest.writeString(payWay);
        dest.writeString(buttonText);
        dest.writeString(pipeline);
        dest.writeString(targetUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Indent> CREATOR = new Creator<Indent>() {
        @Override
        public Indent createFromParcel(Parcel in) {
            return new Indent(in);
        }

        @Override
        public Indent[] newArray(int size) {
            return new Indent[size];
        }
    };

    /** Formats a Unix time in seconds as "yyyy-MM-dd HH:mm". */
    public static String formatTime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public int getCardState() {
        return cardState;
    }

    public void setCardState(int cardState) {
        this.cardState = cardState;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getPipeline() {
        return pipeline;
    }

    public void setPipeline(String pipeline) {
        this.pipeline = pipeline;
    }
}
