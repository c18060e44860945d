/*
 * Builds the start screen: a search box block sized to 80% of the display height, an action bar
 * with its back button and inner search field hidden, and a long styled text beneath. onCreate
 * sets things up in order: it resizes the root layout, builds the action bar, looks up the two
 * views, fills the text view through setSearchScreenLowerTextData, attaches the search listener
 * and posts a page-view event. A keyboard search action with non-blank input opens
 * ArticleListActivity and passes the trimmed keyword as an extra. dispatchTouchEvent sees every
 * touch on the window and hides the soft keyboard when a touch ends outside the focused EditText.
 */
package com.welvivio;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivio.ga.GA_EventPoster;
import com.welvivio.utils.Constants;
import com.welvivio.utils.CustomTypefaceSpan;
import com.welvivio.utils.CustomizedClickableSpan;
import com.welvivio.utils.CustomizedLinkMovementMethod;

/**
 * This screen is displayed to the user when app is opened after splash screen.
 * It contains CME information also.
 * 
 * 
 */
public class SearchActivity extends BaseActivity {

	private TextView textView;
	/**
	 * Read by the editor action listener on each search action. onCreate assigns it before
	 * attaching that listener, so it is set before any key event can arrive.
	 */
	private EditText searchEditText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		/*
		 * Setting the height of screen to 80% of screen height.
		 */
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// heightPixels is the display height in pixels for the current configuration, so the
		// block's height follows the orientation in use when onCreate runs.
		int screenHeight = displayMetrics.heightPixels;

		// The height is 0.8 times the display height, truncated to an int. A 1920 px display gives
		// (int) 1536.0 = 1536 px, and a 1000 px display gives 800 px. The width fills the parent,
		// and these params replace the ones the layout file gave the root.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(0.8 * screenHeight));
		// The cast needs search_bar_root to be a LinearLayout in activity_search.
		LinearLayout layout = (LinearLayout) findViewById(R.id.search_bar_root);
		layout.setLayoutParams(param);
		setupActionBar();
		searchEditText = (EditText) findViewById(R.id.search_edit_text);
		textView = (TextView) findViewById(R.id.search_screen_lower_html_text);
		/*
		 * Set the text for text view.
		 */
		setSearchScreenLowerTextData(textView);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action is handled. Every other action id falls through to return
				// false, so the framework does its default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Trimming turns input made only of spaces into an empty string, which the
					// check below rejects by consuming the event. A search for "  flu " sends
					// "flu".
					String txt = searchEditText.getText().toString().trim();
					/*Checking if search text is valid or not.*/
					if(txt == null || txt.equals(""))
						return true;
					
