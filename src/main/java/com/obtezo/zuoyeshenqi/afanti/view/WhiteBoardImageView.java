/*
 * Keeps one bitmap with the image detail it came with and draws it in onDraw. When detail.rect has
 * a positive size, the bitmap is scaled and centred inside it; otherwise it is drawn at its own
 * size from the top left corner. clear() and release() drop both the bitmap and the detail, and
 * redraw an empty layer.
 */
package com.obtezo.zuoyeshenqi.afanti.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardSocketData;

/**
 * The picture layer of the whiteboard: shows one image (the question photo) in its rectangle.
 */
public class WhiteBoardImageView extends View {
    /**
     * Bitmap filtering smooths the picture when it is scaled into the target rectangle.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF target = new RectF();
    private Bitmap bitmap;
    private WhiteBoardSocketData.WBMessageImageDetail detail;

    public WhiteBoardImageView(Context context) {
        super(context);
    }

    public WhiteBoardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WhiteBoardImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the image; a null bitmap clears the layer but keeps the record. */
    public void showImage(WhiteBoardSocketData.WBMessageImageDetail detail, Bitmap bitmap) {
        this.detail = detail;
        this.bitmap = bitmap;
        invalidate();
    }

    public WhiteBoardSocketData.WBMessageImageDetail getImageDetail() {
        return detail;
    }

    public void clear() {
        detail = null;
        bitmap = null;
        invalidate();
    }

    public void release() {
        clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn without a bitmap or after it has been recycled, since drawing a
        // recycled bitmap fails.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (detail != null && detail.rect != null && detail.rect.w > 0 && detail.rect.h > 0) {
            // fit inside the rectangle, keeping the aspect ratio
            float scale = Math.min(detail.rect.w / bitmap.getWidth(), detail.rect.h / bitmap.getHeight());
            float w = bitmap.getWidth() * scale;
            float h = bitmap.getHeight() * scale;
            // The scaled image is centred in the leftover space: a 400x200 result in a 400x300
            // rectangle at y 0 gets a top of 50.
            float left = detail.rect.x + (detail.rect.w - w) / 2;
            float top = detail.rect.y + (detail.rect.h - h) / 2;
            target.set(left, top, left + w, top + h);
        } else {
            // Without a usable rectangle the image keeps its pixel size at the view origin.
            target.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        canvas.drawBitmap(bitmap, null, target, paint);
    }
}
