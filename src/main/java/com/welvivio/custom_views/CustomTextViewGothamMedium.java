/*
 * Gives a TextView the medium font asset named by Constants.FONT_GOTHAM_MEDIUM, whichever of the
 * three constructors builds the view.
 */
package com.welvivio.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvivio.utils.Constants;

public class CustomTextViewGothamMedium extends TextView {

	public CustomTextViewGothamMedium(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		inIt(context);
	}

	public CustomTextViewGothamMedium(Context context, AttributeSet attrs) {
		super(context, attrs);
		inIt(context);
	}

	public CustomTextViewGothamMedium(Context context) {
		super(context);
		inIt(context);
	}

	/**
	 * Runs after super in every constructor, so it overrides a typeface set through XML attributes
	 * or style. Each view reloads the asset.
	 */
	private void inIt(Context context) {
		Typeface type = Typeface.createFromAsset(context.getAssets(),
				Constants.FONT_GOTHAM_MEDIUM);
		setTypeface(type);
	}
}
