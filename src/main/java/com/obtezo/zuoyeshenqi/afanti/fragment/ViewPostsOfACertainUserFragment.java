/*
 * Shows one user's posts through PagedListFragment. mode and officialMode together choose the
 * endpoint and whose id is sent. In official mode the posts endpoint is used with the host's
 * official user id; otherwise ANSWERED switches to the answered-posts endpoint. When hosted by
 * ViewPostsOfACertainUserActivity, it registers a listener that swaps updated posts into items by
 * post id and redraws the list.
 */
package com.obtezo.zuoyeshenqi.afanti.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.activity.QuestionDiscusBoardActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ViewPostsOfACertainUserActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Post;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpRequest;

/**
 * One page of a user's posts: the questions the user asked (ASKED), the ones the user answered
 * (ANSWERED), or, in official mode, the official announcements. Loads page by page while
 * scrolling; a tap opens the post. Solved posts reported by the host update their row.
 */
public class ViewPostsOfACertainUserFragment extends PagedListFragment<Post> {
    public enum Mode {
        ASKED, ANSWERED
    }

    /** Told when a post's solve state changed elsewhere. */
    public interface PostStatusListener {
        void onPostStatusChanged(Post post);
    }

    /**
     * Both fields are read at request time. officialMode overrides mode for the endpoint and the
     * id, and also picks the empty text.
     */
    private Mode mode = Mode.ASKED;
    private boolean officialMode = false;

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOfficialMode(boolean officialMode) {
        this.officialMode = officialMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds or reuses the root view first; the status listener is registered
        // only afterwards.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (getActivity() instanceof ViewPostsOfACertainUserActivity) {
            ((ViewPostsOfACertainUserActivity) getActivity()).addPostStatusListener(new PostStatusListener() {
                @Override
                public void onPostStatusChanged(Post post) {
                    // Replaces every row whose post id matches with the new Post object and
                    // refreshes the adapter after each replacement. A post that matches no row
                    // leaves the list unchanged.
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getPostId() == post.getPostId()) {
                            items.set(i, post);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
        return root;
    }

    /**
     * The order is: official mode wins, then the viewed user, then the signed-in user. For
     * example, in official mode the viewed user is ignored even when set.
     */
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

    @Override
    protected HttpRequest.Builder request() {
        // ANSWERED with officialMode false uses the answered-posts path. ASKED, or any mode with
        // officialMode true, uses the image-search posts path.
        String path = mode == Mode.ANSWERED && !officialMode
                ? ObtezoUtils.API_POST_GET_ANSWERED_POSTS : ObtezoUtils.API_IMAGE_SEARCH_GET_POSTS;
        return new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sApiHost + path)
                .addParam("user_id", viewedUserId());
    }

    @Override
    protected String listKey() {
        return "posts";
    }

    @Override
    protected Post parse(JSONObject item) throws JSONException {
        return new Post(item);
    }

    @Override
    protected String emptyMessage() {
        return officialMode ? "暂无公告" : "暂无题目";
    }

    @Override
    protected void open(Post post) {
        Intent intent = new Intent(getActivity(), QuestionDiscusBoardActivity.class);
        // Only the post id is passed, not the Post object.
        intent.putExtra("POST_ID", post.getPostId());
        startActivity(intent);
    }

    @Override
    protected View bindRow(Post post, View convertView) {
        // When convertView is null, builds a vertical row with two text views: child 0 holds the
        // header and child 1 the question text.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(24, 16, 24, 16);
            row.addView(new TextView(getActivity()));
            row.addView(new TextView(getActivity()));
        }
        // A null grade or subject becomes an empty string, so a post with neither shows an empty
        // header rather than "null".
        String head = (post.getGrade() != null ? post.getGrade() : "") + (post.getSubject() != null ? post.getSubject() : "");
        ((TextView) row.getChildAt(0)).setText(head);
        ((TextView) row.getChildAt(1)).setText(post.getQuestionInformation());
        return row;
    }
}
