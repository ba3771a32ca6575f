/*
 * Draws the text as a centered StaticLayout that is rebuilt whenever the view's size changes, in
 * place of the stock TextView drawing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

// 文字居中显示
public class CenteredTextView extends TextView {


    private TextPaint paint;
    private StaticLayout layout;

    public CenteredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void buildLayout() {
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(getTextSize());
        paint.setColor(getCurrentTextColor());
        // Text, text size and current color are captured as they stand now, laid out to the view's
        // current width with single line spacing.
        layout = new StaticLayout(getText(), paint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The superclass draw is not called, so only this layout appears. Text or color changes
        // made after the last size change show only after the next one.
        layout.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w,h,oldw,oldh);
        buildLayout();
    }
}
