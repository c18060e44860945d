/*
 * Makes clickable text spans change colour while pressed. On a press over a
 * CustomizedClickableSpan it records the span's range and normal colour and paints the range in
 * the clicked colour. On release it paints the range back in the normal colour and fires the
 * click, and on cancel it only restores the colour. One shared instance holds this range, so the
 * tracking state is shared by every TextView that uses it.
 */
package com.welvivio.utils;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class CustomizedLinkMovementMethod extends LinkMovementMethod {
    private static CustomizedLinkMovementMethod sInstance;

    /**
     * Start and end of the pressed span's range in the buffer; -1 means no span is currently
     * pressed.
     */
    private int startIndexOfCurrentClickedSpan = -1;
    private int endIndexOfCurrentClickedSpan = -1;
    /**
     * Normal colour of the last pressed span, kept so that release or cancel can repaint the
     * range.
     */
    private int normalColor;

    private CustomizedLinkMovementMethod() {
    }

    /**
     * Creates the single instance lazily on the first call and returns the same object afterwards.
     */
    public static CustomizedLinkMovementMethod getInstance() {
        if (sInstance == null)
            sInstance = new CustomizedLinkMovementMethod();

        return sInstance;
    }

    /**
     * @param widget  specified widget
     * @param buffer: text view buffer
     * @param event:  Motion event
     */
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_CANCEL) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch point to text-layout coordinates by removing padding and adding
            // scroll. For example, x=50 with left padding 10 and scrollX 0 gives 40.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length query returns every CustomizedClickableSpan that covers the character
            // offset under the touch; only the first is used.
            CustomizedClickableSpan[] link = buffer.getSpans(off, off,
                    CustomizedClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_DOWN) {
                    startIndexOfCurrentClickedSpan = buffer.getSpanStart(link[0]);
                    endIndexOfCurrentClickedSpan = buffer.getSpanEnd(link[0]);
                    normalColor = link[0].getNormalColor();
                    // Adds a ForegroundColorSpan in the clicked colour over the whole span range.
                    buffer.setSpan(new ForegroundColorSpan(link[0].getClickedColor()), startIndexOfCurrentClickedSpan, endIndexOfCurrentClickedSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (action == MotionEvent.ACTION_UP && startIndexOfCurrentClickedSpan > -1 && endIndexOfCurrentClickedSpan > -1) {
                    buffer.setSpan(new ForegroundColorSpan(normalColor), startIndexOfCurrentClickedSpan, endIndexOfCurrentClickedSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The click fires only on release over a span, and only after a press has
                    // stored a range.
                    link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_CANCEL && startIndexOfCurrentClickedSpan > -1 && endIndexOfCurrentClickedSpan > -1) {
                    buffer.setSpan(new ForegroundColorSpan(normalColor), startIndexOfCurrentClickedSpan, endIndexOfCurrentClickedSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // Returns true to consume the event, so super.onTouchEvent is not called for
                // touches over a span.
                return true;
            }

            // A press outside any span clears the stored range, so a later release or cancel will
            // not repaint stale text.
            if (action == MotionEvent.ACTION_DOWN) {
                startIndexOfCurrentClickedSpan = -1;
                endIndexOfCurrentClickedSpan = -1;
            }
        }

        //Reset on MotionEvent.ACTION_UP or MotionEvent.ACTION_CANCEL or MotionEvent.ACTION_OUTSIDE
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) &&
                startIndexOfCurrentClickedSpan < buffer.length() && startIndexOfCurrentClickedSpan > -1 && endIndexOfCurrentClickedSpan <= buffer.length() && endIndexOfCurrentClickedSpan > -1) {
            // Restores the normal colour when the finger is lifted, cancelled or moved outside
            // while not over a span. The bounds checks keep setSpan from using a range that no
            // longer fits in the buffer.
            buffer.setSpan(new ForegroundColorSpan(normalColor), startIndexOfCurrentClickedSpan, endIndexOfCurrentClickedSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Leaves every other case, such as moves and touches away from spans, to
        // LinkMovementMethod.
        return super.onTouchEvent(widget, buffer, event);
    }

}
