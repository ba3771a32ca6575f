/*
 * A fragment that builds the session board in code and lets the hosting WhiteBoardBaseActivity
 * drive it through public setters. It has a top bar with the charged time and status, a stacked
 * board of image, text and drawing layers with a reconnect overlay, and a bottom row of buttons.
 * Session state such as charge times, the question URL and the pen width lives in plain fields
 * that outlast the views. onCreateView reapplies that state, and onDestroyView nulls the views.
 * Every method that touches a view checks it for null first, so calls made while no view exists
 * only update the state. Strokes the pupil draws are handed to the activity to send.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obtezo.zuoyeshenqi.afanti.activity.CameraActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.WhiteBoardBaseActivity;
import com.obtezo.zuoyeshenqi.afanti.view.WhiteBoardImageView;
import com.obtezo.zuoyeshenqi.afanti.view.WhiteBoardTextView;
import com.obtezo.zuoyeshenqi.afanti.view.WhiteBoardView;
import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardSocketData;

import java.util.List;

/**
 * The live board of a session: the question picture, the teacher's strokes and text, and the
 * pupil's own strokes (sent to the teacher), with the charged time on top. While the connection
 * is being restored the board is covered by a notice.
 */
public class WorkingFragment extends BaseWhiteBoardFragment {
    /**
     * These are set in onCreateView and nulled in onDestroyView; calls arriving outside that
     * window skip their view work.
     */
    private WhiteBoardImageView imageBoard;
    private WhiteBoardView drawBoard;
    private WhiteBoardTextView textBoard;
    private TextView timeText;
    private TextView statusText;
    private TextView reconnectingText;

    private boolean udpMode = false;
    private boolean teacherInClassroom = false;
    /**
     * A value of 0 or below means charging has not started; refreshChargeTime then shows "未开始计时".
     */
    private long chargeStartTime = -1;
    private long pauseTime = 0;
    /**
     * -1 means no balance is known yet, and onTick then does nothing.
     */
    private int leftSeconds = -1;
    private long leftSecondsSetAt = 0;
    private String questionImageUrl;
    private String uploadedImageUrl;

    /** True when board data goes over UDP (informational, shown in the status line). */
    public void setUdpMode(boolean udpMode) {
        this.udpMode = udpMode;
    }

    public void setTeacherInClassroom(boolean inClassroom) {
        this.teacherInClassroom = inClassroom;
        // The status line depends on this flag only for boards that are not one-to-one (see
        // refreshStatus).
        refreshStatus();
    }

    /** Charging runs since this time (ms); clears a pause. */
    public void setChargeStartTime(long startTime) {
        // Worked example: a start of 1,000,000 ms with a current time of 1,125,000 ms gives 125 s,
        // which refreshChargeTime shows as "已计时 02:05".
        this.chargeStartTime = startTime;
        this.pauseTime = 0;
        refreshChargeTime();
    }

    /** Charging paused at this time (ms); 0 resumes. */
    public void setPauseTime(long pauseTime) {
        // Nothing is redrawn here; the next refreshChargeTime stops its clock at this time and
        // adds the pause mark.
        this.pauseTime = pauseTime;
    }

    /** The balance allows this many more seconds; charging runs from the first count. */
    public void setLeftSeconds(int seconds) {
        this.leftSeconds = seconds;
        // The countdown in onTick is measured from the moment the count arrived, not from the
        // charge start.
        this.leftSecondsSetAt = System.currentTimeMillis();
        // If no start time has been given yet, charging is taken to begin now.
        if (chargeStartTime <= 0) {
            chargeStartTime = leftSecondsSetAt;
        }
        refreshChargeTime();
    }

    public void onTick(long now) {
        if (leftSeconds >= 0 && timeText != null) {
            // Integer division drops partial seconds. Example: 90 s left, set 35,500 ms ago, gives
            // 90 - 35 = 55, which is within the last minute, so the warning is shown.
            long left = leftSeconds - (now - leftSecondsSetAt) / 1000;
            // Negative values (time already used up) show no warning.
            if (left <= 60 && left >= 0 && statusText != null) {
                statusText.setText("剩余时间不足1分钟");
            }
        }
    }

    /** Shows the charged time (frozen while paused). */
    public void refreshChargeTime() {
        if (timeText == null) {
            return;
        }
        if (chargeStartTime <= 0) {
            timeText.setText("未开始计时");
            return;
        }
        // While paused the clock end is pauseTime, so the shown time stays fixed. Math.max keeps
        // the value at 0 if the end time is before the start.
        long end = pauseTime > 0 ? pauseTime : System.currentTimeMillis();
        long seconds = Math.max(0, (end - chargeStartTime) / 1000);
        // Minutes are not wrapped into hours; 6000 s shows as "100:00".
        String text = String.format("已计时 %02d:%02d", seconds / 60, seconds % 60);
        timeText.setText(pauseTime > 0 ? text + "（暂停）" : text);
    }

