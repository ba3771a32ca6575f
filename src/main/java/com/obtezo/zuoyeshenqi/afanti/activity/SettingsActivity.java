/*
 * Settings screen with a list of toggles saved to ConfigManager2, a clear-cache dialog, an about
 * entry and a logout button. Logout runs confirmLogout, then logout, which shows progress, then
 * requestLogout, then onLogoutFinished. onLogoutFinished runs whether the server call succeeds or
 * fails: it clears the local session through clearLocalSession and then opens MainActivity. The
 * logout button is shown only for an account login, and on each resume it is enabled for anyone
 * who is not anonymous.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;
import com.tencent.tauth.Tencent;

import unnamed.AccountManager;
import unnamed.ResponseParser;
import unnamed.ResponseListener;
import unnamed.PostManager;
import unnamed.SkinSettings;
import unnamed.SkinManager;
import unnamed.DatabaseHelper;
import unnamed.FileUtils;
import unnamed.RedPointManager;
import unnamed.AppLog;
import unnamed.ConfigManager2;
import unnamed.AlertDialogBuilder;
import unnamed.ToastUtil;
import unnamed.AppInfoUtils;
import unnamed.WhiteBoardRecorder;
import unnamed.SettingsAdapter;

public class SettingsActivity extends BackActionBarActivity {
    private static final String TAG="SettingsActivity";
    private ListView settingsList;
    private Button logoutButton;
    private Context context;
    /**
     * Stays -1 until a logout reply is parsed, so after a network error it is still -1.
     */
    public int logoutCode = -1;

    private void onLogoutFinished(){
        hideLoading(true);
        try{
            // Both branches clear the local session; only a server code of 0 adds the success
            // toast.
            if(logoutCode == 0){
                ToastUtil.show("退出成功");
                clearLocalSession();
            }else{
                clearLocalSession();
            }
        }catch(Exception e){
            AppLog.verbose(TAG, "error clearing current status, " + e.toString());
        }
        WhiteBoardRecorder.reset();
        startActivity(new Intent(this,MainActivity.class));
    }

    private void updateLogoutButton(){
        // Runs on every resume and re-enables the button after showLoading disabled it.
        if(LeshangxueApplication.getGlobalContext().getLoginStatus() == ObtezoUtils.LoginStatus.ANONYMOUS_USER_S){
            logoutButton.setEnabled(false);
        }else{
            logoutButton.setEnabled(true);
        }
    }
    /**
     * Resets all per-user state locally: skin, application caches, stored preferences, login
     * status, notifications, database cache, red points, app info cache, the QQ session and the
     * account session.
     */
    private void clearLocalSession(){
        // The default skin is applied only when a charged skin is active.
        if(SkinSettings.isSkinCharged()){
            SkinManager.getInstance().applyDefaultSkin((SkinManager.SkinLoadCallback) null);
        }
        LeshangxueApplication.getGlobalContext().clearUserCache();
        LeshangxueApplication.getGlobalContext().resetSessionState();
        LeshangxueApplication.getGlobalContext().setLoggedOut(true);
        // Each preference is reset and committed on its own.
        ConfigManager2
                .getInstance()
                .putString("package_grades", "")
                .commit();
        ConfigManager2
                .getInstance()
                .putInt("whiteborad_has_quality_course", 0)
                .commit();
        ConfigManager2
                .getInstance()
                .putInt("red_packet", 0)
                .commit();

        // Marking the user anonymous makes confirmLogout and updateLogoutButton treat them as
        // logged out from now on.
        LeshangxueApplication.getGlobalContext().setLoginStatus(ObtezoUtils.LoginStatus.ANONYMOUS_USER_S);
        NotificationManager nm =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        DatabaseHelper.getInstance().clearCache();

        // These red points are switched back to visible for the next user.
        RedPointManager.getInstance().getRedPoint("LITTLE_POINT_TASK_NOVICE").setVisible(true);
        RedPointManager.getInstance().getRedPoint("LITTLE_POINT_TASK_DAILY").setVisible(true);
        RedPointManager.getInstance().getRedPoint("LITTLE_POINT_MESSAGE").setVisible(true);

        AppInfoUtils.resetCache(this);
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // QQ logout is called only when its session is valid and has an open ID.
        if(mTencent.isSessionValid() && mTencent.getQQToken().getOpenId() != null){
            mTencent.logout(this);
        }

        // The remote logout happens only when AccountManager reports a login; the local account
        // session is cleared in both cases.
        if(AccountManager.getInstance(this).isLoggedIn()){
            AccountManager.getInstance(this).logoutRemote();
            AccountManager.getInstance(this).clearLocalSession();
        }else{
            AccountManager.getInstance(this).clearLocalSession();
        }
    }

    public void showClearCacheDialog(){
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setMessage((CharSequence)getResources().getString(R.string.settings_clear_data_message));
        builder.setPositiveButton(getResources().getString(R.string.dialog_positive), new AlertDialogBuilder.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                // Commits the per-user video_storage store before the cache files and the pictures
                // directory are cleared.
                DatabaseHelper.getStorage(getApplicationContext(),"video_storage",UserInfo.getInstance().userID).commit();

                LeshangxueApplication.clearCacheFiles();
                FileUtils.clearDirectory(Environment.DIRECTORY_PICTURES);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.dialog_negative), new AlertDialogBuilder.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void hideLoading(boolean disableButton){
        // Only dismisses the progress; a button disabled by showLoading stays disabled until
        // updateLogoutButton runs on resume.
        dismissProgress();
    }
    public void showLoading(boolean disableButton, String msg){
        showProgressDialog(msg);
        // Disabling the button stops a second logout tap while the request is pending.
        if(disableButton){
            logoutButton.setEnabled(false);
        }
    }
    public void openAbout(){
        startActivity(new Intent(SettingsActivity.this,AboutActivity.class));
    }
    public void logout(){
        showLoading(true, "退出登录中...");
        requestLogout();
    }
    public void confirmLogout(){
        // An anonymous user gets a warning instead of the confirmation dialog.
        if(LeshangxueApplication.getGlobalContext().getLoginStatus() == ObtezoUtils.LoginStatus.ANONYMOUS_USER_S){
            ToastUtil.showWarning("您当前尚未登录");
        }else{
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setMessage((CharSequence)getResources().getString(R.string.quit_dialog_message));
            builder.setPositiveButton(getResources().getString(R.string.dialog_positive), new AlertDialogBuilder.ButtonClickListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                    logout();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.dialog_negative), new AlertDialogBuilder.ButtonClickListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }
    public void requestLogout(){
        PostManager.getInstance().logout(new ResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                AppLog.verbose(TAG,"logout error: "+error);
                onLogoutFinished();
            }

            @Override
            public void onResponse(String response) {
                // A code of 0 also clears UserInfo before the shared finish path runs.
                logoutCode = ResponseParser.parseCode(response);
                if(logoutCode == 0){
                    UserInfo.getInstance().clearAll();
                }
                onLogoutFinished();
            }
        });
    }

    @Override
    protected int getLayoutResId(){
        return R.layout.activity_settings;
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        context = this;
        setActionBarAsBack("设置");

        settingsList = (ListView)findViewById(R.id.lvSettings);
        logoutButton = (Button)findViewById(R.id.btnSettingLogout);
        // Only an account login shows the button; every other status hides it.
        if(LeshangxueApplication.getGlobalContext().getLoginStatus() != ObtezoUtils.LoginStatus.ACCOUNT_LOGIN_SUCCESS_S){
            logoutButton.setVisibility(View.GONE);
        }else{
            logoutButton.setVisibility(View.VISIBLE);
        }
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLogout();
            }
        });

        //Create listener for ListViews
        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positions 3 and 4 act here, so these numbers must match the row order
                // produced by SettingsAdapter.
                switch(position){
                    case 3:
                        showClearCacheDialog();
                        break;
                    case 4:
                        openAbout();
                        break;
                    default:
                        break;
                }
            }
        });
        // Each toggle listener commits its own key as soon as it changes, with no save step.
        CompoundButton.OnCheckedChangeListener vibrateSettingListener =
                new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppLog.debug("Setting","Shake: "+isChecked);
                ConfigManager2.getInstance().putBoolean("SETTING_VIBRATE",isChecked).commit();
            }
        };
        CompoundButton.OnCheckedChangeListener soundSettingListener =
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        AppLog.debug("Setting","Sound:"+isChecked);
                        ConfigManager2.getInstance().putBoolean("SETTING_SOUND", isChecked).commit();
                    }
                };

        CompoundButton.OnCheckedChangeListener autoRecommandListener=new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppLog.debug("Setting","1v1AutoRecommend: "+isChecked);
                ConfigManager2.getInstance().putBoolean("SETTING_AUTO_RECOMMAND", isChecked).commit();
            }
        };
        CompoundButton.OnCheckedChangeListener callRingListener=new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppLog.debug("Setting", "1v1CallRing: " + isChecked);
                ConfigManager2.getInstance().putBoolean("SETTING_CALL_RING", isChecked).commit();
            }
        };
        // Listeners and initial states are matched by position; a key never stored reads as true.
        SettingsAdapter adapter = new SettingsAdapter(
                this,
                new CompoundButton.OnCheckedChangeListener[]{vibrateSettingListener,soundSettingListener,autoRecommandListener,callRingListener},
                new boolean[]{ConfigManager2.getInstance().getBoolean("SETTING_VIBRATE",true),
                            ConfigManager2.getInstance().getBoolean("SETTING_SOUND",true),ConfigManager2.getInstance().getBoolean("SETTING_AUTO_RECOMMAND",true)});
                //Without callring
        settingsList.setAdapter(adapter);
    }
    @Override
    protected void onPause(){
        super.onPause();
        // Dismissed here so the progress dialog does not outlive the paused screen.
        dismissProgress();
    }

    @Override
    public void onResume(){
        updateLogoutButton();
        super.onResume();
    }
}
