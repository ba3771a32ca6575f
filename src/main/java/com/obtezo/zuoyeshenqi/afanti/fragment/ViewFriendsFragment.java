/*
 * Supplies PagedListFragment with the request, reply key, item parser, empty text, row view and
 * tap action for a list of related users. The mode picks both the server's type parameter and the
 * empty text. The user id comes from the host activity when it has a viewed user.
 */
package com.obtezo.zuoyeshenqi.afanti.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.activity.PersonalityOthersActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ViewFriendsActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AvatarLoader;
import unnamed.HttpRequest;

/**
 * One page of the friends screen: the users the viewed user follows (LIKE) or the fans (FUNS),
 * loaded page by page as the list scrolls. A tap opens that user's page.
 */
public class ViewFriendsFragment extends PagedListFragment<User> {
    public enum Mode {
        LIKE, FUNS
    }

    /**
     * request() and emptyMessage() read mode each time they run, so a setMode call takes effect on
     * the next request built.
     */
    private Mode mode = Mode.LIKE;

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Falls back to the signed-in user's id when the host is not a ViewFriendsActivity or has no
     * viewed user, so the list then shows the current user's own follows or fans.
     */
    private int viewedUserId() {
        User user = getActivity() instanceof ViewFriendsActivity ? ((ViewFriendsActivity) getActivity()).getViewedUser() : null;
        return user != null ? user.getUserId() : UserInfo.getInstance().getUserId();
    }

    @Override
    protected HttpRequest.Builder request() {
        // type is 1 for LIKE and 2 for FUNS; no other value is sent.
        return new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sApiHost + ObtezoUtils.API_GET_RELATED_USERS)
                .addParam("user_id", viewedUserId())
                .addParam("type", mode == Mode.LIKE ? 1 : 2);
    }

    @Override
    protected String listKey() {
        return "users";
    }

    @Override
    protected User parse(JSONObject item) throws JSONException {
        User user = new User();
        user.initFromFriendsListJson(item);
        return user;
    }

    @Override
    protected String emptyMessage() {
        return mode == Mode.LIKE ? "还没有关注任何人" : "还没有粉丝";
    }

    @Override
    protected void open(User user) {
        Intent intent = new Intent(getActivity(), PersonalityOthersActivity.class);
        intent.putExtra("USER", user);
        startActivity(intent);
    }

    @Override
    protected View bindRow(User user, View convertView) {
        // When convertView is null, builds a horizontal row with a 96x96 pixel avatar at child 0
        // and a name text at child 1. The binding below reads those child positions, so a reused
        // row must have this shape.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(24, 16, 24, 16);
            ImageView avatar = new ImageView(getActivity());
            row.addView(avatar, new LinearLayout.LayoutParams(96, 96));
            TextView name = new TextView(getActivity());
            name.setPadding(24, 0, 0, 0);
            row.addView(name);
        }
        // The user's certify value goes to the loader along with the icon url.
        AvatarLoader.load((ImageView) row.getChildAt(0), user.getIconUrl(), user.getCertify());
        ((TextView) row.getChildAt(1)).setText(user.getUserName());
        return row;
    }
}