					// After a search starts, the listener still reaches the final return false, so
					// the event is not reported as consumed.
					Intent intent = new Intent(getBaseContext(), ArticleListActivity.class);
					intent.putExtra(Constants.INTENT_SEARCH_KEYWORD, txt);
					startActivity(intent);
				} 
				return false;
			}

		});
		
		/*
		 * Posting Google Analytic Hit
		 */
		GA_EventPoster.pageViewSearchScreen();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		/*
		 * Hiding the keyboard when user touch outside the edit text
		 */
		View v = getCurrentFocus();
		// The event is dispatched first, so every view, the EditText included, handles it
		// normally. Focus is captured before dispatch, and the keyboard logic below runs only if
		// that earlier focus was an EditText.
		boolean ret = super.dispatchTouchEvent(ev);
		if (v instanceof EditText) {
			// Focus is read again after dispatch, so w is the view focused now, which can differ
			// from v if the touch moved focus.
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Converts raw screen coordinates into the space of w's left, top, right and bottom.
			// Subtracting the view's screen origin makes the point relative to w, and adding
			// getLeft or getTop shifts it into the parent's space. Example: a view at screen x 100
			// with left 20, touched at raw x 90, gives x = 90 + 20 - 100 = 10, which is less than
			// 20, so the touch is outside.
			float x = ev.getRawX() + w.getLeft() - scrcoords[0];
			float y = ev.getRawY() + w.getTop() - scrcoords[1];

			// Only the finger-up of a gesture can hide the keyboard. The left and top edges count
			// as inside, the right edge counts as outside, and the bottom edge counts as inside.
			if (ev.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
							.getBottom())) {

				// Hiding uses the window token of the window's current focus. Flags of 0 ask for
				// no special behaviour.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
						.getWindowToken(), 0);
			}
		}
		// The result of the normal dispatch is returned unchanged, so hiding the keyboard never
		// consumes or blocks the touch.
		return ret;
	}
	
	/**
	 * This method sets customized action bar for current activity.
	 */
	private void setupActionBar(){
		// Turns off the home icon and title, so only the inflated custom view shows in the action
		// bar.
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		// Inflated with a null root, so layout params on the XML root are not applied.
		// setCustomView then gives the view the action bar's default params.
		View customNotificationLayout = mInflater.inflate(
				R.layout.actionbar_layout, null);
		mActionBar.setCustomView(customNotificationLayout);
		mActionBar.setDisplayShowCustomEnabled(true);
		// INVISIBLE rather than GONE keeps the back button's and the search field's space, so the
		// other items in the custom layout stay where the layout puts them.
		customNotificationLayout.findViewById(R.id.btn_Left).setVisibility(View.INVISIBLE);
		customNotificationLayout.findViewById(R.id.search_bar_edit_text).setVisibility(View.INVISIBLE);
	}

	/**
	 * It dynamically selects different font types for different parts of text.
	 * @param txtView
	 */
	private void setSearchScreenLowerTextData(TextView txtView) {
		// Three typefaces are loaded from asset paths held in Constants and reused by every
		// section below: a book face, a bold face and an italic face.
		Typeface gothamBook = Typeface.createFromAsset(getAssets(),
				Constants.FONT_GOTHAM_BOOK);
		Typeface gothamBold = Typeface.createFromAsset(getAssets(),
				Constants.FONT_GOTHAM_BOLD);
		Typeface gothamItalic = Typeface.createFromAsset(getAssets(),
				Constants.FONT_GOTHAM_BOOK_ITALIC);

		// A link-aware movement method lets the clickable spans added near the end receive taps.
		// ClickableSpans in a TextView without one don't react to touches.
		txtView.setMovementMethod(CustomizedLinkMovementMethod.getInstance());
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

		// Each section follows one pattern. It records the length before the append as lastIndex,
		// appends the text and its newlines, records the new length as currentIndex, and spans
		// [lastIndex, currentIndex). Example: if the builder holds 40 chars and the heading plus
		// "\n\n" is 12 chars, the spans cover 40 to 52.
		int lastIndex = spannableStringBuilder.length();
		spannableStringBuilder.append(getString(R.string.internet_point_of_care_heading) + "\n\n");
		int currentIndex = spannableStringBuilder.length();
		// Typeface spans use EXCLUSIVE_INCLUSIVE, so each one grows over text appended at its end.
		// Every later append lands at the end, so earlier typeface spans stretch over later
		// sections too, and each section's own span lies over that range. Size spans use
		// EXCLUSIVE_EXCLUSIVE and stay within their section.
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBold),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableStringBuilder.setSpan(new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.search_screen_bold_font_size)), lastIndex, currentIndex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		lastIndex = spannableStringBuilder.length();
		// Body sections end with four newlines and headings with two, which leaves a wider gap
		// between sections than between a heading and its body.
		spannableStringBuilder.append(getString(R.string.internet_point_of_care_text) + "\n\n\n\n");
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBook),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// This is the only body section given an explicit size span. Later bodies set none and so
		// show in the text view's own size.
		spannableStringBuilder.setSpan(
				new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.search_screen_normal_font_size)), lastIndex,
				currentIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		lastIndex = spannableStringBuilder.length();
		spannableStringBuilder.append(getString(R.string.overview_heading) + "\n\n");
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBold),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableStringBuilder.setSpan(new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.search_screen_bold_font_size)), lastIndex, currentIndex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		lastIndex = spannableStringBuilder.length();
		spannableStringBuilder.append(getString(R.string.overview_text) + "\n\n\n\n");
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBook),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// Searches the whole text built so far, not just this section, and italicises only the
		// first match. The end is index plus the phrase's length, trademark sign included. If
		// nothing matches, no span is added.
		if(spannableStringBuilder.toString().contains("AMA PRA Category I Credit™")){
			int index = spannableStringBuilder.toString().indexOf("AMA PRA Category I Credit™");
			int length = index + "AMA PRA Category I Credit™".length();
			spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamItalic),
					index, length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

		lastIndex = spannableStringBuilder.length();
		spannableStringBuilder.append(getString(R.string.learning_objectives_heading) + "\n\n");
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBold),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableStringBuilder.setSpan(new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.search_screen_bold_font_size)), lastIndex, currentIndex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		lastIndex = spannableStringBuilder.length();
		spannableStringBuilder.append(getString(R.string.learning_objectives_text) + "\n\n\n\n");
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBook),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// Like the block above, italicises the first match of the phrase, trademark sign included.
		if(spannableStringBuilder.toString().contains("AMA PRA Category 1 Credit™")){
			// This check runs before the credit designation section is appended, so it can match
			// only in the sections above.
			int index = spannableStringBuilder.toString().indexOf("AMA PRA Category 1 Credit™");
			int length = index + "AMA PRA Category 1 Credit™".length();
			spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamItalic),
					index, length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

		lastIndex = spannableStringBuilder.length();
		spannableStringBuilder.append(getString(R.string.target_audience_heading) + "\n\n");
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBold),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableStringBuilder.setSpan(new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.search_screen_bold_font_size)), lastIndex, currentIndex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		lastIndex = spannableStringBuilder.length();
		spannableStringBuilder.append(getString(R.string.target_audience_text) + "\n\n\n\n");
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBook),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		lastIndex = spannableStringBuilder.length();
		spannableStringBuilder.append(getString(R.string.accreditation_heading) + "\n\n");
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBold),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableStringBuilder.setSpan(new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.search_screen_bold_font_size)), lastIndex, currentIndex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		lastIndex = spannableStringBuilder.length();
		spannableStringBuilder.append(getString(R.string.accreditation_text) + "\n\n\n\n");
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBook),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		lastIndex = spannableStringBuilder.length();
		spannableStringBuilder.append(getString(R.string.credit_designation_heading) + "\n\n");
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBold),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableStringBuilder.setSpan(new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.search_screen_bold_font_size)), lastIndex, currentIndex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		lastIndex = spannableStringBuilder.length();
		spannableStringBuilder.append(getString(R.string.credit_designation_text) + "\n\n\n\n");
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBook),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// This later search runs after the credit designation text is in the builder, so it can
		// style a match there. Its phrase includes the leading number, so the italic range starts
		// at that number.
		if(spannableStringBuilder.toString().contains("0.5 AMA PRA Category 1 Credit™")){
			int index = spannableStringBuilder.toString().indexOf("0.5 AMA PRA Category 1 Credit™");
			int length = index + "0.5 AMA PRA Category 1 Credit™".length();
			spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamItalic),
					index, length , Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

		lastIndex = spannableStringBuilder.length();
		spannableStringBuilder.append(getString(R.string.faculty_disclosure_heading) + "\n\n");
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBold),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableStringBuilder.setSpan(new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.search_screen_bold_font_size)), lastIndex, currentIndex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		lastIndex = spannableStringBuilder.length();
		// text1 gets no trailing newlines, so the bold part appended next continues on the same
		// line, and text2 then finishes the paragraph.
		spannableStringBuilder.append(getString(R.string.faculty_disclosure_text1));
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBook),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		lastIndex = spannableStringBuilder.length();
		// The bold phrase inside the paragraph uses the normal size dimension, not the heading
		// size, so it matches the text around it.
		spannableStringBuilder.append(getString(R.string.faculty_disclosure_text_bold) + "\n\n");
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBold),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableStringBuilder.setSpan(new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.search_screen_normal_font_size)), lastIndex, currentIndex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		lastIndex = spannableStringBuilder.length();
		spannableStringBuilder.append(getString(R.string.faculty_disclosure_text2) + "\n\n\n\n");
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBook),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		lastIndex = spannableStringBuilder.length();
		spannableStringBuilder.append(getString(R.string.activity_faculty_heading) + "\n\n");
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBold),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableStringBuilder.setSpan(new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.search_screen_bold_font_size)), lastIndex, currentIndex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		lastIndex = spannableStringBuilder.length();
		// This part gets a size span only. Its typeface comes from the typeface spans that stretch
		// over it from earlier sections.
		spannableStringBuilder.append(getString(R.string.activity_faculty_bold1));
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.search_screen_normal_font_size)), lastIndex, currentIndex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		lastIndex = spannableStringBuilder.length();
		spannableStringBuilder.append(getString(R.string.activity_faculty_text1));
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBook),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		lastIndex = spannableStringBuilder.length();
		// The second bold part gets both the bold face and the normal size, like the bold phrase
		// in the disclosure paragraph.
		spannableStringBuilder.append(getString(R.string.activity_faculty_bold2));
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBold),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableStringBuilder.setSpan(new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.search_screen_normal_font_size)), lastIndex, currentIndex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		lastIndex = spannableStringBuilder.length();
		spannableStringBuilder.append(getString(R.string.activity_faculty_text2) + "\n\n\n\n");
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBook),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		lastIndex = spannableStringBuilder.length();
		spannableStringBuilder.append(getString(R.string.instruction_for_evaluation_heading) + "\n\n");
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBold),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableStringBuilder.setSpan(new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.search_screen_bold_font_size)), lastIndex, currentIndex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		lastIndex = spannableStringBuilder.length();
		spannableStringBuilder.append(getString(R.string.instruction_for_evaluation_text) + "\n\n\n\n");
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBook),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		lastIndex = spannableStringBuilder.length();
		spannableStringBuilder.append(getString(R.string.technical_requirement_heading) + "\n\n");
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBold),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableStringBuilder.setSpan(new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.search_screen_bold_font_size)), lastIndex, currentIndex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		lastIndex = spannableStringBuilder.length();
		spannableStringBuilder.append(getString(R.string.technical_requirement_text) + "\n\n\n\n");
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBook),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		lastIndex = spannableStringBuilder.length();
		spannableStringBuilder.append(getString(R.string.copy_right_statement_heading) + "\n\n");
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBold),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableStringBuilder.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.search_screen_bold_font_size)), lastIndex, currentIndex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		lastIndex = spannableStringBuilder.length();
		spannableStringBuilder.append(getString(R.string.copy_right_statement_text) + "\n\n\n\n");
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", gothamBook),
				lastIndex, currentIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		lastIndex = spannableStringBuilder.length();
		// The link text gets a color span and, below, a clickable span over the same range. Both
		// are EXCLUSIVE_EXCLUSIVE, so neither extends to the privacy link that follows.
		spannableStringBuilder.append(getString(R.string.copy_right_and_trademark_link) + "\n\n");
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFF5770A0),lastIndex, currentIndex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		/*
		 * Passing the link on click of which new activity will be open
		 * to new activity with intent. 
		 */
		CustomizedClickableSpan<String> clickableSpan = new CustomizedClickableSpan<String>(
				0xFF5770A0, 0xFFD3D3D3,  new CustomizedClickableSpan.SpannableClickListener<String>() {
			@Override
			public void onSpannableClick(String item) {

				// Opens LoadHtmlActivity with the link's own label as the page title and a fixed
				// page address as the URL extra. The listener does not use its item argument.
				Intent intent = new Intent(getBaseContext(),
						LoadHtmlActivity.class);
				intent.putExtra(Constants.INTENT_HTML_PAGE_TITLE, getString(R.string.copy_right_and_trademark_link));
				intent.putExtra(Constants.INTENT_HTML_PAGE_URL, "http://www.provider.example/terms-of-use.asp#Copyright_and_Trademark_Information");
				startActivity(intent);
			}
		},  "" , true);
		spannableStringBuilder.setSpan(clickableSpan, lastIndex, currentIndex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		lastIndex = spannableStringBuilder.length();
		// The privacy link gets no trailing newlines, so it is the last text apart from the
		// padding spaces appended below.
		spannableStringBuilder.append(getString(R.string.privacy_policy_link));
		currentIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new ForegroundColorSpan(0xFF5770A0),lastIndex, currentIndex, 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		/*
		 * Passing the link on click of which new activity will be open
		 * to new activity with intent. 
		 */
		CustomizedClickableSpan<String> privacyClickableSpan = new CustomizedClickableSpan<String>(
				0xFF5770A0, 0xFFD3D3D3, 
				new CustomizedClickableSpan.SpannableClickListener<String>() {
			@Override
			public void onSpannableClick(String item) {

				Intent intent = new Intent(getBaseContext(),
						LoadHtmlActivity.class);
				// The title extra uses the same string resource as the link text, so the opened
				// page's title matches what was tapped.
				intent.putExtra(Constants.INTENT_HTML_PAGE_TITLE, getString(R.string.privacy_policy_link));
				intent.putExtra(Constants.INTENT_HTML_PAGE_URL, "http://www.provider.example/privacy-policy.asp");
				startActivity(intent);
			}
		}, "", true);
		spannableStringBuilder.setSpan(privacyClickableSpan, lastIndex,
				currentIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Seven spaces are appended after the last link. The clickable span ends before them
		// because of its EXCLUSIVE_EXCLUSIVE flags.
		spannableStringBuilder.append("       ");
		// Set once, after every section and span is in place.
		txtView.setText(spannableStringBuilder);

	}

}
