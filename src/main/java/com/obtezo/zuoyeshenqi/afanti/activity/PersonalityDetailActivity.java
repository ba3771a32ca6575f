/*
 * Fills the profile rows from the UserInfo singleton in onResume, so values changed on the
 * per-field screens show when the user returns. One click handler dispatches on the row id: the
 * avatar row starts the gallery picker and every other row starts its change screen. The avatar
 * runs a chain of pick, crop and upload. onActivityResult sends the picked URI to
 * ProcessUserPhotoActivity, then sends that screen's COMPRESSED_PATH to uploadAvatar, which stores
 * the returned icon_url in UserInfo and displays it.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ResponseListener;
import unnamed.ResponseParser;
import unnamed.ToastUtil;

/**
 * The signed-in user's profile (MessageRouter target 15): name, real name, QQ, gender, grade
 * and birthday; each row opens the screen that changes it. The avatar row picks a photo from the
 * gallery, crops it (ProcessUserPhotoActivity) and uploads it. Not signed in, it leads to sign-in.
 */
public class PersonalityDetailActivity extends BackActionBarActivity implements View.OnClickListener {
    /**
     * These codes mark the two steps of the avatar chain in onActivityResult: the gallery pick,
     * then the crop.
     */
    private static final int REQUEST_PICK_PHOTO = 1;
    private static final int REQUEST_CROP_PHOTO = 2;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_personality_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack("个人资料");
        // All seven rows share this activity as their listener, and onClick tells them apart by
        // view id.
        int[] rows = {R.id.rlPersonalityAvatar, R.id.rlPersonalityUserName, R.id.rlPersonalityRealName, R.id.rlPersonalityQQ,
                R.id.rlPersonalitySex, R.id.rlPersonalityGrade, R.id.rlPersonalityBirthday};
        for (int id : rows) {
            findViewById(id).setOnClickListener(this);
        }
        // The listeners are set before the login check. When checkLogin returns false, the screen
        // finishes.
        if (!ObtezoUtils.checkLogin(this)) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UserInfo user = UserInfo.getInstance();
        // Everything is read again on each resume, because the change screens write to UserInfo
        // and then return here.
        showAvatar(user.getIconUrl());
        setText(R.id.tvPersonalityUserName, user.getUserName());
        setText(R.id.tvPersonalityRealName, user.getRealName());
        setText(R.id.tvPersonalityQQ, user.getQQ());
        setText(R.id.tvPersonalitySex, user.getSextual());
        setText(R.id.tvPersonalityGrade, user.getGrade());
        // A birthday is formatted as year-month-day with dashes. A null birthday reaches setText
        // as null and shows "未设置".
        Date birthday = user.getBirthday();
        setText(R.id.tvPersonalityBirthday, birthday == null ? null
                : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(birthday));
    }

    /**
     * Both null and empty values show "未设置", so unset fields look the same whichever way they are
     * unset.
     */
    private void setText(int id, String value) {
        ((TextView) findViewById(id)).setText(value == null || value.length() == 0 ? "未设置" : value);
    }

    private void showAvatar(String url) {
        // An empty URL leaves the ImageView with whatever image it already shows.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, (ImageView) findViewById(R.id.ivPersonalityDetailAvatar));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop, or a result without an Intent, stops the chain here.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICK_PHOTO && data.getData() != null) {
            Uri uri = data.getData();
            // A file URI passes a plain file path, while any other scheme, such as content, passes
            // the whole URI string.
            String path = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
            startActivityForResult(new Intent(this, ProcessUserPhotoActivity.class).putExtra("PATH", path),
                    REQUEST_CROP_PHOTO);
        } else if (requestCode == REQUEST_CROP_PHOTO) {
            // The crop screen returns the saved picture's path under COMPRESSED_PATH, and that
            // path is uploaded as is.
            uploadAvatar(data.getStringExtra("COMPRESSED_PATH"));
        }
    }

    private void uploadAvatar(String path) {
        // The progress dialog is dismissed first in both the success and the error callback.
        showProgressDialog("上传中...");
        ApiClient.getInstance().changeUserPhoto(path, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgress();
                // A nonzero status shows the server's message and leaves the old avatar in place.
                if (ResponseParser.getStatus(response) != 0) {
                    ToastUtil.show(ResponseParser.getMessage(response));
                    return;
                }
                try {
                    // Bad JSON in data, or a missing icon_url, throws and ends in "上传失败" without
                    // updating UserInfo.
                    String url = new JSONObject(ResponseParser.getData(response)).getString("icon_url");
                    UserInfo.getInstance().setIconUrl(url);
                    showAvatar(url);
                    ToastUtil.show("头像已更新");
                } catch (Exception e) {
                    ToastUtil.show("上传失败");
                }
            }

            @Override
            public void onError(VolleyError error) {
                dismissProgress();
                ToastUtil.show("上传失败，请检查网络");
            }
        });
    }

    @Override
    public void onClick(View v) {
        Class<?> target;
        int id = v.getId();
        // Only the avatar row waits for a result. The other rows just start their screen and rely
        // on onResume to show the change.
        if (id == R.id.rlPersonalityAvatar) {
            startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK_PHOTO);
            return;
        } else if (id == R.id.rlPersonalityUserName) {
            target = ChangeUserNameActivity.class;
        } else if (id == R.id.rlPersonalityRealName) {
            target = ChangeRealNameActivity.class;
        } else if (id == R.id.rlPersonalityQQ) {
            target = ChangeUserQQActivity.class;
        } else if (id == R.id.rlPersonalitySex) {
            target = ChangeUserSexualActivity.class;
        } else if (id == R.id.rlPersonalityGrade) {
            target = ChangeGradeActivity.class;
        } else {
            // Any id not matched above lands here. Only the seven rows registered in onCreate
            // reach onClick.
            target = ChangeBirthdayActivity.class;
        }
        startActivity(new Intent(this, target));
    }
}