    public void showReconnecting() {
        if (reconnectingText != null) {
            reconnectingText.setVisibility(View.VISIBLE);
        }
    }

    public void hideReconnecting() {
        if (reconnectingText != null) {
            reconnectingText.setVisibility(View.GONE);
        }
    }

    public void drawLine(WhiteBoardSocketData.WBMessageLineDetail detail) {
        if (drawBoard != null) {
            drawBoard.drawLine(detail);
        }
    }

    public void drawText(WhiteBoardSocketData.WBMessageTextDetail detail) {
        if (textBoard != null) {
            textBoard.showText(detail);
        }
    }

    public void drawImage(final WhiteBoardSocketData.WBMessageImageDetail detail) {
        if (imageBoard == null || detail == null) {
            return;
        }
        // An empty or missing URL shows the detail with a null bitmap right away, without loading
        // anything.
        if (detail.url == null || detail.url.length() == 0) {
            imageBoard.showImage(detail, null);
            return;
        }
        // The load is asynchronous, so the view may be destroyed before it finishes. imageBoard is
        // checked again in the callback for that reason. A failed load only shows a toast.
        ImageLoader.getInstance().loadImage(detail.url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if (imageBoard != null) {
                    imageBoard.showImage(detail, bitmap);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ToastUtil.showShort("图片加载失败");
            }
        });
    }

    /** Clears the board (the teacher's "clear" operation). */
    public void refresh() {
        // Only strokes and text are cleared; the picture on the image layer stays.
        if (drawBoard != null) {
            drawBoard.clear();
        }
        if (textBoard != null) {
            textBoard.clear();
        }
    }

    /** Shows the question picture of the tutoring record. */
    public void setQuestionImage(String url) {
        // The URL is kept so that onCreateView can show it if the view does not exist yet.
        this.questionImageUrl = url;
        if (imageBoard != null) {
            showUrl(url);
        }
    }

    /** Shows a picture the pupil just took; {@code sent} tells whether it is on the server. */
    public void addLocalImage(String path, boolean sent) {
        // decodeFile returns null for a path it cannot read, and then nothing is shown. The detail
        // carries a null URL because the picture is local.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null && imageBoard != null) {
            imageBoard.showImage(imageDetail(null), bitmap);
        }
    }

    public void onImageUploaded() {
        // After an upload the strokes and text are cleared, so drawing starts fresh over the
        // picture.
        refresh();
        ToastUtil.showShort("图片已发送");
    }

    public void setUploadedImageUrl(String url) {
        this.uploadedImageUrl = url;
    }

    /** Volume keys thicken or thin the pen. */
    public void onVolumeUp() {
        // The width stays between 2 and 20 and moves in steps of 2. From the default of 4, three
        // presses of Volume Up give 10, and further presses stop at 20.
        penWidth = Math.min(20f, penWidth + 2f);
        if (drawBoard != null) {
            drawBoard.setPen(PEN_COLOR, penWidth);
        }
    }

    public void onVolumeDown() {
        penWidth = Math.max(2f, penWidth - 2f);
        if (drawBoard != null) {
            drawBoard.setPen(PEN_COLOR, penWidth);
        }
    }

    private static final String PEN_COLOR = "#ff3b30";
    /**
     * This width is kept across view recreation and reapplied to a new drawBoard in onCreateView.
     */
    private float penWidth = 4f;

    @Override
    public void onExit() {
        // leaving a running board asks the screen to end it (back action 2)
        if (getActivity() instanceof WhiteBoardBaseActivity) {
            ((WhiteBoardBaseActivity) getActivity()).handleBackAction(2, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout top = new LinearLayout(getActivity());
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setPadding(16, 8, 16, 8);
        timeText = new TextView(getActivity());
        statusText = new TextView(getActivity());
        statusText.setPadding(24, 0, 0, 0);
        top.addView(timeText);
        top.addView(statusText);
        root.addView(top);

        // The children of a FrameLayout are drawn in the order they are added. The image sits at
        // the bottom, then text, then the drawing layer, and the reconnect overlay is on top.
        FrameLayout board = new FrameLayout(getActivity());
        imageBoard = new WhiteBoardImageView(getActivity());
        drawBoard = new WhiteBoardView(getActivity());
        textBoard = new WhiteBoardTextView(getActivity());
        // The picture layer is at the bottom so the text and strokes are drawn over it.
        board.addView(imageBoard, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        board.addView(textBoard, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The drawing layer is above the image and text, so it receives the pupil's touches before
        // they do.
        board.addView(drawBoard, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        reconnectingText = new TextView(getActivity());
        reconnectingText.setText("网络连接中断，正在重新连接…");
        reconnectingText.setGravity(Gravity.CENTER);
        // The overlay is semi-transparent black, so the board stays faintly visible under the
        // notice.
        reconnectingText.setBackgroundColor(0xaa000000);
        reconnectingText.setTextColor(Color.WHITE);
        reconnectingText.setVisibility(View.GONE);
        board.addView(reconnectingText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A height of 0 with weight 1 makes the board fill all space between the top bar and the
        // button row.
        root.addView(board, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bottom = new LinearLayout(getActivity());
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        Button reply = new Button(getActivity());
        reply.setText("快捷回复");
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuickReplies();
            }
        });
        Button hangUp = new Button(getActivity());
        hangUp.setText("结束答疑");
        hangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExit();
            }
        });
        Button photo = new Button(getActivity());
        photo.setText("拍照发题");
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the picture comes back to the board's onActivityResult (request 196), which uploads and sends it
                Intent intent = new Intent(getActivity(), CameraActivity.class);
                intent.putExtra(CameraActivity.EXTRA_FROM_WHERE, 1);
                getActivity().startActivityForResult(intent, ImageGenerator.REQUEST_CODE_FAVORITE);
            }
        });
        // Each of the three buttons gets the same weight, so they share the row equally.
        bottom.addView(reply, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bottom.addView(photo, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bottom.addView(hangUp, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(bottom);

        // Touch drawing starts with the current pen, which may already have been changed by the
        // volume keys.
        drawBoard.setTouchDrawEnable(true);
        drawBoard.setPen(PEN_COLOR, penWidth);
        drawBoard.setOnLineDrawnListener(new WhiteBoardView.OnLineDrawnListener() {
            @Override
            public void onLineDrawn(WhiteBoardSocketData.WBMessageLineDetail line) {
                // Strokes are forwarded only when the host is a WhiteBoardBaseActivity; otherwise
                // they stay on this device.
                if (getActivity() instanceof WhiteBoardBaseActivity) {
                    // a finished stroke goes out at once (lines are queued until a flush)
                    ((WhiteBoardBaseActivity) getActivity()).forwardLineDetail(line);
                    ((WhiteBoardBaseActivity) getActivity()).resumeSocket();
                }
            }
        });
        // This reapplies state that setters stored before the view existed (charge time, status
        // and question picture).
        refreshChargeTime();
        refreshStatus();
        if (questionImageUrl != null) {
            showUrl(questionImageUrl);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each layer is released before its reference is dropped. The null fields then make later
        // calls from the activity skip their view work.
        drawBoard.release();
        textBoard.release();
        imageBoard.release();
        drawBoard = null;
        textBoard = null;
        imageBoard = null;
        timeText = null;
        statusText = null;
        reconnectingText = null;
    }

    private void refreshStatus() {
        if (statusText == null) {
            return;
        }
        // One-to-one boards show the transport, and "（TCP）" when not in UDP mode. Other boards
        // show whether the teacher is present.
        if (boardType == com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardSocketModel.WhiteBoardType.OneToOne) {
            statusText.setText(udpMode ? "已连接" : "已连接（TCP）");
        } else {
            statusText.setText(teacherInClassroom ? "老师在课堂中" : "老师暂未进入课堂");
        }
    }

    private void showUrl(String url) {
        // The URL is wrapped in an image detail so the question picture follows the same loading
        // path as pictures from the teacher.
        WhiteBoardSocketData.WBMessageImageDetail detail = imageDetail(url);
        drawImage(detail);
    }

    private WhiteBoardSocketData.WBMessageImageDetail imageDetail(String url) {
        WhiteBoardSocketData.WBMessageImageDetail detail = new WhiteBoardSocketData.WBMessageImageDetail();
        detail.url = url;
        return detail;
    }

    private void showQuickReplies() {
        if (!(getActivity() instanceof WhiteBoardBaseActivity)) {
            return;
        }
        final WhiteBoardBaseActivity activity = (WhiteBoardBaseActivity) getActivity();
        // The replies come from the host activity. An empty or missing list shows a toast instead
        // of a dialog.
        final List<String> replies = activity.getCannedReplies();
        if (replies == null || replies.isEmpty()) {
            ToastUtil.showShort("暂无快捷回复");
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(replies.toArray(new String[replies.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into the same list the dialog was built from, so the
                        // chosen text is sent unchanged.
                        activity.sendMessageText(replies.get(which));
                    }
                })
                .show();
    }
}
