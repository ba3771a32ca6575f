/*
 * Replays a recorded whiteboard session in step with its audio track. Records parsed into
 * DrawModel objects are scaled to the screen and appended with addModel. setAudioUrl prepares a
 * MediaPlayer, and its prepared callback starts a 100 ms timeline poll that dispatches each record
 * once the audio position reaches that record's converted timestamp. Dispatch posts messages to
 * messageHandler, which draws lines, text and images or clears the boards. Seeking starts a
 * PlaybackThread that rebuilds the boards up to the chosen position and then restarts the poll.
 * drawIndex, currentModel, timeOffset, scale and audioStatus are shared by all these paths.
 */
package com.obtezo.zuoyeshenqi.afanti.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.view.WhiteBoardImageView;
import com.obtezo.zuoyeshenqi.afanti.view.WhiteBoardTextView;
import com.obtezo.zuoyeshenqi.afanti.view.WhiteBoardView;
import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardSocketData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseWhiteBoardFragment;
import unnamed.NetworkUtils;
import unnamed.ImageCache;
import unnamed.Log2;
import unnamed.ToastUtil;
import com.google.gson.Gson;

public class WhiteBoardPlaybackFragment extends BaseWhiteBoardFragment implements View.OnClickListener {

    protected WhiteBoardView drawBoard;
    protected WhiteBoardImageView imageBoard;
    protected WhiteBoardTextView textBoard;
    /**
     * Set in onAttach; used to finish the screen, register the network receiver and read display
     * metrics in initSize.
     */
    protected Activity activity;
    /**
     * Set through setStartTime; when nonzero, initSize uses it to compute timeOffset for the
     * anchor record.
     */
    protected long startTime;
    protected TextView totalTimeView;
    protected LinearLayout bottomBar;
    protected LinearLayout headerBar;
    protected LinearLayout backLayout;
    /**
     * Anchor record: the first model that ran initSize. Its timestamp is the zero point for
     * toPlaybackPosition and its index is where replay restarts. While it is null the timeline
     * poll dispatches nothing and seeking does nothing.
     */
    protected DrawModel currentModel;
    private SeekBar progressBar;
    private ImageView playButton;
    private TextView currentTimeView;
    private Gson jsonParser2 = new Gson();
    private MediaPlayer mediaPlayer;
    private String audioUrl;
    /**
     * Position in drawModels of the next record the timeline poll will dispatch. It is moved by
     * initSize, PlaybackThread, the completion and error listeners, and the replay after
     * completion.
     */
    private int drawIndex = 0;
    /**
     * Added to every converted timestamp; stays 0 unless startTime was set before the anchor was
     * parsed.
     */
    private long timeOffset;
    /**
     * True while the user drags the seek bar, so updateProgressUi still refreshes the labels even
     * though playback is paused.
     */
    private boolean userSeeking = false;
    /**
     * Track length from the prepared player; it is also the seek bar maximum, so seek bar progress
     * values are milliseconds.
     */
    private int durationMs = 0;
    private int durationSeconds = 0;
    /**
     * Canvas-to-screen factor set once by initSize. It stays 0 until then, so every coordinate of
     * a drawing record parsed earlier would be multiplied to 0.
     */
    private float scale;
    private PlaybackThread playbackThread;
    private NetworkChangeReceiver networkReceiver;
    /**
     * Every record in the order added. A model's index has to equal its position here, because
     * PlaybackThread fetches records with drawModels.get(getIndex()).
     */
    private ArrayList<DrawModel> drawModels = new ArrayList<DrawModel>();
    /**
     * Clear-board records (operation 1) in parse order; used to find the last clear before a seek
     * target.
     */
    private ArrayList<DrawModel> operationModels = new ArrayList<DrawModel>();
    /**
     * Image records in parse order; used to find the last image shown before a seek target.
     */
    private ArrayList<DrawModel> imageModels = new ArrayList<DrawModel>();
    /**
     * Message codes for messageHandler. dispatchMessage maps record types 1, 3, 2 and 4 to the
     * draw-line, draw-text, draw-image and clear-boards codes.
     */
    public static final int MSG_DRAW_LINE = 1;
    public static final int MSG_DRAW_IMAGE = 2;
    public static final int MSG_DRAW_TEXT = 3;
    public static final int MSG_CLEAR_BOARDS = 4; //清空画板
    public static final int MSG_CLEAR_IMAGE = 5; //清空图片板
    public static final int MSG_HIDE_CONTROLS = 6; //隐藏控件
    /**
     * 操作控件隐藏之前的毫秒数
     */
    public static final int CONTROL_HIDE_DELAY_MS = 5000;
    /**
     * 页面首次显示时操作控件隐藏之前的毫秒数
     */
    public static final int INITIAL_HIDE_DELAY_MS = 15000;
    /**
     * Index of the most recently dispatched image record, or -1 before any. showImage drops a
     * bitmap belonging to any other index, so a slow load cannot replace a newer image.
     */
    private int currentImageIndex = -1;

