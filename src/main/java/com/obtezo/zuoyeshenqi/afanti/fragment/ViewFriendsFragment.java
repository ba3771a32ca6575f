package com.obtezo.zuoyeshenqi.afanti.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.activity.PersonalityOthersActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ViewFriendsActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.AvatarLoader;
import unnamed.HttpManager;
import unnamed.HttpRequest;
import unnamed.ResponseParser;
import unnamed.ToastUtil;

/**
 * One page of the friends screen: the users the viewed user follows (LIKE) or the fans (FUNS),
 * loaded page by page as the list scrolls. A tap opens that user's page.
 */
public class ViewFriendsFragment extends Fragment {
    public enum Mode {
        LIKE, FUNS
    }

    private static final int PAGE_SIZE = 20;

    private Mode mode = Mode.LIKE;
    private final List<User> users = new ArrayList<User>();
    private UserListAdapter adapter;
    private TextView emptyText;
    private boolean loading = false;
    private boolean hasMore = true;

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        emptyText = new TextView(getActivity());
        emptyText.setPadding(40, 40, 40, 40);
        emptyText.setVisibility(View.GONE);
        root.addView(emptyText);
        ListView listView = new ListView(getActivity());
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adapter = new UserListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PersonalityOthersActivity.class);
                intent.putExtra("USER", users.get(position));
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (total > 0 && first + visible >= total) {
                    load();
                }
            }
        });
        load();
        return root;
    }

    private int viewedUserId() {
        User user = getActivity() instanceof ViewFriendsActivity ? ((ViewFriendsActivity) getActivity()).getViewedUser() : null;
        return user != null ? user.getUserId() : UserInfo.getInstance().getUserId();
    }

    private void load() {
        if (loading || !hasMore || getActivity() == null) {
            return;
        }
        loading = true;
        HttpRequest request = new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sApiHost + ObtezoUtils.API_GET_RELATED_USERS)
                .addParam("user_id", viewedUserId())
                .addParam("type", mode == Mode.LIKE ? 1 : 2)
                .addParam("offset", users.size())
                .addParam("count", PAGE_SIZE)
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading = false;
                        onUsersLoaded(response);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading = false;
                        ToastUtil.showShort("请检查网络!");
                    }
                })
                .build();
        HttpManager.getInstance().addRequest(request);
    }

    private void onUsersLoaded(String response) {
        if (ResponseParser.parseCode(response) != 0) {
            String msg = ResponseParser.parseMessage(response);
            if (msg != null && msg.length() > 0) {
                ToastUtil.showShort(msg);
            }
            return;
        }
        String data = ResponseParser.parseData(response);
        List<User> page = new ArrayList<User>();
        try {
            JSONArray array = null;
            if (data != null && data.trim().startsWith("[")) {
                array = new JSONArray(data);
            } else if (data != null) {
                JSONObject object = new JSONObject(data);
                array = object.optJSONArray("users");
                if (array == null) {
                    array = object.optJSONArray("list");
                }
            }
            for (int i = 0; array != null && i < array.length(); i++) {
                User user = new User();
                user.initFromFriendsListJson(array.getJSONObject(i));
                page.add(user);
            }
        } catch (JSONException e) {
            // nothing usable in this page
        }
        hasMore = page.size() >= PAGE_SIZE;
        users.addAll(page);
        adapter.notifyDataSetChanged();
        if (emptyText != null) {
            emptyText.setText(mode == Mode.LIKE ? "还没有关注任何人" : "还没有粉丝");
            emptyText.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private class UserListAdapter extends ArrayAdapter<User> {
        UserListAdapter() {
            super(ViewFriendsFragment.this.getActivity(), 0, users);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setPadding(24, 16, 24, 16);
                ImageView avatar = new ImageView(getContext());
                row.addView(avatar, new LinearLayout.LayoutParams(96, 96));
                TextView name = new TextView(getContext());
                name.setPadding(24, 0, 0, 0);
                row.addView(name);
            }
            User user = users.get(position);
            AvatarLoader.load((ImageView) row.getChildAt(0), user.getIconUrl(), user.getCertify());
            ((TextView) row.getChildAt(1)).setText(user.getUserName());
            return row;
        }
    }
}
