/*
 * Driven by the base class's hooks. initViews wires the click listeners once, and refreshData
 * redraws the user header and the red points. refreshData runs from initContent, refreshOnShow and
 * every onResume, and it returns at once while rootView is null. Each entry row opens its
 * activity, may first need checkLogin to return true, and marks its red point entered before
 * starting.
 */
package com.obtezo.zuoyeshenqi.afanti.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.MallActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MessageHostActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.MyWalletActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.PersonalityDetailActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.SettingsActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.SkinActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ViewFriendsActivity;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import unnamed.RedPointManager;
import unnamed.UserSyncHelper;

/**
 * The "Me" tab: the user's summary (avatar, name, grade; a sign-in prompt when nobody is signed
 * in) and the entries of the personal centre, each with its red point.
 */
public class PersonalityFragment extends TabHostBaseFragment {
    private ImageView avatarView;
    private TextView nameView;
    private TextView gradeView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personality;
    }

    @Override
    protected void initViews(View view) {
        avatarView = (ImageView) view.findViewById(R.id.ivPersonalityAvatar);
        nameView = (TextView) view.findViewById(R.id.tvPersonalityName);
        gradeView = (TextView) view.findViewById(R.id.tvPersonalityGrade);
        view.findViewById(R.id.rlPersonalityUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen opens only when checkLogin returns true.
                if (ObtezoUtils.checkLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), PersonalityDetailActivity.class));
                }
            }
        });
        // The last argument is true for messages, wallet and friends, so these need a login. Mall,
        // skin and settings open without one. Settings passes null because it has no red point.
        bindEntry(view, R.id.rlPersonalityMessage, MessageHostActivity.class, RedPointManager.MESSAGE, true);
        bindEntry(view, R.id.rlPersonalityWallet, MyWalletActivity.class, RedPointManager.CHARGE, true);
        bindEntry(view, R.id.rlPersonalityFriends, ViewFriendsActivity.class, RedPointManager.FRIEND, true);
        bindEntry(view, R.id.rlPersonalityMall, MallActivity.class, RedPointManager.MALL_BASE, false);
        bindEntry(view, R.id.rlPersonalitySkin, SkinActivity.class, RedPointManager.SKIN, false);
        bindEntry(view, R.id.rlPersonalitySettings, SettingsActivity.class, null, false);
    }

    /** An entry row opens its screen; a screen that needs an account asks for the login first. */
    private void bindEntry(View root, int rowId, final Class<?> target, final String redPoint,
                           final boolean needLogin) {
        root.findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (needLogin && !ObtezoUtils.checkLogin(getActivity())) {
                    return;
                }
                // A null key skips the red-point step; this is the case for settings.
                if (redPoint != null) {
                    // The red point is marked entered before the activity starts.
                    RedPointManager.getInstance().getRedPoint(redPoint).setEntered(true);
                }
                startActivity(new Intent(getActivity(), target));
            }
        });
    }

    @Override
    protected void initContent() {
        refreshData();
    }

    @Override
    protected void refreshOnShow() {
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    /** Shows the current user and the red points again, and reloads the user from the server. */
    public void refreshData() {
        // rootView is null until the base class has its view, so an early onResume or
        // refreshOnShow does nothing.
        if (rootView == null) {
            return;
        }
        boolean loggedIn = LeshangxueApplication.getGlobalContext().getLoginStatus()
                == ObtezoUtils.LoginStatus.ACCOUNT_LOGIN_SUCCESS_S;
        UserInfo user = UserInfo.getInstance();
        if (loggedIn) {
            // The sync is started only for a signed-in user. The fields below are filled right
            // away from the cached UserInfo and do not wait for the sync.
            UserSyncHelper.syncUser();
            nameView.setText(user.getDisplayName());
            gradeView.setText(TextUtils.isEmpty(user.getGrade()) ? "" : user.getGrade());
            // When there is no icon URL the avatar view is left unchanged, so an image set earlier
            // stays on screen.
            if (!TextUtils.isEmpty(user.getIconUrl())) {
                ImageLoader.getInstance().displayImage(user.getIconUrl(), avatarView);
            }
        } else {
            nameView.setText(R.string.personality_login_hint);
            gradeView.setText("");
            // The signed-out state resets all three views to placeholders.
            avatarView.setImageResource(R.drawable.question_user_icon);
        }
        refreshRedPoint();
    }

    /** Shows the red point of each entry that has one. */
    public void refreshRedPoint() {
        if (rootView == null) {
            return;
        }
        // Five entries have red points; settings has none, so it is not listed here.
        showRedPoint(R.id.ivPersonalityMessageRedPoint, RedPointManager.MESSAGE);
        showRedPoint(R.id.ivPersonalityWalletRedPoint, RedPointManager.CHARGE);
        showRedPoint(R.id.ivPersonalityFriendsRedPoint, RedPointManager.FRIEND);
        showRedPoint(R.id.ivPersonalityMallRedPoint, RedPointManager.MALL_BASE);
        showRedPoint(R.id.ivPersonalitySkinRedPoint, RedPointManager.SKIN);
    }

    private void showRedPoint(int viewId, String point) {
        boolean visible = RedPointManager.getInstance().getRedPoint(point).isVisible();
        rootView.findViewById(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
