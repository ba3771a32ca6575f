package com.obtezo.zuoyeshenqi.afanti.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.InstallationId;

/**
 * The signed-in user's profile. One instance per process; every setter writes through to the
 * "user_info" preferences, so the profile survives a restart. The account id itself is kept by
 * LeshangxueApplication (login_info) and copied into {@link #userID}.
 */
public class UserInfo extends User {
    private static final String PREFS = "user_info";
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private static UserInfo instance;

    /** Account id; 0 or less while nobody is signed in. */
    public int userID;
    public String userName;
    public String iconURL;

    private final SharedPreferences prefs;
    private final List<CashBalanceListener> balanceListeners = new ArrayList<>();

    private UserInfo(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        userName = prefs.getString("user_name", "");
        iconURL = prefs.getString("icon_url", "");
    }

    public static synchronized UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo(LeshangxueApplication.getGlobalContext());
        }
        return instance;
    }

    private void save(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private void save(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public int getUserId() {
        return userID;
    }

    /** Same id as {@link #getUserId()}; the push code compares it with the stored "uid". */
    public int getUserId2() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getName() {
        return userName;
    }

    public void setUserName(String name) {
        userName = name;
        save("user_name", name);
    }

    /** The user name, or the real name when no user name is set. */
    public String getDisplayName() {
        return TextUtils.isEmpty(userName) ? getRealName() : userName;
    }

    public String getRealName() {
        return prefs.getString("real_name", "");
    }

    public void setRealName(String realName) {
        save("real_name", realName);
    }

    public String getIconUrl() {
        return iconURL;
    }

    public void setIconUrl(String url) {
        iconURL = url;
        save("icon_url", url);
    }

    /** Certification flag shown on the avatar (0 = none). */
    public int getCertify() {
        return prefs.getInt("certify", 0);
    }

    public String getTelephone() {
        return prefs.getString("telephone", "");
    }

    public void setTelephone(String telephone) {
        save("telephone", telephone);
    }

    public String getQQ() {
        return prefs.getString("qq", "");
    }

    public void setQQ(String qq) {
        save("qq", qq);
    }

    /** Grade name such as "初一"; null when not set. */
    public String getGrade() {
        return prefs.getString("grade", null);
    }

    /** Sets the grade in memory, and in the store as well when persist is true. */
    public void setGrade(String grade, boolean persist) {
        SharedPreferences.Editor editor = prefs.edit().putString("grade", grade);
        if (persist) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /** Gender name; null when not set. */
    public String getSextual() {
        return prefs.getString("sex", null);
    }

    public void setSextual(String sex) {
        save("sex", sex);
    }

    /** Birthday, or null when not set or not parseable. */
    public Date getBirthday() {
        String value = prefs.getString("birthday", null);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    public void setBirthday(Date birthday) {
        save("birthday", birthday == null ? null : new SimpleDateFormat(DATE_FORMAT, Locale.US).format(birthday));
    }

    public String getSecretId() {
        return prefs.getString("secret_id", "");
    }

    /** Install id of this installation (see InstallationId). */
    public String getInstallId() {
        return InstallationId.getInstance().getInstallId();
    }

    /** Makes sure an install id exists, creating and storing one on first use. */
    public void checkInstallId(Context context) {
        getInstallId();
    }

    public String getPushId() {
        return prefs.getString("push_id", null);
    }

    public void setPushId(String pushId) {
        save("push_id", pushId);
    }

    public String getPushChannel() {
        return prefs.getString("push_channel", null);
    }

    public void setPushChannel(String channel) {
        save("push_channel", channel);
    }

    /** Cash balance in yuan as the server formats it, e.g. "12.50"; "" when unknown. */
    public String getCashBalance() {
        return prefs.getString("cash_balance", "");
    }

    /** Stores the balance and tells the registered listeners when it changed. */
    public void setCashBalance(String balance) {
        boolean changed = !TextUtils.equals(balance, getCashBalance());
        save("cash_balance", balance);
        if (changed) {
            for (CashBalanceListener listener : new ArrayList<>(balanceListeners)) {
                listener.onCashBalanceChanged(balance);
            }
        }
    }

    /** The cash balance as a number of yuan; 0 when unknown. */
    public float getCashBalanceYuan() {
        try {
            return Float.parseFloat(getCashBalance());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** Coins (学币) as the server last reported them (/get_user_info/); 0 when unknown. */
    public float getAccount_balance() {
        return prefs.getInt("account_balance", 0);
    }

    public void setAccount_balance(int coins) {
        save("account_balance", coins);
    }

    public void addOnCashBalanceChangeListener(CashBalanceListener listener) {
        if (listener != null && !balanceListeners.contains(listener)) {
            balanceListeners.add(listener);
        }
    }

    public void removeOnCashBalanceChangeListener(CashBalanceListener listener) {
        balanceListeners.remove(listener);
    }

    public void setIsVip(int vip) {
        save("member_user", vip);
    }

    public boolean isVip() {
        return prefs.getInt("member_user", 0) == 1;
    }

    /** VIP deadline text as sent by the server. */
    public void setVipValidity(String deadline) {
        save("member_deadline", deadline);
    }

    /** Remaining VIP days. */
    public void setVipDate(int remainDays) {
        save("member_remain_days", remainDays);
    }

    /** Writes the in-memory name fields after a login filled them and marks the account signed in. */
    public void login() {
        prefs.edit().putString("user_name", userName).putString("icon_url", iconURL).apply();
        LeshangxueApplication.getGlobalContext().onLogin();
    }

    /** Forgets the whole profile, in memory and in the store. */
    public void clearAll() {
        prefs.edit().clear().apply();
        userID = 0;
        userName = "";
        iconURL = "";
    }
}
