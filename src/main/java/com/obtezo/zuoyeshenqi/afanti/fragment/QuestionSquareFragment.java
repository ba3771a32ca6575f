/*
 * The type argument selects which posts PostManager fetches. load() pages by passing the id of the
 * last post shown, or 0 for a refresh, and a single loading flag guards both pull-to-refresh and
 * scroll paging. Tapping a row remembers its position and opens the discussion board for a result,
 * so a post changed there can be written back in place. The camera result uploads the compressed
 * picture on a background thread, returns to the main thread through a Handler, calls
 * directSubmitPost with the image URLs, and reloads after a successful post.
 */
package com.obtezo.zuoyeshenqi.afanti.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.QuestionDiscusBoardActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Post;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ApiClient;
import unnamed.AppLog;
import unnamed.ImageGenerator;
import unnamed.PostManager;
import unnamed.QuestionInfoBinder;
import unnamed.QuestionInfoHolder;
import unnamed.ResponseListener;
import unnamed.ResponseParser;
import unnamed.ToastUtil;

/**
 * A pull-to-refresh list of posts: the question square (type 100), off-topic posts (102),
 * answered questions (103) or the user's own posts (104). A row opens the post's discussion board.
 * It also sends a direct post when the camera of the square screen comes back with a picture.
 */
public class QuestionSquareFragment extends Fragment {
    private static final String TAG = "QuestionSquareFragment";
    private static final String ARG_TYPE = "TYPE";
    /**
     * Distinguished in onActivityResult from ImageGenerator.REQUEST_CODE_FAVORITE, which starts
     * the direct post.
     */
    private static final int REQUEST_DISCUSSION = 301;

    private int type = 100;
    private final ArrayList<Post> posts = new ArrayList<Post>();
    private PostAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private TextView emptyText;
    private boolean loading;
    private boolean hasMore = true;
    /**
     * -1 means no row has been opened yet. onActivityResult checks this position together with the
     * post id before replacing anything.
     */
    private int openedPosition = -1;

