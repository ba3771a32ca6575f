package com.obtezo.zuoyeshenqi.afanti.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Button of a downloadable item: shows a text ("下载", "使用", ...) and, while downloading, fills
 * from the left with the progress and shows the percentage. The state number is the caller's
 * (SkinDownloader.SkinDownloadState); state 1 is "downloading".
 */
public class AnimDownloadProgressButton extends TextView {
    /** The state in which the progress fill is drawn. */
    public static final int STATE_DOWNLOADING = 1;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int state;
    private int progress;
    private CharSequence currentText = "";

    public AnimDownloadProgressButton(Context context) {
        this(context, null);
    }

    public AnimDownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setTextColor(Color.WHITE);
        backgroundPaint.setColor(0xFF3FB8F5);
        progressPaint.setColor(0xFF1E88E5);
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        setPadding(padding * 2, padding, padding * 2, padding);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        if (state != STATE_DOWNLOADING) {
            progress = 0;
        }
        refreshText();
    }

    /** The text shown outside the downloading state. */
    public void setCurrentText(CharSequence text) {
        currentText = text == null ? "" : text;
        refreshText();
    }

    public int getProgress() {
        return progress;
    }

    /** Progress 0-100 of the running download. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        refreshText();
    }

    private void refreshText() {
        if (state == STATE_DOWNLOADING && progress > 0) {
            setText(progress + "%");
        } else {
            setText(currentText);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        if (state == STATE_DOWNLOADING && progress > 0) {
            canvas.save();
            canvas.clipRect(0, 0, getWidth() * progress / 100f, getHeight());
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
            canvas.restore();
        }
        super.onDraw(canvas);
    }
}