    /**
     * Set by onLoadSuccess or onLoadFailed. It decides whether onPrepared starts audio and enables
     * the controls.
     */
    private JsonLoadStatus jsonLoadStatus = JsonLoadStatus.LOADING;
    private AudioStatus audioStatus = AudioStatus.IDIE;
    private boolean controlsVisible = true;
    /**
     * Guards initSize, so only the first size-bearing record sets scale and the anchor.
     */
    private boolean sizeInitialized = false;
    Handler mainHandler = new Handler();
    /**
     * All board drawing runs here, on the thread that created the fragment. Records arrive as
     * Serializable under the bundle key "message". Exceptions are caught so one bad record does
     * not stop later messages.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_DRAW_LINE:
                        DrawModel lineMessage = (DrawModel) msg.getData().getSerializable("message");
                        drawLine(lineMessage.getValue().getWbLine());
                        break;
                    case MSG_DRAW_IMAGE:
                        DrawModel imageMessage = (DrawModel) msg.getData().getSerializable("message");
                        showImage(imageMessage);
                        break;
                    case MSG_DRAW_TEXT:
                        DrawModel textMessage = (DrawModel) msg.getData().getSerializable("message");
                        showText(textMessage);
                        break;
                    case MSG_CLEAR_BOARDS:
                        clearBoards();
                        break;
                    case MSG_CLEAR_IMAGE:
                        clearImages();
                        break;
                    case MSG_HIDE_CONTROLS:
                        bottomBar.setVisibility(View.GONE);
                        headerBar.setVisibility(View.GONE);
                        controlsVisible = false;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    Handler progressHandler = new Handler();
    /**
     * Refreshes the time labels and the seek bar once a second. It re-posts itself before
     * updating, so a failing update does not end the loop. The loop ends once releaseAudio sets
     * mediaPlayer to null. The first run is on a plain thread; later runs go through
     * progressHandler.
     */
    private Runnable progressRunnable = new Runnable() {
        public void run() {
            if (mediaPlayer != null) {
                try {
                    progressHandler.postDelayed(progressRunnable, 1000);
                    updateProgressUi(mediaPlayer.getCurrentPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    Handler timelineHandler = new Handler();
    /**
     * Polls every 100 ms and dispatches at most one due record per tick, so a burst catches up one
     * record per tick. Example: with records due at 1000 and 1020 ms and the player at 1050 ms,
     * the first goes now and the second 100 ms later. It dispatches only while audio plays and an
     * anchor exists, but keeps polling otherwise.
     */
    private Runnable timelineRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null && audioStatus == AudioStatus.START && currentModel != null && drawIndex < drawModels.size()) {
                    int positionMs = mediaPlayer.getCurrentPosition();
                    DrawModel drawModel = drawModels.get(drawIndex);
                    if (toPlaybackPosition(drawModel.getTimestamp()) <= positionMs) {
                        drawIndex++;
                        dispatchMessage(drawModel);
                    }
                }
                timelineHandler.postDelayed(timelineRunnable, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Taken from getActivity rather than from the parameter.
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wb_playback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound first because the callbacks set up in initMediaPlayer touch the labels
        // and buttons, and bindListeners attaches handlers to those views.
        bindViews(view);
        initMediaPlayer();
        bindListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                activity.finish();
                break;
            case R.id.iv_play:
                // After completion the status goes back to IDIE, because prepareAudio only acts on
                // IDIE or ERROR. drawIndex is set to just after the anchor and the boards are
                // cleared, so the whole session redraws from the start. The button stays disabled
                // until onPrepared enables it after a successful load.
                if (audioStatus == AudioStatus.COMPLETE) {
                    if (mediaPlayer != null) {
                        mediaPlayer.reset();
                        audioStatus = AudioStatus.IDIE;

                        totalTimeView.setText("-0:00");
                        currentTimeView.setText("0:00");
                        progressBar.setProgress(0);
                        progressBar.setEnabled(false);
                        if (currentModel != null){
                            drawIndex = currentModel.getIndex() + 1;
                            clearBoards();
                            clearImages();
                        }
                        prepareAudio();
                        playButton.setEnabled(false);
                    }
                } else if (audioStatus == AudioStatus.START) {
                    pauseAudio();
                } else if (audioStatus == AudioStatus.PAUSE) {
                    playAudio();
                } else if (audioStatus == AudioStatus.ERROR) {
                    prepareAudio();
                    playButton.setEnabled(false);
                }
                // Any tap on play restarts the 5-second hide countdown, removing a pending one
                // first so only one is queued.
                messageHandler.removeMessages(MSG_HIDE_CONTROLS);
                messageHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS,CONTROL_HIDE_DELAY_MS);
                break;
            case R.id.wb_text_view:
                /**
                 * If controls are hidden,show them
                 */
                if (!controlsVisible) {
                    controlsVisible = true;
                    headerBar.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    messageHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, CONTROL_HIDE_DELAY_MS);
                } else {
                    // Hiding the controls by hand also cancels the pending timed hide.
                    messageHandler.removeMessages(MSG_HIDE_CONTROLS);
                    controlsVisible = false;
                    headerBar.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // onPause keeps START in audioStatus, so playback resumes only if it was playing when
            // the fragment paused.
            if (mediaPlayer != null && jsonLoadStatus == JsonLoadStatus.LOAD_SUCCESS && audioStatus == AudioStatus.START) {
                playAudio();
            }
            // Registered here and unregistered in onPause, so the receiver lives only while the
            // fragment is resumed. A new receiver object is created on each resume.
            registerNetworkReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mediaPlayer != null) {
                // pauseAudio rewrites the status to PAUSE. Restoring the old value lets onResume
                // tell a user pause from a lifecycle pause.
                AudioStatus cacheStatus = audioStatus;
                pauseAudio();
                audioStatus = cacheStatus;
            }
            unregisterNetworkReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mediaPlayer != null) {
                releaseAudio();
            }
            imageBoard.release();
            textBoard.release();
            drawBoard.release();
            // Removing pending callbacks stops both loops; the timeline poll would otherwise keep
            // re-posting itself.
            progressHandler.removeCallbacks(progressRunnable);
            timelineHandler.removeCallbacks(timelineRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews(View view) {
        drawBoard = (WhiteBoardView) view.findViewById(R.id.wb_draw_view);
        imageBoard = (WhiteBoardImageView) view.findViewById(R.id.wb_image_view);
        textBoard = (WhiteBoardTextView) view.findViewById(R.id.wb_text_view);
        progressBar = (SeekBar) view.findViewById(R.id.loading_bar);
        playButton = (ImageView) view.findViewById(R.id.iv_play);
        currentTimeView = (TextView) view.findViewById(R.id.tv_current_time);
        totalTimeView = (TextView) view.findViewById(R.id.tv_time);
        headerBar = (LinearLayout) view.findViewById(R.id.ll_header_bar);
        bottomBar = (LinearLayout) view.findViewById(R.id.ll_bottom_bar);
        backLayout = (LinearLayout) view.findViewById(R.id.ll_back);
        // Touch drawing is off; the draw board only shows replayed strokes.
        drawBoard.setTouchDrawEnable(false);
        // The seek bar and play button stay disabled until audio is prepared and the records have
        // loaded (see onPrepared and onLoadSuccess).
        progressBar.setEnabled(false);
        playButton.setEnabled(false);
        // The bars get this listener, but their ids have no case in onClick, so a tap on them does
        // nothing further.
        headerBar.setOnClickListener(this);
        bottomBar.setOnClickListener(this);
        // On first display the controls hide after 15 seconds instead of the usual 5.
        messageHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, INITIAL_HIDE_DELAY_MS);
    }

    /**
     * Shows remaining time with a leading minus and elapsed time, both in whole seconds. Example:
     * durationMs 125400 and progress 61000 give remaining (125400 - 61000) / 1000 = 64, which is
     * "-1:04". durationSeconds 125 minus 64 gives elapsed 61, which is "1:01".
     */
    private void updateProgressUi(int progress) {
        try {
            // Updates only while playing or dragging, so the end-of-track labels set on completion
            // are not overwritten.
            if (!(mediaPlayer != null && (userSeeking || audioStatus == AudioStatus.START))) {
                return;
            }
            int totalDuration = (durationMs - progress) / 1000;
            int minutes = totalDuration / 60;
            int seconds = totalDuration % 60;
            if (seconds < 10) {
                totalTimeView.setText("-" + minutes + ":0" + seconds);
            } else {
                totalTimeView.setText("-" + minutes + ":" + seconds);
            }
            int playTime = durationSeconds - totalDuration;
            minutes = playTime / 60;
            seconds = playTime % 60;
            if (seconds < 10) {
                currentTimeView.setText(minutes + ":0" + seconds);
            } else {
                currentTimeView.setText(minutes + ":" + seconds);
            }
            progressBar.setProgress(progress);
        } catch (Exception e) {
        }
    }

    /**
     * Converts a record timestamp to a playback position in milliseconds, measured from the
     * anchor. currentModel must be non-null here; every caller checks it first.
     */
    protected int toPlaybackPosition(long timestamp) {
        String timeString = String.valueOf(currentModel.getTimestamp());
        // The anchor's digit count picks the unit. A 16-digit anchor means timestamps are 1000
        // times finer than milliseconds, so the difference is divided by 1000. Example with
        // timeOffset 0: anchor 1600000000000000 and record 1600000002500000 give 2500 ms. Anchor
        // 1600000000000 and record 1600000002500 give 2500 ms directly.
        if (timeString.length() == 16) {
            return (int) ((timeOffset + timestamp - currentModel.getTimestamp()) / 1000);
        } else {
            return (int) (timeOffset + timestamp - currentModel.getTimestamp());
        }
    }

    /**
     * Turns a record into a messageHandler message chosen by record type. Records of any other
     * type, such as the ready record or non-clear operations whose type stays 0, are dropped. This
     * runs on the poll and PlaybackThread threads, so the drawing itself is left to the handler.
     */
    private void dispatchMessage(DrawModel message) {
        if (message == null || message.getValue() == null) {
            return;
        }
        if (message.getValue().getMessageType() == 1) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putSerializable("message", message);
            msg.setData(bundle);
            msg.what = MSG_DRAW_LINE;
            messageHandler.sendMessage(msg);
        } else if (message.getValue().getMessageType() == 3) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putSerializable("message", message);
            msg.setData(bundle);
            msg.what = MSG_DRAW_TEXT;
            messageHandler.sendMessage(msg);
        } else if (message.getValue().getMessageType() == 2) {
            // Set before the image message is handled, so showImage can tell whether the image it
            // is about to show is still the latest.
            currentImageIndex = message.getIndex();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putSerializable("message", message);
            msg.setData(bundle);
            msg.what = MSG_DRAW_IMAGE;
            messageHandler.sendMessage(msg);
        } else if (message.getValue().getMessageType() == 4) {
            messageHandler.sendEmptyMessage(MSG_CLEAR_BOARDS);
        }
    }

