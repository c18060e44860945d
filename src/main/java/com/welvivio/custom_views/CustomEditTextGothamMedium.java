/*
 * Extends ClearButtonEditTextGothamMedium and applies the medium font asset named by
 * Constants.FONT_GOTHAM_MEDIUM once the parent constructor has finished.
 */
package com.welvivio.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.welvivio.utils.Constants;

public class CustomEditTextGothamMedium extends ClearButtonEditTextGothamMedium {

	public CustomEditTextGothamMedium(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		inIt(context);
	}

	public CustomEditTextGothamMedium(Context context, AttributeSet attrs) {
		super(context, attrs);
		inIt(context);
	}

	public CustomEditTextGothamMedium(Context context) {
		super(context);
		inIt(context);
	}

	/**
	 * The parent constructor runs first, so whatever typeface it set is replaced here. The asset
	 * is loaded once per instance.
	 */
	private void inIt(Context context) {
		Typeface type = Typeface.createFromAsset(context.getAssets(),
				Constants.FONT_GOTHAM_MEDIUM);
		setTypeface(type);
	}
}
