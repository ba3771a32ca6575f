/*
 * Plays back a recorded whiteboard session: the teacher's audio together with the drawn board
 * content, shown in a full-screen fragment. On creation the activity reads a record id from its
 * intent, shows the playback fragment and asks the API client for playback info. The reply goes
 * through PlaybackInfo into handleInfo, which on success fetches the drawing JSON from the
 * returned URL. That JSON is turned into DrawModel objects on a worker thread, and the result is
 * posted back to the fragment on the UI thread. Every failure path ends in a non-cancelable dialog
 * that closes the activity.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.fragment.WhiteBoardPlaybackFragment;
import com.obtezo.zuoyeshenqi.afanti.fragment.WhiteBoardPlaybackFragment.DrawModel;
import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardMessageOperator.MessageGroup;
import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardSocketData.WBSocketDataUdpMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AlertDialogBuilder;
import unnamed.Log2;
import unnamed.ResponseListener;

/**
 * Android回放白板
 * <p/>
 * 功能：播放老师声音及白板内容
 */
@SuppressLint("SimpleDateFormat")
public class WhiteBoardPlaybackActivity extends BackActionBarActivity {
    /**
     * Read from the intent extra "tutor_record_id"; stays 0 when the extra is absent, and is the
     * only key sent in the playback info request.
     */
    private int tutorRecordId;
    /**
     * Created together with the activity so it can be attached and given audio settings and draw
     * models before any network reply arrives.
     */
    protected WhiteBoardPlaybackFragment playbackFragment = new WhiteBoardPlaybackFragment();
    /**
     * Set only once a playback info reply is non-null; fetchPlaybackContent reads its URLs, so it
     * must run after handleInfo has filled this.
     */
    private PlaybackInfo playbackInfo;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_white_board;
    }

    /**
     * While a playback fragment is held, Back is handed to its onExit instead of the default
     * behaviour, so the fragment decides how playback is closed.
     */
    @Override
    public void onBackPressed() {
        if (playbackFragment != null) {
            playbackFragment.onExit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before super.onCreate sets the content view, which is
        // why the title and fullscreen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the screen awake for the whole playback, since the user watches without touching
        // the device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        hideActionBar();
        readIntentExtras();
        prepareViews();
        // The fragment is attached before the info request starts, so the later callbacks always
        // have a fragment to pass audio settings and models to.
        showPlaybackFragment();
        loadPlaybackInfo();
    }

    private void prepareViews() {
    }

    protected void showPlaybackFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Replaces whatever is in wb_layout and puts the step on the back stack with no name.
        transaction.replace(R.id.wb_layout, playbackFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        // Allowing state loss avoids the exception a plain commit throws if the activity has
        // already saved its state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 读取解析播放内容
     */
    public void handleDrawData(String drawDataString) throws JSONException {
        JSONObject jsonObject = new JSONObject(drawDataString);
        String dataProtocol = "tcp";
        if (jsonObject.has("data_protocol")) {
            dataProtocol = jsonObject.getString("data_protocol");
        }

        // The protocol is read once for the whole document, so every entry in "data" is handled
        // the same way.
        JSONArray drawArray = jsonObject.getJSONArray("data");
        for (int i = 0; i != drawArray.length(); ++i) {
            JSONObject item = drawArray.getJSONObject(i);
            // TCP 传输
            if ("tcp".equals(dataProtocol)) {
                DrawModel model = playbackFragment.new DrawModel();
                model.setIndex(i);
                model.initWithJSONObject(item);
                playbackFragment.addModel(model);
            } else {
                handleUdpMessage(item);
            }
        }
    }

    /**
     * UDP内容处理
     */
    public void handleUdpMessage(JSONObject model) {
        JSONObject value;
        long timestamp;
        try {
            timestamp = model.getLong("timestamp");
            value = model.getJSONObject("value");
            String action = value.getString("action");
            // Missing "message_id" falls back to 0 and is passed along with every model built from
            // this entry.
            int messageId = 0;
            if (value.has("message_id")) {
                messageId = value.getInt("message_id");
            }

            if ("message".equals(action)) {
                // 将分包进行拼包处理
                Map<Integer, MessageGroup> messageGroupMap = new HashMap<Integer, MessageGroup>();
                List<Integer> keyList = new ArrayList<Integer>();

                JSONArray messageArray = value.getJSONArray("message");
                for (int i = 0; i < messageArray.length(); ++i) {
                    JSONObject messageItem = messageArray.getJSONObject(i);
                    WBSocketDataUdpMessage item = new WBSocketDataUdpMessage(messageItem.getString("message"),
                            messageItem.getInt("packet_id"), messageItem.getInt("begin_id"), messageItem.getInt("end_id"));
                    // A later fragment with a known begin_id joins that group only while the group
                    // is still incomplete. Once a group is complete, further fragments for it are
                    // ignored.
                    if (messageGroupMap.containsKey(item.getBeginId())) {
                        MessageGroup group = messageGroupMap.get(item.getBeginId());
                        if (!group.isComplete()) {
                            group.addMessage(item);
                        }
                    }
                    else {
                        ArrayList<WBSocketDataUdpMessage> messages = new ArrayList<WBSocketDataUdpMessage>();
                        messages.add(item);

                        // The first fragment seen for a begin_id fixes the group's begin, end and
                        // expected package count for all fragments that follow.
                        MessageGroup group = new MessageGroup(item.begin_id, item.end_id, item.getPackageCount(),
                                messages);
                        messageGroupMap.put(item.getBeginId(), group);
                        keyList.add(item.getBeginId());
                    }
                }

                // Groups are emitted in first-seen order. For example, fragments with begin_id 5,
                // 9, 5 give keyList [5, 9], so group 5 yields its model before group 9. Groups
                // that never become complete are dropped.
                for (Integer key : keyList) {
                    if (messageGroupMap.containsKey(key)) {
                        MessageGroup group = messageGroupMap.get(key);
                        if (group.isComplete()) {
                            String message = group.getMessage();
                            DrawModel model2 = playbackFragment.new DrawModel();
                            // Indexes continue from the fragment's current model count, so UDP
                            // models stay numbered in the order they are added. Every group from
                            // this entry shares the entry's timestamp.
                            model2.setIndex(playbackFragment.getModelCount());
                            model2.initUdpWithJsonObject(timestamp, action, messageId, message);
                            playbackFragment.addModel(model2);
                        }
                    }
                }

            } else if ("ready".equals(action)) {
                int canvas_width = 0;
                int canvas_height = 0;
                if (value.has("canvas_width")) {
                    // Sizes are read as doubles and truncated, so a width of 1024.7 becomes 1024.
                    canvas_width = (int) value.getDouble("canvas_width");
                }
                if (value.has("canvas_height")) {
                    canvas_height = (int) value.getDouble("canvas_height");
                }

                // A size model is added only when both dimensions are present and non-zero. A
                // "ready" entry missing either one adds nothing.
                if (canvas_width != 0 && canvas_height != 0) {
                    DrawModel model2 = playbackFragment.new DrawModel();
                    model2.setTimestamp(timestamp);
                    model2.setValue(playbackFragment.new DrawModelPart());
                    model2.setIndex(playbackFragment.getModelCount());
                    model2.initSize(canvas_width, canvas_height);
                    playbackFragment.addModel(model2);
                }
            }

        } catch (Exception e) {
            Log2.verbose("INIT INFO UDP JSON ERROR", e.toString());
        }
    }

    public void readIntentExtras() {
        tutorRecordId = getIntent().getIntExtra("tutor_record_id", 0);
    }

    /**
     * 获取回放信息
     */
    public void loadPlaybackInfo() {
        showProgressDialog(getResources().getString(R.string.mytraing_loading));
        ApiClient.getInstance().requestPlaybackInfo(tutorRecordId, new ResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                handleInfo(null);
            }

            @Override
            public void onSuccess(String res) {
                handleInfo(res);
            }
        });
    }

    /**
     * 获取json及音频地址
     */
    private void handleInfo(String res) {
        dismissProgress();
        if (res != null) {
            playbackInfo = new PlaybackInfo();
            playbackInfo.parseJson(res);

            int status = playbackInfo.getStatus();
            if (status == 0) {
                // 获取回放地址
                if (TextUtils.isEmpty(playbackInfo.getAudioUrl()) || TextUtils.isEmpty(playbackInfo.getJsonUrl())) {
                    showLoadFailedDialog();
                } else {
                    Log2.verbose("info json url", playbackInfo.getJsonUrl());
                    Log2.verbose("info audio url", playbackInfo.getAudioUrl());
                    // Skips the second request if the activity is already closing by the time the
                    // info arrives.
                    if (!isFinishing())
                        fetchPlaybackContent();
                }
            } else if (status == 222) {
                showOldVersionDialog();
            } else {
                showLoadFailedDialog();
            }
        } else {
            showLoadFailedDialog();
        }
    }

    /**
     * 获取回放内容
     */
    public void fetchPlaybackContent() {
        showProgressDialog(getResources().getString(R.string.mytraing_loading));
        ApiClient.getInstance().requestUrl(playbackInfo.getJsonUrl(), new ResponseListener<String>() {

            @Override
            public void onError(VolleyError error) {
                dismissProgress();
                showLoadFailedDialog();
            }

            @Override
            public void onSuccess(final String response) {
                dismissProgress();
                if (response != null) {
                    if (!TextUtils.isEmpty(response)) {
                        // 设置音频地址及起始播放时间
                        playbackFragment.setAudioUrl(playbackInfo.getAudioUrl());
                        playbackFragment.setStartTime(playbackInfo.getAudioTimespan());
                            // 开始线程解析Json和准备
                            Thread thread = new Thread() {
                                public void run() {
                                    try {
                                        // The fragment's success or failure callback and the
                                        // dialog touch views, so they are posted back with
                                        // runOnUiThread instead of being called from this worker
                                        // thread.
                                        handleDrawData(response);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                playbackFragment.onLoadSuccess();
                                            }
                                        });
                                    } catch (Exception e) {
                                        Log2.verbose("Json Error", "Json Error! " + e);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showLoadFailedDialog();
                                                playbackFragment.onLoadFailed();
                                            }
                                        });
                                    }
                                }
                            };
                            thread.start();
                    } else {
                        // An empty body is treated like a failed request.
                        showLoadFailedDialog();
                    }
                } else {
                    showLoadFailedDialog();
                }
            }
        });
    }

    /**
     * 加载失败展示
     */
    private void showLoadFailedDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle("\u64ad\u653e\u5931\u8d25");
        builder.setMessage("\u56de\u653e\u89c6\u9891\u52a0\u8f7d\u5931\u8d25");
        builder.setPositiveButton("\u786e\u5b9a", new AlertDialogBuilder.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setCancelable(false).show();
    }

    /**
     * 未更新版本展示
     */
    private void showOldVersionDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle("\u64ad\u653e\u5931\u8d25");
        builder.setMessage("\u60a8\u7684\u7248\u672c\u592a\u65e7\uff0c\u4e0d\u517c\u5bb9\u672c\u89c6\u9891\u683c\u5f0f\u3002\u8bf7\u66f4\u65b0\u6700\u65b0\u7248\u540e\u4f7f\u7528");
        builder.setPositiveButton("\u786e\u5b9a", new AlertDialogBuilder.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setCancelable(false).show();
    }

    /**
     * 不支持版本展示
     */
    private void showUnsupportedDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle("\u64ad\u653e\u5931\u8d25");
        builder.setMessage("\u5f53\u524d\u7248\u672c\u4e0d\u652f\u6301\u56de\u653e\u8be5\u89c6\u9891\uff0c\u8bf7\u66f4\u65b0\u81f3\u6700\u65b0\u7248\u672c\u3002");
        builder.setPositiveButton("\u786e\u5b9a", new AlertDialogBuilder.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setCancelable(false).show();
    }

    /**
     * 回放基础对象封装
     */
    public class PlaybackInfo {
        /**
         * -1 means no status was read; handleInfo treats it as a failure.
         */
        int status = -1;
        String msg;
        private String jsonUrl;
        private String audioUrl;
        /**
         * Passed to the fragment as the audio start time.
         */
        private long audioTimespan;

        public String getMsg() {
            return msg;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setAudioTimespan(long audioTimespan) {
            this.audioTimespan = audioTimespan;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getJsonUrl() {
            return jsonUrl;
        }

        public void setJsonUrl(String jsonUrl) {
            this.jsonUrl = jsonUrl;
        }

        public String getAudioUrl() {
            return audioUrl;
        }

        public void setAudioUrl(String audioUrl) {
            this.audioUrl = audioUrl;
        }

        public int getStatus() {
            return status;
        }

        public void parseJson(String body) {
            if (body != null) {
                try {
                    JSONArray array = new JSONArray(body);
                    if (array != null && array.length() > 0) {
                        JSONObject jsonObj = array.optJSONObject(0);
                        if (jsonObj != null) {
                            if (jsonObj.has("status")) {
                                status = jsonObj.optInt("status");
                            }
                            if (jsonObj.has("msg")) {
                                msg = jsonObj.optString("msg");
                            }
                        }
                        // optJSONObject returns null for an index past the end, so a one-element
                        // array reaches this point with nothing set but status and msg.
                        JSONObject jsonObj2 = array.optJSONObject(1);
                        if (jsonObj2 != null) {
                            if (jsonObj2.has("json_url")) {
                                jsonUrl = jsonObj2.optString("json_url");
                            }
                            if (jsonObj2.has("audio_url")) {
                                audioUrl = jsonObj2.optString("audio_url");
                            }
                            if (jsonObj2.has("audio_timespan")) {
                                audioTimespan = jsonObj2.optLong("audio_timespan");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        public long getAudioTimespan() {
            return audioTimespan;
        }
    }

}