    /**
     * Tries the bitmap cache first and shows a hit at once. Otherwise it loads from the URL and
     * shows the result when the load finishes, provided no newer image was dispatched in the
     * meantime.
     */
    public void showImage(DrawModel model) {
        if (imageBoard != null) {
            final WhiteBoardSocketData.WBMessageImageDetail imageDetail = model.getValue().getWbImage();
            String cacheName = ImageCache.getCacheName(imageDetail.url, (ImageSize) null);
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(cacheName)) {
                bitmap = ImageCache.loadBitmap(cacheName);
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                // A cached bitmap for an older image is skipped when a newer image has been
                // dispatched since.
                if (currentImageIndex != -1 && currentImageIndex != model.getIndex()) {
                    return;
                }
                imageBoard.showImage(imageDetail, bitmap);
            } else {
                // An image with no URL is still passed to the image board, with a null bitmap.
                if (TextUtils.isEmpty(imageDetail.url)) {
                    imageBoard.showImage(imageDetail, null);
                } else {
                    // Loads the image unscaled in RGB_565 and caches it in memory and on disk.
                    // Failures and cancellations are ignored, so the board keeps whatever it
                    // showed before.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .imageScaleType(ImageScaleType.NONE)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build();
                    ImageLoader.getInstance().loadImage(imageDetail.url, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // Checked again here because the load is asynchronous and a later
                            // image may have been dispatched meanwhile.
                            if (currentImageIndex == -1 || currentImageIndex == model.getIndex()) {
                                imageBoard.showImage(imageDetail, bitmap);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }
            }
        }
    }

    public void showText(DrawModel model) {
        if (textBoard != null) {
            WhiteBoardSocketData.WBMessageTextDetail detail = model.getValue().getWbText();
            textBoard.showText(detail);
        }
    }

    public void drawLine(WhiteBoardSocketData.WBMessageLineDetail line) {
        if (drawBoard != null) {
            drawBoard.drawLine(line);
        }
    }

    /**
     * Clears strokes and text but leaves the image board, which only clearImages empties.
     */
    public void clearBoards() {
        drawBoard.clear();
        textBoard.clear();
    }

    public void clearImages() {
        imageBoard.clear();
    }

    /**
     * Records are expected in timestamp order, with setIndex matching their position. The poll
     * stops at the first record not yet due, and replay fetches records by index.
     */
    public void addModel(DrawModel model) {
        drawModels.add(model);
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Called when asynchronous preparation succeeds. It fills in the duration, starts both
        // loops and starts audio.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // Ignored once the host activity is finishing, so views are not touched after
                // teardown starts.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                Log2.verbose("--shower--", "setOnPreparedListener");
                audioStatus = AudioStatus.PREPARE;
                durationMs = mediaPlayer.getDuration();
                durationSeconds = durationMs / 1000;
                int minutes = durationSeconds / 60;
                int seconds = durationSeconds % 60;
                currentTimeView.setText("0:00");
                if (seconds < 10) {
                    totalTimeView.setText("-" + minutes + ":0" + seconds);
                } else {
                    totalTimeView.setText("-" + minutes + ":" + seconds);
                }
                progressBar.setMax(durationMs);
                // Both loops start on plain threads here; each later run re-posts itself through
                // its handler.
                new Thread(progressRunnable).start();
                new Thread(timelineRunnable).start();
                // Audio starts even while records are still loading, but the controls are enabled
                // only after a successful load; otherwise onLoadSuccess enables them later. After
                // a failed load the track stays prepared but silent.
                if (jsonLoadStatus == JsonLoadStatus.LOADING || jsonLoadStatus == JsonLoadStatus.LOAD_SUCCESS) {
                    playAudio();
                    if (jsonLoadStatus == JsonLoadStatus.LOAD_SUCCESS) {
                        progressBar.setEnabled(true);
                        playButton.setEnabled(true);
                    }
                }
            }
        });
        // Logs the error codes by name, resets the player and the boards, marks the status ERROR
        // so that the play button re-prepares, and shows a toast.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            private long lastErrorTime = 0;

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log2.verbose("--shower--", "OnError - Error code: " + what + " Extra code: " + extra);
                switch (what) {
                    case -1010:
                        Log2.verbose("--shower--", "MEDIA_ERROR_UNSUPPORTED");
                        break;
                    case -1007:
                        Log2.verbose("--shower--", "MEDIA_ERROR_MALFORMED");
                        break;
                    case -1004:
                        Log2.verbose("--shower--", "MEDIA_ERROR_IO");
                        break;
                    case -110:
                        Log2.verbose("--shower--", "MEDIA_ERROR_TIMED_OUT");
                        break;
                    case 1:
                        Log2.verbose("--shower--", "MEDIA_ERROR_UNKNOWN");
                        break;
                    case 100:
                        Log2.verbose("--shower--", "MEDIA_ERROR_SERVER_DIED");
                        break;
                    case 200:
                        Log2.verbose("--shower--", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                        break;
                    default:
                        break;
                }
                switch (extra) {
                    case 1:
                        Log2.verbose("--shower--", "MEDIA_INFO_UNKNOWN");
                        break;
                    case 3:
                        Log2.verbose("--shower--", "MEDIA_INFO_VIDEO_RENDERING_START");
                        break;
                    case 700:
                        Log2.verbose("--shower--", "MEDIA_INFO_VIDEO_TRACK_LAGGING");
                        break;
                    case 701:
                        Log2.verbose("--shower--", "MEDIA_INFO_METADATA_UPDATE");
                        break;
                    case 702:
                        Log2.verbose("--shower--", "MEDIA_INFO_BUFFERING_END");
                        break;
                    case 800:
                        Log2.verbose("--shower--", "MEDIA_INFO_BAD_INTERLEAVING");
                        break;
                    case 801:
                        Log2.verbose("--shower--", "MEDIA_INFO_NOT_SEEKABLE");
                        break;
                    case 802:
                        Log2.verbose("--shower--", "MEDIA_INFO_METADATA_UPDATE");
                        break;
                    default:
                        break;
                }
                // Resetting returns the player to idle. Rewinding drawIndex to just after the
                // anchor and clearing the boards readies a full replay on retry.
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    totalTimeView.setText("-0:00");
                    currentTimeView.setText("0:00");
                    playButton.setImageResource(R.drawable.btn_play_enable);
                    playButton.setEnabled(true);
                    progressBar.setProgress(0);
                    progressBar.setEnabled(false);
                    if (currentModel != null) {
                        drawIndex = currentModel.getIndex() + 1;
                        clearBoards();
                        clearImages();
                    }
                }
                audioStatus = AudioStatus.ERROR;
                // Shows the failure toast at most once per second even when errors arrive in
                // bursts.
                if (System.currentTimeMillis() - lastErrorTime > 1000) {
                    lastErrorTime = System.currentTimeMillis();
                    ToastUtil.showToast("回放播放失败，请重试");
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        // Sets the end-of-track labels, then flushes the records the 100 ms poll had not reached,
        // so the boards end in their final state.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log2.verbose("--shower--", "setOnCompletionListener");
                playButton.setImageResource(R.drawable.btn_play_enable);
                audioStatus = AudioStatus.COMPLETE;
                progressBar.setProgress(durationMs);
                totalTimeView.setText("-0:00");
                int minutes = durationSeconds / 60;
                int seconds = durationSeconds % 60;
                if (seconds < 10) {
                    currentTimeView.setText(minutes + ":0" + seconds);
                } else {
                    currentTimeView.setText(minutes + ":" + seconds);
                }
                if (currentModel == null) {
                    return;
                }
                // The loop reads drawModels at drawIndex, which advances with each dispatch, and
                // stops at the first record still beyond the final position.
                int positionMs = mediaPlayer.getCurrentPosition();
                for (int i = drawIndex; i < drawModels.size(); i++) {
                    DrawModel drawModel = drawModels.get(drawIndex);
                    if (toPlaybackPosition(drawModel.getTimestamp()) > positionMs) {
                        break;
                    } else {
                        drawIndex++;
                        dispatchMessage(drawModel);
                    }
                }
                // drawIndex is then parked at the anchor's index; pressing play after completion
                // moves it to one past the anchor before replay.
                drawIndex = currentModel.getIndex();
            }
        });
    }

    private void bindListeners() {
        progressBar.setOnSeekBarChangeListener(seekBarListener);
        playButton.setOnClickListener(this);
        textBoard.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    /**
     * Dragging pauses the audio and rebuilds the boards at the thumb position. Releasing the thumb
     * resumes the audio there and starts a final rebuild, after which the timeline poll resumes.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        private long lastSeekTime;

        @Override
        public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            Log2.verbose("--shower--", "onProgressChanged");
            long currentTime = System.currentTimeMillis();
            // While dragging, a rebuild starts at most every 200 ms. Each new rebuild stops the
            // previous PlaybackThread and cancels the pending poll, so only the newest target is
            // drawn.
            if (currentModel != null && currentTime - lastSeekTime > 200) {
                lastSeekTime = currentTime;
                timelineHandler.removeCallbacks(timelineRunnable);
                if (playbackThread != null) {
                    playbackThread.setRunning(false);
                    playbackThread = null;
                }
                playbackThread = new PlaybackThread(progress);
                playbackThread.start();
                updateProgressUi(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            Log2.verbose("--shower--", "onStartTrackingTouch");
            userSeeking = true;
            // Audio pauses and the progress loop stops so the labels follow the thumb instead of
            // the player. Any pending hide is cancelled so the controls stay up while dragging.
            pauseAudio();
            progressHandler.removeCallbacks(progressRunnable);
            lastSeekTime = System.currentTimeMillis();
            messageHandler.removeMessages(MSG_HIDE_CONTROLS);
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            Log2.verbose("--shower--", "onStopTrackingTouch");
            userSeeking = false;
            // Playback resumes at the released position. The progress loop restarts because
            // onStartTrackingTouch removed it.
            playAudio();
            updateProgressUi(seekBar.getProgress());
            seekTo(seekBar.getProgress());
            new Thread(progressRunnable).start();
            if (currentModel != null) {
                timelineHandler.removeCallbacks(timelineRunnable);
                if (playbackThread != null) {
                    playbackThread.setRunning(false);
                    playbackThread = null;
                }
                // The final rebuild starts 500 ms later on the main handler. It stops any thread
                // still marked as current and, when done, restarts the timeline poll.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (playbackThread != null) {
                            playbackThread.setRunning(false);
                        }
                        playbackThread = new PlaybackThread(seekBar.getProgress());
                        playbackThread.start();
                    }
                }, 500);
            }
            messageHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, CONTROL_HIDE_DELAY_MS);
        }
    };


    public int getModelCount() {
        return drawModels.size();
    }

    /**
     * Stores the track URL and prepares it at once if the player is idle or in error.
     */
    public void setAudioUrl(String url) {
        this.audioUrl = url;
        prepareAudio();
    }

    /**
     * Acts only from IDIE or ERROR with a non-empty URL. reset comes first because setDataSource
     * is only valid on an idle player. Preparation ends in onPrepared or onError.
     */
    public void prepareAudio() {
        try {
            if (mediaPlayer != null && !TextUtils.isEmpty(audioUrl) && (audioStatus == AudioStatus.IDIE || audioStatus == AudioStatus.ERROR)) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(audioUrl);
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The status check mirrors MediaPlayer's state rules: start is not allowed before preparation,
     * so calls in other states are ignored.
     */
    public void playAudio() {
        if (mediaPlayer != null && (audioStatus == AudioStatus.PREPARE || audioStatus == AudioStatus.START || audioStatus == AudioStatus.PAUSE || audioStatus == AudioStatus.COMPLETE)) {
            mediaPlayer.start();
            audioStatus = AudioStatus.START;
            if (playButton != null) {
                playButton.setImageResource(R.drawable.btn_music_pause);
            }
        }
    }

    /**
     * Pauses only from START or PAUSE and swaps the button to the play icon.
     */
    public void pauseAudio() {
        if (mediaPlayer != null && (audioStatus == AudioStatus.START || audioStatus == AudioStatus.PAUSE)) {
            mediaPlayer.pause();
            audioStatus = AudioStatus.PAUSE;
            if (playButton != null) {
                playButton.setImageResource(R.drawable.btn_play_enable);
            }
        }
    }

    /**
     * Seeks only once the player is prepared; in other states the call is ignored.
     */
    public void seekTo(int msec) {
        if (mediaPlayer != null && (audioStatus == AudioStatus.PREPARE || audioStatus == AudioStatus.START || audioStatus == AudioStatus.PAUSE || audioStatus == AudioStatus.COMPLETE)) {
            mediaPlayer.seekTo(msec);
        }
    }

    /**
     * stop is called only in states where MediaPlayer allows it. Afterwards mediaPlayer is null,
     * which turns every other method and the progress loop into a no-op.
     */
    public void releaseAudio() {
        if (mediaPlayer != null) {
            if (audioStatus == AudioStatus.PREPARE || audioStatus == AudioStatus.START || audioStatus == AudioStatus.PAUSE || audioStatus == AudioStatus.COMPLETE) {
                mediaPlayer.stop();
            }
            audioStatus = AudioStatus.STOP;
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Drops queued draw and clear messages but not the pending hide-controls message, so a rebuild
     * is not mixed with stale draws.
     */
    private void removeDispatchMessages() {
        messageHandler.removeMessages(MSG_DRAW_LINE);
        messageHandler.removeMessages(MSG_DRAW_IMAGE);
        messageHandler.removeMessages(MSG_DRAW_TEXT);
        messageHandler.removeMessages(MSG_CLEAR_BOARDS);
        messageHandler.removeMessages(MSG_CLEAR_IMAGE);
    }

    @Override
    public void onExit() {
        activity.finish();
    }

    /**
     * If audio is already playing, the controls are enabled here; otherwise onPrepared enables
     * them when preparation finishes.
     */
    public void onLoadSuccess() {
        jsonLoadStatus = JsonLoadStatus.LOAD_SUCCESS;
        if (mediaPlayer != null && audioStatus == AudioStatus.START) {
            progressBar.setEnabled(true);
            playButton.setEnabled(true);
        }
    }

    /**
     * Disables the controls and pauses audio that is already playing; onPrepared also will not
     * start audio after this.
     */
    public void onLoadFailed() {
        jsonLoadStatus = JsonLoadStatus.LOAD_FAILED;
        progressBar.setEnabled(false);
        playButton.setEnabled(false);
        if (mediaPlayer != null && audioStatus == AudioStatus.START) {
            pauseAudio();
        }
    }

    /**
     * Needs to be called before the anchor record is parsed, because initSize reads startTime only
     * once.
     */
    public void setStartTime(long time) {
        startTime = time;
    }


    private void registerNetworkReceiver() {
        IntentFilter mFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        networkReceiver = new NetworkChangeReceiver();
        activity.registerReceiver(networkReceiver, mFilter);
    }

    private void unregisterNetworkReceiver() {
        activity.unregisterReceiver(networkReceiver);
    }

    /**
     * Rebuilds the boards at startPosition. It starts from the last clear before that point, adds
     * the last image and the latest version of each text box, then resumes the timeline poll.
     */
    class PlaybackThread extends Thread {
        private int startPosition;
        private boolean running = true;

        public PlaybackThread(int msec) {
            startPosition = msec;
        }

        /**
         * Walks imageModels in parse order and keeps the index of the last image at or before
         * startPosition, stopping at the first later one. Returns -1 when no image is due.
         */
        private int findLastImageIndex() {
            int index = -1;
            for (DrawModel model : imageModels) {
                if (toPlaybackPosition(model.getTimestamp()) <= startPosition) {
                    index = model.getIndex();
                } else {
                    break;
                }
            }
            return index;
        }

        /**
         * Same walk over clear operations. It returns 1 when no clear precedes startPosition, so
         * replay then begins at drawModels index 1.
         */
        private int findLastOperationIndex() {
            int index = 1;
            for (DrawModel model : operationModels) {
                if (toPlaybackPosition(model.getTimestamp()) <= startPosition) {
                    index = model.getIndex();
                } else {
                    break;
                }
            }
            return index;
        }

        /**
         * Cleared from the main thread to cancel this run. run checks it between steps, so a
         * cancelled thread stops dispatching and does not restart the poll.
         */
        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            try {
                if (running) {
                    int lastImageIndex = findLastImageIndex();
                    int lastOperationIndex = findLastOperationIndex();
                    // Queued messages from an earlier rebuild or from the poll are dropped before
                    // clearing, so nothing stale lands after the clear.
                    removeDispatchMessages();
                    messageHandler.sendEmptyMessage(MSG_CLEAR_BOARDS);
                    // Replay starts at the last clear before the target, because nothing drawn
                    // earlier survives that clear.
                    drawIndex = lastOperationIndex;
                    if (running) {
                        if (lastImageIndex >= 0) {
                            dispatchMessage(drawModels.get(lastImageIndex));
                        } else {
                            messageHandler.sendEmptyMessage(MSG_CLEAR_IMAGE);
                        }
                    }
                    // only the latest state of each text box is replayed
                    Map<Object, Integer> text = new HashMap<Object, Integer>();
                    // Example: index 2 is a clear at 3000 ms, 3 a line at 4000, 4 and 5 two
                    // versions of text box A at 5000 and 6000, 6 a line at 9000. Seeking to 7000
                    // dispatches the clear and the line, records A as 5, stops at 6 leaving
                    // drawIndex 6, then dispatches text 5.
                    for (int i = drawIndex; i < drawModels.size(); i++) {
                        if (!running) {
                            break;
                        }
                        DrawModel drawModel = drawModels.get(i);
                        if (toPlaybackPosition(drawModel.getTimestamp()) > startPosition) {
                            break;
                        }
                        drawIndex++;
                        int type = drawModel.getValue().getMessageType();
                        switch (type) {
                            // Images are skipped; only the last one matters, and it was dispatched
                            // above.
                            case 2:
                                break;
                            case 3:
                                // Later versions of a text box overwrite earlier ones in the map,
                                // which is keyed by txt_id.
                                text.put(drawModel.getValue().getWbText().txt_id, drawModel.getIndex());
                                break;
                            default:
                                dispatchMessage(drawModel);
                        }
                    }
                    // Text boxes go out after lines and clears, in HashMap order rather than time
                    // order.
                    for (Integer index : text.values()) {
                        if (running) {
                            DrawModel drawModel = drawModels.get(index);
                            dispatchMessage(drawModel);
                        } else {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only a rebuild that was not cancelled restarts the poll, which then continues from
            // drawIndex.
            if (running) {
                new Thread(timelineRunnable).start();
            }
        }
    }

    /**
     * One timed record. It is an inner class so parsing can read scale and fill the fragment's
     * lists, and it is Serializable so it can be carried in a message bundle.
     */
    public class DrawModel implements Serializable {
        private int index;
        private long timestamp;
        private DrawModelPart value;


        /**
         * Builds a record from a timestamp, action, message id and a JSON message body. It does
         * not set the index. On a JSON error the value may be left partly filled.
         */
        public void initUdpWithJsonObject(long timestamp, String action, int messageId, String message) {
            try {
                this.timestamp = timestamp;
                value = new DrawModelPart();
                value.setAction(action);
                value.setMessageId(messageId);
                initModelPartWithJSONObject(new JSONObject(message));
            } catch (JSONException e) {
                Log2.verbose("INIT INFO UDP JSON ERROR", e.toString());
            }
        }


        /**
         * Expects {"timestamp", "value": {"action", "message_id", ...}}. A "ready" action may
         * carry canvas_width and canvas_height as numbers; any other action carries a JSON string
         * under "message" that is parsed by type.
         */
        public void initWithJSONObject(JSONObject info) {
            try {
                timestamp = info.getLong("timestamp");
                value = new DrawModelPart();
                JSONObject temp = info.getJSONObject("value");
                value.setAction(temp.getString("action"));
                value.setMessageId(temp.getInt("message_id"));
                if ("ready".equals(value.getAction())) {
                    int canvas_width = 0;
                    int canvas_height = 0;
                    if (temp.has("canvas_width")) {
                        canvas_width = (int) temp.getDouble("canvas_width");
                    }
                    if (temp.has("canvas_height")) {
                        canvas_height = (int) temp.getDouble("canvas_height");
                    }
                    // Both sizes have to be nonzero; otherwise this record does not become the
                    // anchor.
                    if (canvas_width != 0 && canvas_height != 0) {
                        initSize(canvas_width, canvas_height);
                    }
                } else {
                    JSONObject msgObject = new JSONObject(temp.getString("message"));
                    initModelPartWithJSONObject(msgObject);
                }
            } catch (JSONException e) {
                Log2.verbose("INIT INFO JSON ERROR", e.toString());
            }
        }

        /**
         * Picks the smaller of the width and height ratios so the whole canvas fits the screen.
         * Example: a 1080×1920 screen and a 1440×1080 canvas give 0.75 and about 1.78, so scale is
         * 0.75. Later calls do nothing.
         */
        public void initSize(int canvas_width, int canvas_height) {
            if (!sizeInitialized) {
                sizeInitialized = true;
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(metrics);
                int currentWidth = metrics.widthPixels;
                int currentHeigh = metrics.heightPixels;
                float widthScale = currentWidth * 1.0f / canvas_width;
                float heightScale = currentHeigh * 1.0f / canvas_height;
                if (widthScale < heightScale) {
                    scale = widthScale;
                } else {
                    scale = heightScale;
                }
                // This model becomes the anchor, and the poll starts just after it, using the
                // index the model holds at this moment.
                drawIndex = getIndex() + 1;
                currentModel = this;
                if (startTime != 0) {
                    // The 16-digit case converts startTime to the anchor's finer unit before
                    // subtracting.
                    if (String.valueOf(currentModel.getTimestamp()).length() == 16) {
                        timeOffset = startTime * 1000 - currentModel.getTimestamp();
                    } else {
                        timeOffset = startTime - currentModel.getTimestamp();
                    }
                }
            }
        }

        /**
         * A type other than the five listed leaves messageType at 0, which dispatchMessage
         * ignores.
         */
        private void initModelPartWithJSONObject(JSONObject msgObject) throws JSONException {
            String type = msgObject.getString("type");
            if (type.compareTo("line") == 0) {
                initLine(msgObject);
            } else if (type.compareTo("txt") == 0) {
                initTxt(msgObject);
            } else if (type.compareTo("image") == 0) {
                initImage(msgObject);
            } else if (type.compareTo("operation") == 0) {
                initOperation(msgObject);
            } else if (type.compareTo("size") == 0) {
                initSize(msgObject);
            }
        }

        /**
         * Reads the canvas size from a size message; the first such record, or ready record,
         * becomes the anchor.
         */
        private void initSize(JSONObject size) throws JSONException {
            JSONObject info = size.getJSONObject("canvas");
            int canvasHeight = info.getInt("height");
            int canvasWidth = info.getInt("width");
            initSize(canvasWidth, canvasHeight);
        }

        /**
         * Point coordinates are truncated to int, then scaled and truncated again. Example:
         * (100.7, 50.2) becomes (100, 50); with scale 0.75 it becomes (75, 37). Stroke width is
         * scaled as well.
         */
        private void initLine(JSONObject line) throws JSONException {
            String messageString = line.getJSONObject("line").toString();
            WhiteBoardSocketData.WBMessageLineDetailTemp temp = jsonParser2.fromJson(messageString,
                    WhiteBoardSocketData.WBMessageLineDetailTemp.class);
            ArrayList<Point> points = new ArrayList<Point>();
            if (temp.points != null) {
                for (WhiteBoardSocketData.PointTemp value : temp.points) {
                    Point point = new Point((int) value.x, (int) value.y);
                    points.add(point);
                }
            }
            WhiteBoardSocketData.WBMessageLineDetail detail = new WhiteBoardSocketData.WBMessageLineDetail(points, temp.color, temp.width);
            detail.setEraser(temp.eraser);
            detail.width *= scale;
            for (Point point : detail.points) {
                point.x *= scale;
                point.y *= scale;
            }
            value.setMessageType(1);
            value.setWbLine(detail);
        }

        /**
         * Only operation 1 becomes a clear record and is tracked for seeking; other operations
         * keep type 0 and are never dispatched.
         */
        private void initOperation(JSONObject line) throws JSONException {
            int operation = line.getInt("operation");
            if (operation == 1) {
                value.setMessageType(4);
                operationModels.add(this);
            }
        }

        /**
         * The text box rectangle and font size are scaled to the screen.
         */
        private void initTxt(JSONObject txt) throws JSONException {
            String messageString = txt.getJSONObject("txt").toString();
            WhiteBoardSocketData.WBMessageTextDetail detail = jsonParser2.fromJson(messageString,
                    WhiteBoardSocketData.WBMessageTextDetail.class);
            detail.rect.x *= scale;
            detail.rect.y *= scale;
            detail.rect.w *= scale;
            detail.rect.h *= scale;
            detail.fontsize *= scale;
            value.setMessageType(3);
            value.setWbText(detail);
        }

        /**
         * The image rectangle is scaled to the screen, and the record is tracked so seeking can
         * find the last image.
         */
        private void initImage(JSONObject image) throws JSONException {
            String imageString = image.getJSONObject("image").toString();
            WhiteBoardSocketData.WBMessageImageDetail imageDetail = jsonParser2.fromJson(imageString,
                    WhiteBoardSocketData.WBMessageImageDetail.class);
            imageDetail.rect.x *= scale;
            imageDetail.rect.y *= scale;
            imageDetail.rect.w *= scale;
            imageDetail.rect.h *= scale;
            value.setMessageType(2);
            value.setWbImage(imageDetail);
            imageModels.add(this);
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public DrawModelPart getValue() {
            return value;
        }

        public void setValue(DrawModelPart value) {
            this.value = value;
        }
    }

    /**
     * Payload of a record. messageType is 1 for a line, 2 for an image, 3 for text, 4 for a clear,
     * and 0 otherwise; only the detail matching the type is set.
     */
    public class DrawModelPart implements Serializable {
        private String action;
        private WhiteBoardSocketData.WBMessageLineDetail wbLine;
        private WhiteBoardSocketData.WBMessageTextDetail wbText;
        private int messageType;
        private int messageId;
        private WhiteBoardSocketData.WBMessageImageDetail wbImage;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public WhiteBoardSocketData.WBMessageLineDetail getWbLine() {
            return wbLine;
        }

        public void setWbLine(WhiteBoardSocketData.WBMessageLineDetail wbLine) {
            this.wbLine = wbLine;
        }

        public WhiteBoardSocketData.WBMessageTextDetail getWbText() {
            return wbText;
        }

        public void setWbText(WhiteBoardSocketData.WBMessageTextDetail wbText) {
            this.wbText = wbText;
        }

        public int getMessageType() {
            return messageType;
        }

        public void setMessageType(int messageType) {
            this.messageType = messageType;
        }

        public int getMessageId() {
            return messageId;
        }

        public void setMessageId(int messageId) {
            this.messageId = messageId;
        }

        public WhiteBoardSocketData.WBMessageImageDetail getWbImage() {
            return wbImage;
        }

        public void setWbImage(WhiteBoardSocketData.WBMessageImageDetail wbImage) {
            this.wbImage = wbImage;
        }

    }

    enum JsonLoadStatus {
        LOADING, LOAD_SUCCESS, LOAD_FAILED
    }

    /**
     * Tracks MediaPlayer's state by hand. playAudio, pauseAudio, seekTo, prepareAudio and
     * releaseAudio check it because MediaPlayer rejects calls made in the wrong state. STOP is set
     * only by releaseAudio.
     */
    enum AudioStatus {
        IDIE, PREPARE, START, PAUSE, COMPLETE, STOP, ERROR
    }

    /**
     * Warns about lost connectivity while the fragment is resumed.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        private long lastToastTime = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            // On loss, the check is repeated 3 s later so a brief drop shows no toast. The toast
            // then appears at most once every 3 s.
            if (!NetworkUtils.isNetworkConnected()) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        synchronized (this) {
                            if (!NetworkUtils.isNetworkConnected()) {
                                if (System.currentTimeMillis() - lastToastTime > 3 * 1000) {
                                    lastToastTime = System.currentTimeMillis();
                                    ToastUtil.showToast("网络异常，请检查后重试");
                                }
                            }
                        }
                    }
                }, 3000);
            }
        }
    }

}
