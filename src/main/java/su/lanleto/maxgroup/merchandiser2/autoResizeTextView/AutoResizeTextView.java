/*
 * Shrinks the text during layout, one pixel at a time, until a StaticLayout at the view's inner
 * width wraps it into no more than getMaxLines() lines or the size reaches 8 px. The size only
 * ever goes down, so the text never grows again here.
 */
package su.lanleto.maxgroup.merchandiser2.autoResizeTextView;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, starting from the size set, until it fits its width in at
 * most its max lines.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_PX = 8;

    public AutoResizeTextView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width > 0) {
            // Trial sizes are set on a copy, so the paint the view draws with keeps its size until
            // setTextSize runs.
            TextPaint paint = new TextPaint(getPaint());
            float size = getTextSize();
            while (size > MIN_TEXT_SIZE_PX && lineCount(paint, size, width) > getMaxLines()) {
                size--;
            }
            // setTextSize requests a new layout, so it is called only when the size actually
            // changed.
            if (size != getTextSize()) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private int lineCount(TextPaint paint, float size, int width) {
        paint.setTextSize(size);
        CharSequence text = getText();
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false).getLineCount();
    }
}