    public static QuestionSquareFragment newInstance(int type) {
        QuestionSquareFragment fragment = new QuestionSquareFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Defaults to 100 when the key is missing from the arguments.
            type = getArguments().getInt(ARG_TYPE, 100);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_square, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.questionSquareRefresh);
        listView = (ListView) view.findViewById(R.id.questionSquareList);
        emptyText = (TextView) view.findViewById(R.id.questionSquareEmpty);
        adapter = new PostAdapter();
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load(true);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openedPosition = position;
                startActivityForResult(new Intent(getActivity(), QuestionDiscusBoardActivity.class)
                        .putExtra("POST", posts.get(position)), REQUEST_DISCUSSION);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The non-empty check keeps scroll events from paging before the first load has
                // filled the list. load() drops any further duplicates.
                if (!posts.isEmpty() && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    load(false);
                }
            }
        });
        load(true);
        return view;
    }

    /**
     * Loads the newest page (refresh) or the page after the last post shown.
     */
    private void load(final boolean refresh) {
        // A refresh that arrives during another load is dropped, and its spinner is stopped so it
        // does not stay on screen.
        if (loading || (!refresh && !hasMore)) {
            if (refresh) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }
        loading = true;
        refreshLayout.setRefreshing(true);
        // The cursor is the last post's id. For example, if the last post has id 5123 this calls
        // getPosts(type, 5123, ...), while a refresh or an empty list passes 0.
        long lastId = refresh || posts.isEmpty() ? 0 : posts.get(posts.size() - 1).getPostId();
        PostManager.getInstance().getPosts(type, lastId, new ResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                // The flag is cleared before the isAdded check so that a reply arriving after
                // detach cannot block later loads.
                loading = false;
                if (!isAdded()) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                if (ResponseParser.getStatus(response) != 0) {
                    // The server's message shows only when the list is empty; otherwise the
                    // current posts stay as they are.
                    showEmpty(ResponseParser.getMessage(response));
                    return;
                }
                ArrayList<Post> page = parsePosts(ResponseParser.getData(response));
                // The list is cleared only after a successful reply, so a failed refresh keeps the
                // old posts.
                if (refresh) {
                    posts.clear();
                }
                posts.addAll(page);
                // Paging stops only on an empty page, so the last non-empty page is followed by
                // one more request.
                hasMore = !page.isEmpty();
                adapter.notifyDataSetChanged();
                showEmpty(null);
            }

            @Override
            public void onError(VolleyError error) {
                loading = false;
                if (isAdded()) {
                    refreshLayout.setRefreshing(false);
                    showEmpty("网络异常，下拉重试");
                }
            }
        });
    }

    private void showEmpty(String message) {
        if (posts.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(TextUtils.isEmpty(message) ? "这里还没有题目" : message);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the posts parsed before any JSON error. Empty or null data gives an empty list.
     */
    private static ArrayList<Post> parsePosts(String data) {
        ArrayList<Post> list = new ArrayList<Post>();
        if (TextUtils.isEmpty(data)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries stored as strings that contain JSON objects are parsed a second time. A
                // string that is not a JSON object throws, which ends the loop.
                if (item == null) {
                    item = new JSONObject(array.getString(i));
                }
                list.add(new Post(item));
            }
        } catch (JSONException e) {
            AppLog.warn(TAG, "bad posts: " + e);
        }
        return list;
    }

    /**
     * The square screen tells this list that an answer arrived (broadcast ANSWER_GOT): the list
     * is loaded again so replies and solve states are current.
     */
    public void onAnswerGot(Intent intent) {
        // Ignored while detached, because load() needs refreshLayout and the adapter.
        if (isAdded()) {
            load(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_DISCUSSION) {
            Post post = data.getParcelableExtra("POST");
            // The post is replaced only if the position is still in range and still holds the same
            // post id, since a refresh in the meantime may have moved or removed it.
            if (post != null && openedPosition >= 0 && openedPosition < posts.size()
                    && posts.get(openedPosition).getPostId() == post.getPostId()) {
                posts.set(openedPosition, post);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == ImageGenerator.REQUEST_CODE_FAVORITE) {
            String path = data.getStringExtra("COMPRESSED_PATH");
            // A missing path or a file that no longer exists sends nothing.
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                submitDirectPost(path);
            }
        }
    }

    /**
     * Uploads the picture, then posts it to the square; the list reloads when it worked.
     */
    private void submitDirectPost(final String path) {
        // Requires the host activity to be a BackActionBarActivity. The progress dialog is
        // dismissed on each outcome in onImageUploaded and in the submit callbacks.
        final BackActionBarActivity activity = (BackActionBarActivity) getActivity();
        activity.showProgressDialog("正在提交...");
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The blocking upload runs off the main thread with an empty parameter map. Its
                // reply, possibly null, goes back to the main looper.
                final String reply = ApiClient.getInstance().uploadImage(new File(path).getName(), path, new HashMap<String, String>());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onImageUploaded(activity, reply);
                    }
                });
            }
        }).start();
    }

    private void onImageUploaded(final BackActionBarActivity activity, String reply) {
        String imageUrl = null;
        String thumbUrl = null;
        // A null reply or a nonzero status leaves imageUrl null, which leads to the failure toast
        // below.
        if (reply != null && ResponseParser.getStatus(reply) == 0) {
            try {
                JSONObject image = new JSONObject(ResponseParser.getData(reply));
                imageUrl = image.getString("image_url");
                // When the reply has no thumbnail, the full image URL is used in its place.
                thumbUrl = image.optString("thumbnail_image_url", imageUrl);
            } catch (JSONException | NullPointerException e) {
                AppLog.warn(TAG, "bad upload reply: " + e);
            }
        }
        if (imageUrl == null) {
            activity.dismissProgress();
            ToastUtil.showShort("图片上传失败，请重试");
            return;
        }
        PostManager.getInstance().directSubmitPost(imageUrl, thumbUrl, new ResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                // The dialog is dismissed before the status is checked, so it closes on success
                // and on failure alike.
                activity.dismissProgress();
                if (ResponseParser.getStatus(response) == 0) {
                    ToastUtil.showShort("问题提交成功啦");
                    // The reload happens only if the fragment is still attached; the success toast
                    // shows either way.
                    if (isAdded()) {
                        load(true);
                    }
                } else {
                    String msg = ResponseParser.getMessage(response);
                    ToastUtil.showShort(TextUtils.isEmpty(msg) ? "提交失败" : msg);
                }
            }

            @Override
            public void onError(VolleyError error) {
                activity.dismissProgress();
                ToastUtil.showShort("网络异常，请检查后重试");
            }
        });
    }

    private class PostAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return posts.size();
        }

        @Override
        public Post getItem(int position) {
            return posts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the post id as the row id.
            return posts.get(position).getPostId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionInfoHolder holder;
            // The holder is kept in the view's tag so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_info, parent, false);
                holder = new QuestionInfoHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (QuestionInfoHolder) convertView.getTag();
            }
            BackActionBarActivity activity = (BackActionBarActivity) getActivity();
            Post post = getItem(position);
            // Content and click handlers are bound again on every call, because a recycled view
            // may still show another post.
            QuestionInfoBinder.bindQuestionItem(holder, null, post, activity, this);
            QuestionInfoBinder.bindClickHandlers(holder, null, post, activity);
            return convertView;
        }
    }
}
