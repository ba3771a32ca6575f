/*
 * Holds the latest text detail for each box in insertion order and draws each one in onDraw with a
 * new StaticLayout at its rectangle's origin. showText adds or replaces a box, or removes it when
 * the text is empty; clear() and release() empty the board.
 */
package com.obtezo.zuoyeshenqi.afanti.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardSocketData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The text layer of the whiteboard: text boxes keyed by their id, so a later message for the
 * same box replaces it.
 */
public class WhiteBoardTextView extends View {
    /**
     * LinkedHashMap keeps the order in which boxes were first added, so later boxes paint over
     * earlier ones, and a replaced box keeps its place in that order.
     */
    private final Map<Object, WhiteBoardSocketData.WBMessageTextDetail> boxes =
            new LinkedHashMap<Object, WhiteBoardSocketData.WBMessageTextDetail>();
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

    public WhiteBoardTextView(Context context) {
        super(context);
    }

    public WhiteBoardTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WhiteBoardTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showText(WhiteBoardSocketData.WBMessageTextDetail detail) {
        if (detail == null) {
            return;
        }
        // A box without txt_id is keyed by the current number of boxes, for example Integer 2 when
        // two boxes are held.
        Object key = detail.txt_id != null ? detail.txt_id : Integer.valueOf(boxes.size());
        // Null or empty text deletes the box under that key instead of storing it.
        if (detail.text == null || detail.text.length() == 0) {
            boxes.remove(key);
        } else {
            boxes.put(key, detail);
        }
        invalidate();
    }

    /** The texts of the boxes on the board. */
    public java.util.List<String> getTexts() {
        java.util.List<String> texts = new java.util.ArrayList<String>();
        for (WhiteBoardSocketData.WBMessageTextDetail d : boxes.values()) {
            texts.add(d.text);
        }
        return texts;
    }

    public void clear() {
        boxes.clear();
        invalidate();
    }

    public void release() {
        clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (WhiteBoardSocketData.WBMessageTextDetail detail : boxes.values()) {
            paint.setColor(detail.color != null ? WhiteBoardView.parseColor(detail.color) : Color.BLACK);
            // Black is used when color is null (parseColor also falls back to black), and 32 px
            // when fontsize is not positive.
            paint.setTextSize(detail.fontsize > 0 ? detail.fontsize : 32f);
            float x = detail.rect != null ? detail.rect.x : 0;
            float y = detail.rect != null ? detail.rect.y : 0;
            // Lines wrap at rect.w when it is given, otherwise at the view width, kept at least 1
            // so the layout gets a positive width even before the view is measured.
            int width = detail.rect != null && detail.rect.w > 0 ? (int) detail.rect.w : Math.max(1, getWidth());
            StaticLayout layout = new StaticLayout(detail.text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
            canvas.save();
            // StaticLayout draws from (0, 0), so the canvas is moved to put the text's top left
            // corner at the rectangle origin.
            canvas.translate(x, y);
            layout.draw(canvas);
            canvas.restore();
        }
    }
}
