package com.welvivio.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A span that passes clicks to a listener along with the item it was built with. Its colors are
 * not drawn here. CustomizedLinkMovementMethod reads them to tint the span's range while it is
 * pressed.
 */
public class CustomizedClickableSpan<T> extends ClickableSpan {

    public interface SpannableClickListener<T> {
        public void onSpannableClick(T item);
    }

    private SpannableClickListener<T> mSpannableClickListener;
    private T item;
    private int normalColor;
    private int clickedColor;
    private boolean isUnderLine;

    public CustomizedClickableSpan(int normalColor, int clickedColor,
                                   SpannableClickListener<T> spannableClickListener, T item, boolean isUnderline) {
        this.item = item;
        this.mSpannableClickListener = spannableClickListener;
        this.normalColor = normalColor;
        this.clickedColor = clickedColor;
        this.isUnderLine = isUnderline;
    }

    /**
     * @param tv clicked view
     */
    @Override
    public void onClick(View tv) {
        // With a null listener, the span ignores clicks.
        if (null != mSpannableClickListener) {
            mSpannableClickListener.onSpannableClick(item);
        }
    }

    /**
     * @param ds: Updates the text paint object used to render the text of a
     *            link; only the underline is set, from the given flag.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        // Because super is not called, the default link color is skipped. The text color comes
        // only from spans added by the movement method.
        ds.setUnderlineText(isUnderLine);
    }

    public int getNormalColor() {
        return normalColor;
    }

    public int getClickedColor() {
        return clickedColor;
    }
}
