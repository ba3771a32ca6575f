/*
 * Stores one activity's settings as an ActivityPojo in the private "activity" SharedPreferences
 * file, and turns a pojo into a Bundle of upper-case extras. save writes every field and load
 * reads them back under the same keys. Any key that was never written falls back to an empty
 * string, 0 or false, so a load after clear returns an all-default pojo. The key constants tie
 * save and load together, while toBundle uses its own extra names.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.obtezo.zuoyeshenqi.afanti.pojo.ActivityPojo;

public class ActivityPreferences {

	/**
	 * Name of the preferences file. load, save and clear must all open this same file, because
	 * clear wipes everything in it.
	 */
	private static final String PREFS_NAME = "activity";
	private static final String KEY_TARGET_URL = "target_url";
	private static final String KEY_SHARE_TITLE = "share_title";
	private static final String KEY_SHARE_CONTENT = "share_content";
	private static final String KEY_SHARE_TARGET_URL = "share_target_url";
	private static final String KEY_SHARE_IMG = "share_img";
	private static final String KEY_SHARE_ORIGIN_IMAGE  = "share_origin_image";
	private static final String KEY_SHARE = "share";
	private static final String KEY_ACTIVITY_ID = "activity_id";
	private static final String KEY_SHARE_FROM = "share_from";
	private static final String KEY_AD_REF = "ad_ref";
	private static final String KEY_NEED_LOGIN = "need_login";

	/**
	 * Each getter's type must match what save wrote for that key. SharedPreferences throws
	 * ClassCastException when a key stored with putInt is read with getString, for example.
	 */
	public static ActivityPojo load(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		ActivityPojo activityPojo = new ActivityPojo();
		activityPojo.targetUrl = preferences.getString(KEY_TARGET_URL, "");
		activityPojo.shareTitle = preferences.getString(KEY_SHARE_TITLE, "");
		activityPojo.shareContent = preferences.getString(KEY_SHARE_CONTENT, "");
		activityPojo.shareTargetUrl = preferences.getString(KEY_SHARE_TARGET_URL, "");
		activityPojo.shareImg = preferences.getString(KEY_SHARE_IMG, "");
		activityPojo.share = preferences.getInt(KEY_SHARE, 0);
		activityPojo.shareOriginImage = preferences.getString(KEY_SHARE_ORIGIN_IMAGE,"");
		activityPojo.activityId = preferences.getInt(KEY_ACTIVITY_ID, 0);
		activityPojo.shareFrom = preferences.getInt(KEY_SHARE_FROM, 0);
		activityPojo.ad_ref = preferences.getInt(KEY_AD_REF, 0);
		activityPojo.needLogin = preferences.getBoolean(KEY_NEED_LOGIN, false);
		return activityPojo;
	}

	/**
	 * Reads through the getters and never touches preferences, so it works on a pojo from load or
	 * from anywhere else.
	 */
	public static Bundle toBundle(ActivityPojo activityPojo) {
		Bundle bundle = new Bundle();
		bundle.putInt("ACTIVITY_ID", activityPojo.getActivityId());
		bundle.putString("TARGET_URL",
				activityPojo.getTargetUrl());
		bundle.putBoolean("NEED_LOGIN", activityPojo.isNeedLogin());
		// Only the value 1 counts as shareable; 0, 2 or -1 all give false.
		bundle.putBoolean("SHARE_ABLE",
				activityPojo.getShare() == 1 ? true : false);
		bundle.putString("SHARE_TITLE",
				activityPojo.getShareTitle());
		bundle.putString("SHARE_CONTENT",
				activityPojo.getShareContent());
		bundle.putString("SHARE_TARGET_URL",
				activityPojo.getShareTargetUrl());
		bundle.putString("SHARE_IMAGE",
				activityPojo.getShareImg());
		bundle.putString("SHARE_ORIGIN_IMAGE",
				activityPojo.getShareOriginImage());
		bundle.putInt("SHARE_FROM", activityPojo.getShareFrom());
		bundle.putInt(ActivityExtraKeys.AD_REF, activityPojo.getAd_ref());
		return bundle;
	}

	/**
	 * Writes all eleven fields through one editor. A null string field removes its key, so a later
	 * load returns "" for it.
	 */
	public static void save(Context context, ActivityPojo activityPojo) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KEY_TARGET_URL, activityPojo.targetUrl);
		editor.putString(KEY_SHARE_TITLE, activityPojo.shareTitle);
		editor.putString(KEY_SHARE_CONTENT, activityPojo.shareContent);
		editor.putString(KEY_SHARE_TARGET_URL, activityPojo.shareTargetUrl);
		editor.putString(KEY_SHARE_IMG, activityPojo.shareImg);
		editor.putString(KEY_SHARE_ORIGIN_IMAGE,activityPojo.shareOriginImage);
		editor.putInt(KEY_SHARE, activityPojo.share);
		editor.putInt(KEY_ACTIVITY_ID, activityPojo.activityId);
		editor.putInt(KEY_SHARE_FROM, activityPojo.shareFrom);
		editor.putInt(KEY_AD_REF, activityPojo.ad_ref);
		editor.putBoolean(KEY_NEED_LOGIN, activityPojo.needLogin);
		// commit writes synchronously and blocks the calling thread until the file is updated.
		editor.commit();
	}

	/**
	 * Removes every key in the file, not just the ones declared here, and commits before
	 * returning.
	 */
	public static void clear(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}
}
