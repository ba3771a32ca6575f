/*
 * Keeps a list of finished strokes, each a Path with its own Paint, and draws them in order, with
 * the stroke being drawn by touch on top. Strokes arrive through drawLine, either from received
 * messages or from onTouchEvent. When touch drawing is on, a press starts a stroke in the current
 * pen and moves extend it. A lift or cancel turns the collected points into a line detail, which
 * is added through drawLine and then passed to the listener. parseColor is shared with the text
 * layer.
 */
package com.obtezo.zuoyeshenqi.afanti.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.whiteboard.WhiteBoardSocketData;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing layer of the whiteboard: shows received strokes and, when touch drawing is on,
 * lets the pupil draw; each finished stroke goes to the {@link OnLineDrawnListener}.
 */
public class WhiteBoardView extends View {
    /** Told about every stroke the user finishes. */
    public interface OnLineDrawnListener {
        void onLineDrawn(WhiteBoardSocketData.WBMessageLineDetail line);
    }

    private static final String DEFAULT_COLOR = "#ff3b30";
    private static final float DEFAULT_WIDTH = 4f;

    /**
     * List order is drawing order, so later strokes, including white eraser strokes, cover earlier
     * ones.
     */
    private final List<Stroke> strokes = new ArrayList<Stroke>();
    private Stroke current;
    /**
     * Integer points of the stroke in progress, collected to build the line message at lift.
     */
    private ArrayList<Point> currentPoints;
    private boolean touchDrawEnable = false;
    private String penColor = DEFAULT_COLOR;
    private float penWidth = DEFAULT_WIDTH;
    private OnLineDrawnListener lineListener;

    public WhiteBoardView(Context context) {
        super(context);
    }

    public WhiteBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WhiteBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchDrawEnable(boolean enable) {
        this.touchDrawEnable = enable;
    }

    public boolean isTouchDrawEnable() {
        return touchDrawEnable;
    }

    public void setOnLineDrawnListener(OnLineDrawnListener listener) {
        this.lineListener = listener;
    }

    public void setPen(String color, float width) {
        this.penColor = color;
        this.penWidth = width;
    }

    /** Adds a stroke (in view pixels) and redraws. */
    public void drawLine(WhiteBoardSocketData.WBMessageLineDetail line) {
        // A null line or one without points adds nothing and does not redraw.
        if (line == null || line.points == null || line.points.isEmpty()) {
            return;
        }
        Stroke stroke = new Stroke(line.color, line.width, line.eraser);
        boolean first = true;
        for (Point p : line.points) {
            if (first) {
                stroke.path.moveTo(p.x, p.y);
                first = false;
            } else {
                stroke.path.lineTo(p.x, p.y);
            }
        }
        // A single point gives a path of zero length; a 0.1 px segment lets the round cap draw it
        // as a dot.
        if (line.points.size() == 1) {
            Point p = line.points.get(0);
            stroke.path.lineTo(p.x + 0.1f, p.y);
        }
        strokes.add(stroke);
        invalidate();
    }

    /** Number of strokes on the board. */
    public int getStrokeCount() {
        return strokes.size();
    }

    /** Removes every stroke. */
    public void clear() {
        strokes.clear();
        // Dropping current also ends a stroke in progress, so later moves do nothing until the
        // next press.
        current = null;
        invalidate();
    }

    /** Frees the strokes; the view can still be drawn on afterwards. */
    public void release() {
        clear();
        lineListener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        if (current != null) {
            canvas.drawPath(current.path, current.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchDrawEnable) {
            // With touch drawing off, events go to the default View handling.
            return super.onTouchEvent(event);
        }
        // Coordinates are truncated to whole pixels because Point holds ints.
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(penColor, penWidth, false);
                current.path.moveTo(x, y);
                currentPoints = new ArrayList<Point>();
                currentPoints.add(new Point(x, y));
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(x, y);
                    currentPoints.add(new Point(x, y));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On lift the final position is added, then the in-progress stroke is dropped and
                // replaced by the one drawLine builds from the points, so the board shows the same
                // stroke that is sent.
                if (current != null) {
                    currentPoints.add(new Point(x, y));
                    current = null;
                    WhiteBoardSocketData.WBMessageLineDetail line =
                            new WhiteBoardSocketData.WBMessageLineDetail(currentPoints, penColor, penWidth);
                    drawLine(line);
                    if (lineListener != null) {
                        lineListener.onLineDrawn(line);
                    }
                }
                break;
            default:
                break;
        }
        // Returning true keeps the view receiving the rest of the gesture.
        invalidate();
        return true;
    }

    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Stroke(String color, float width, boolean eraser) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // A width that is not positive falls back to 4 px.
            paint.setStrokeWidth(width > 0 ? width : DEFAULT_WIDTH);
            if (eraser) {
                // Eraser strokes paint white over earlier strokes rather than clearing pixels.
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(parseColor(color));
            }
        }
    }

    /**
     * Adds a missing '#', so "ff3b30" is parsed as "#ff3b30"; null, empty or unparseable text
     * gives black instead of throwing.
     */
    static int parseColor(String color) {
        if (color == null || color.length() == 0) {
            return Color.BLACK;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }
}
