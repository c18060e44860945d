/*
 * Every constructor runs inIt, which sets the font from assets, sizes the clear icon to one line
 * and adds a text watcher. After each edit the watcher calls showClearButton, which keeps the end
 * drawable in step with the text length. onTouchEvent reads that same drawable slot to decide
 * whether a release hits the button.
 */
package com.welvivio.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.welvivio.utils.Constants;

/**
 * Edit text in the Gotham Medium face with a clear button at its end. The button shows while the
 * field holds text, and a touch on it empties the field.
 */
public class ClearButtonEditTextGothamMedium extends EditText {

	private Drawable clearButton;

	public ClearButtonEditTextGothamMedium(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		inIt(context);
	}

	public ClearButtonEditTextGothamMedium(Context context, AttributeSet attrs) {
		super(context, attrs);
		inIt(context);
	}

	public ClearButtonEditTextGothamMedium(Context context) {
		super(context);
		inIt(context);
	}

	private void inIt(Context context) {
		setTypeface(Typeface.createFromAsset(context.getAssets(),
				Constants.FONT_GOTHAM_MEDIUM));
		clearButton = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// setCompoundDrawables uses these bounds as they are, so they must be set first; a square
		// one line high keeps the icon as tall as the text.
		clearButton.setBounds(0, 0, getLineHeight(), getLineHeight());
		showClearButton();
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				showClearButton();
			}
		});
	}

	private void showClearButton() {
		Drawable[] drawables = getCompoundDrawables();
		// Only the end slot changes; the start, top and bottom drawables from the layout are kept.
		setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearButton : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A release over the shown button clears the text instead of moving the cursor.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getPaddingRight() - clearButton.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
