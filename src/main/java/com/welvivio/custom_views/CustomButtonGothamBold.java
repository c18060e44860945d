/*
 * Gives a Button the bold font asset named by Constants.FONT_GOTHAM_BOLD, whichever of the three
 * constructors creates it.
 */
package com.welvivio.custom_views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.welvivio.utils.Constants;

public class CustomButtonGothamBold extends Button {

	public CustomButtonGothamBold(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		inIt(context);
	}

	public CustomButtonGothamBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		inIt(context);
	}

	public CustomButtonGothamBold(Context context) {
		super(context);
		inIt(context);
	}

	/**
	 * Called last in every constructor, so this typeface replaces any typeface applied from XML
	 * attributes or style. Each instance loads the font from assets again.
	 */
	private void inIt(Context context) {
		Typeface type = Typeface.createFromAsset(context.getAssets(),
				Constants.FONT_GOTHAM_BOLD);
		setTypeface(type);
	}
}
