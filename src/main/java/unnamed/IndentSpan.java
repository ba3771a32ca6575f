/*
 * Android text span that moves the first lineCount lines of each paragraph it covers right by
 * firstLineMargin and leaves later lines at zero. Layout asks getLeadingMarginLineCount how many
 * lines count as first, then calls getLeadingMargin with first set to match; nothing is drawn in
 * the margin.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * 首行缩进的span API  LeadingMarginSpan2
 */
public class IndentSpan implements LeadingMarginSpan.LeadingMarginSpan2 {

    private int firstLineMargin; //首行缩进的距离
    private int lineCount; //指定缩进几行

    /**
     * @param lineCount        指定缩进几行
     * @param firstLineMargin  首行缩进距离
     */
    public IndentSpan(int lineCount, int firstLineMargin) {
        this.firstLineMargin = firstLineMargin;
        this.lineCount = lineCount;
    }

    @Override
    public int getLeadingMarginLineCount() {
        return lineCount;
    }

    /**
     * @param first   true: 是段落首行 false:不是段落首行
     */
    @Override
    public int getLeadingMargin(boolean first) {
        // Lines past the count get no margin, e.g. new IndentSpan(1, 40) indents only the first
        // line, by 40.
        return first ? firstLineMargin : 0;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        //首行缩进无需实现
    }

}
