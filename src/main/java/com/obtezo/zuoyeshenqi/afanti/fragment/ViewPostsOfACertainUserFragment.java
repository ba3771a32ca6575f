package com.obtezo.zuoyeshenqi.afanti.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.activity.QuestionDiscusBoardActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ViewPostsOfACertainUserActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Post;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.HttpManager;
import unnamed.HttpRequest;
import unnamed.ResponseParser;
import unnamed.ToastUtil;

/**
 * One page of a user's posts: the questions the user asked (ASKED), the ones the user answered
 * (ANSWERED), or, in official mode, the official announcements. Loads page by page while
 * scrolling; a tap opens the post. Solved posts reported by the host update their row.
 */
public class ViewPostsOfACertainUserFragment extends Fragment {
    public enum Mode {
        ASKED, ANSWERED
    }

    /** Told when a post's solve state changed elsewhere. */
    public interface PostStatusListener {
        void onPostStatusChanged(Post post);
    }

    private static final int PAGE_SIZE = 20;

    private Mode mode = Mode.ASKED;
    private boolean officialMode = false;
    private final List<Post> posts = new ArrayList<Post>();
    private PostListAdapter adapter;
    private TextView emptyText;
    private boolean loading = false;
    private boolean hasMore = true;

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOfficialMode(boolean officialMode) {
        this.officialMode = officialMode;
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
        adapter = new PostListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), QuestionDiscusBoardActivity.class);
                intent.putExtra("POST_ID", posts.get(position).getPostId());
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
        if (getActivity() instanceof ViewPostsOfACertainUserActivity) {
            ((ViewPostsOfACertainUserActivity) getActivity()).addPostStatusListener(new PostStatusListener() {
                @Override
                public void onPostStatusChanged(Post post) {
                    for (int i = 0; i < posts.size(); i++) {
                        if (posts.get(i).getPostId() == post.getPostId()) {
                            posts.set(i, post);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
        load();
        return root;
    }

    private int viewedUserId() {
        if (getActivity() instanceof ViewPostsOfACertainUserActivity) {
            ViewPostsOfACertainUserActivity host = (ViewPostsOfACertainUserActivity) getActivity();
            if (officialMode) {
                return host.getOfficialUserId();
            }
            User user = host.getViewedUser();
            if (user != null) {
                return user.getUserId();
            }
        }
        return UserInfo.getInstance().getUserId();
    }

    private void load() {
        if (loading || !hasMore || getActivity() == null) {
            return;
        }
        loading = true;
        String path = mode == Mode.ANSWERED && !officialMode
                ? ObtezoUtils.API_POST_GET_ANSWERED_POSTS : ObtezoUtils.API_IMAGE_SEARCH_GET_POSTS;
        HttpRequest request = new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sApiHost + path)
                .addParam("user_id", viewedUserId())
                .addParam("offset", posts.size())
                .addParam("count", PAGE_SIZE)
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading = false;
                        onPostsLoaded(response);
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

    private void onPostsLoaded(String response) {
        if (ResponseParser.parseCode(response) != 0) {
            String msg = ResponseParser.parseMessage(response);
            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showShort(msg);
            }
            return;
        }
        String data = ResponseParser.parseData(response);
        List<Post> page = new ArrayList<Post>();
        try {
            JSONArray array = null;
            if (data != null && data.trim().startsWith("[")) {
                array = new JSONArray(data);
            } else if (data != null) {
                JSONObject object = new JSONObject(data);
                array = object.optJSONArray("posts");
                if (array == null) {
                    array = object.optJSONArray("list");
                }
            }
            for (int i = 0; array != null && i < array.length(); i++) {
                page.add(new Post(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // nothing usable in this page
        }
        hasMore = page.size() >= PAGE_SIZE;
        posts.addAll(page);
        adapter.notifyDataSetChanged();
        if (emptyText != null) {
            emptyText.setText(officialMode ? "暂无公告" : "暂无题目");
            emptyText.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private class PostListAdapter extends ArrayAdapter<Post> {
        PostListAdapter() {
            super(ViewPostsOfACertainUserFragment.this.getActivity(), 0, posts);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.VERTICAL);
                row.setPadding(24, 16, 24, 16);
                row.addView(new TextView(getContext()));
                row.addView(new TextView(getContext()));
            }
            Post post = posts.get(position);
            String head = (post.getGrade() != null ? post.getGrade() : "") + (post.getSubject() != null ? post.getSubject() : "");
            ((TextView) row.getChildAt(0)).setText(head);
            ((TextView) row.getChildAt(1)).setText(post.getQuestionInformation());
            return row;
        }
    }
}
