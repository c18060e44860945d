/*
 * Shows one article passed in the launching intent: journal image and name, citation, title, HTML
 * body, full-text source links, authors and keywords, followed by a four-question form with a
 * free-text comment box. onCreate reads the search keyword and article, builds the action bar,
 * binds views, loads the HTML and then calls setData, which fills the screen and wires every
 * listener. Each question row opens MultipleChoicesActivity under its own request code, and
 * onActivityResult writes the chosen option back into that row. Submitting validates the form and
 * requires login, then posts the answers through NetworkRequestes.earnCme; on success it opens
 * CmeTrackerActivity and finishes.
 */
package com.welvivio;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvivio.bean.Authors;
import com.welvivio.bean.BaseBean;
import com.welvivio.bean.ErrorBean;
import com.welvivio.bean.Full_text;
import com.welvivio.bean.Keywords;
import com.welvivio.bean.Results;
import com.welvivio.bean._source;
import com.welvivio.ga.GA_EventPoster;
import com.welvivio.network.NetworkRequestes;
import com.welvivio.network.ResponseCallback;
import com.welvivio.utils.Constants;
import com.welvivio.utils.CustomTypefaceSpan;
import com.welvivio.utils.PreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Article Details
 * Displays Html contents with its meta data and answers to questions related to the articles,
 */

public class ArticleDetailActivity extends BaseActivity {

	/**
	 * Article taken from the intent extras; the source of every displayed value and of the
	 * contents id sent on submit.
	 */
	private Results result;
	private TextView heading, shortName, date, authorsTxt, keywordsTxt,
			questionEditTxt, answerFollowingTxt;
	private ImageView articleImg;
	private Button earnCME, submit;
	private WebView htmlTxt;
	private LinearLayout fullTxtList;
	private View keywordsParent, questionsHeading, fullTxtSourcesParent;
	/**
	 * Bound in setQuestions, not in initUI, so these stay null until setData has run.
	 */
	private TextView question1, question2, question3, question4;
	/**
	 * Hold the option currently chosen for each question; while a question is unanswered the text
	 * contains the select_ur_option placeholder that validation looks for.
	 */
	private TextView answer1, answer2, answer3, answer4;
	private EditText answerEditTxt;
	// codes for calling onActivityResult for each question
	private final int REQUEST_CODE_QUESTION1 = 2001;
	/**
	 * The four question codes are distinct so onActivityResult can tell which row a returned
	 * option belongs to.
	 */
	private final int REQUEST_CODE_QUESTION2 = 2002;
	private final int REQUEST_CODE_QUESTION3 = 2003;
	private final int REQUEST_CODE_QUESTION4 = 2004;
	/**
	 * Used both by the submit button and by the server's not-logged-in error; a RESULT_OK under
	 * this code resumes the submission.
	 */
	private final int REQUEST_CODE_LOGIN = 3001;
	/**
	 * Keyword the user searched for, shown again in the action bar search box, preset into the
	 * comment box and forwarded to CmeTrackerActivity.
	 */
	private String searchedTxt;
	private ProgressBar submitQuestionProgress;
	private ScrollView scrollView;
	/**
	 * Created when the activity is instantiated on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	private Handler handler = new Handler();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detail);

		// The launching intent must carry extras, because the search keyword and the article are
		// both read from this bundle.
		Bundle bundle = getIntent().getExtras();
		// get search keyword, so that it can be passed when back to Search
		// List Activity or refreshed search result in the current activity.
		searchedTxt = bundle.getString(Constants.INTENT_SEARCH_KEYWORD);

		// set custom actionbar back button
		setupActionBar();

		// Must run before htmlTxt is used below and before setData, which relies on the bound
		// views.
		initUI();

		// Get article object
		result = (Results) bundle
				.get(Constants.INTENT_ARTICLE_DATA);
		// A transparent background lets the page background show behind the HTML.
		htmlTxt.setBackgroundColor(Color.TRANSPARENT);
		// logic to load 3rd party html styles and fonts
		String html = "<html><head>" 
				+ "<style type='text/css'>"
				+ "@font-face {font-family: gothambook;src: url('file:///android_asset/fonts/Gotham-Book.ttf')} "
				+ "@font-face {font-family: gothambold;src: url('file:///android_asset/fonts/Gotham-Bold.ttf')} "
				+ "body {font-size: 14px;font-family:gothambook;margin:0;padding:0;color:#000000;line-height: 140%} "
				+ "h4.abstract-title{margin: 25px 0 0 0;font-size:15px; font-family:gothambold, sans-serif; color: #333;} "
				+ "p{margin: 4px 0 10px 0;} "
				+ ".copyright{font-size:12px; font-style:italic; font-family:gothambook, sans-serif;}"
				+ "</style></head><body>";
		// The article content is placed raw inside the body, after inline CSS that declares the
		// bundled fonts and text styles.
		html += result.get_source().getContent() + "</body></html>";
		htmlTxt.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

		htmlTxt.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The thread does nothing but post to the main-thread handler, so the visibility
				// change runs on the UI thread 300 ms after the page finishes rendering.
				Thread thread = new Thread() {
					public void run() {
						handler.postDelayed(new Runnable() {
							public void run() {
								scrollView.setVisibility(View.VISIBLE);
							}
						}, 300);
					}
				};
				thread.start();
			}
		});

		// Runs after the HTML load has been started; it fills the remaining views and attaches all
		// click and text listeners.
		setData();
		
		GA_EventPoster.pageViewArticleDetail();

	}// onCreate ends

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		/*
		 * Case of returning data from MultipleChoiceActivity
		 */
		if (resultCode == RESULT_OK
				&& (requestCode == REQUEST_CODE_QUESTION1
						|| requestCode == REQUEST_CODE_QUESTION2
						|| requestCode == REQUEST_CODE_QUESTION3 || requestCode == REQUEST_CODE_QUESTION4)) {

			// declare question and answer text views based on the request code
			TextView question = null, answer = null;
			// Picks the question and answer views that match the request code; the enclosing
			// condition guarantees one branch matches, so both views are set.
			if (requestCode == REQUEST_CODE_QUESTION1) {
				question = question1;
				answer = answer1;
			}

			else if (requestCode == REQUEST_CODE_QUESTION2) {
				question = question2;
				answer = answer2;
			}

			else if (requestCode == REQUEST_CODE_QUESTION3) {
				question = question3;
				answer = answer3;
			}

			else if (requestCode == REQUEST_CODE_QUESTION4) {
				question = question4;
				answer = answer4;
			}

			// get selected option and set in respective textview
			String message = data
					.getStringExtra(Constants.INTENT_SELECTED_OPTION);

			// set selected answer in proper color depending upon request code
			question.setTextColor(getResources().getColor(
					R.color.question_selected_color));
			// Recolors the row to show it is answered; this also replaces any error color left by
			// a failed validation.
			answer.setTextColor(getResources().getColor(
					R.color.answer_selected_color));

			// The text of the option chosen in MultipleChoicesActivity, read from the
			// INTENT_SELECTED_OPTION extra.
			answer.setText(message);

		}

		/*
		 * Case of returning data from LoginRegisterActivity
		 */
		else if (resultCode == RESULT_OK && (requestCode == REQUEST_CODE_LOGIN)) {
			// Returning from login goes back through submitQuestions, which validates again before
			// sending anything.
			submitQuestions();
		}

		// Called for every request and result code, including the cases handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * validate answers of all the questions + comment box. Returns false if any question or comment box is not answered
	 * @return boolean
	 */
	private boolean validateSubmitQuestions() {

		// Every check below runs even after one fails, so all unanswered questions are marked in
		// the error color in a single pass.
		boolean result = true;
		String selectYourOption = getString(R.string.select_ur_option);

		// Uses contains, not equals, so any answer text that includes the placeholder counts as
		// unanswered.
		if (answer1.getText().toString().contains(selectYourOption)) {
			result = false;
			question1.setTextColor(getResources().getColor(
					R.color.question_error_color));
		}
		if (answer2.getText().toString().contains(selectYourOption)) {
			result = false;
			question2.setTextColor(getResources().getColor(
					R.color.question_error_color));
		}
		if (answer3.getText().toString().contains(selectYourOption)) {
			result = false;
			question3.setTextColor(getResources().getColor(
					R.color.question_error_color));
		}
		if (answer4.getText().toString().contains(selectYourOption)) {
			result = false;
			question4.setTextColor(getResources().getColor(
					R.color.question_error_color));
		}
		// A blank or whitespace-only comment box fails validation, but its label is not recolored
		// here; the text watcher from handleQuestionsColor does that while the user types.
		if (answerEditTxt.getText().toString().trim().equals("")) {
			result = false;
		}

		return result;
	}

	/**
	 * Binds only the top-level views; the four question rows are bound later in setQuestions.
	 */
	private void initUI() {
		articleImg = (ImageView) findViewById(R.id.article_img);
		shortName = (TextView) findViewById(R.id.short_name_txt);
		date = (TextView) findViewById(R.id.date_txt);
		heading = (TextView) findViewById(R.id.heading_txt);
		htmlTxt = (WebView) findViewById(R.id.html_content);
		fullTxtSourcesParent = findViewById(R.id.full_txt_sources_parent);
		fullTxtList = (LinearLayout) findViewById(R.id.full_txt_list_items);

		authorsTxt = (TextView) findViewById(R.id.authors_txt);

		questionsHeading = findViewById(R.id.questions_heading);

		scrollView = (ScrollView) findViewById(R.id.scroll_view_parent);
		earnCME = (Button) findViewById(R.id.earn_cme_btn);
		submit = (Button) findViewById(R.id.submit_button);
		keywordsParent = findViewById(R.id.keywords_parent);
		keywordsTxt = (TextView) findViewById(R.id.keywords_txt);
		answerEditTxt = (EditText) findViewById(R.id.answer_edit_txt);
		questionEditTxt = (TextView) findViewById(R.id.question_edit_txt);

		submitQuestionProgress = (ProgressBar) findViewById(R.id.submit_question_progress);

		answerFollowingTxt = (TextView) findViewById(R.id.answer_following_txt);

	}

	/**
	 * Handles questions color change on question edit text
	 */
	private void handleQuestionsColor() {
		// Attached after setQuestions has preset the comment text, so that initial text does not
		// fire this watcher.
		answerEditTxt.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Empty or whitespace-only text marks the comment label with the error color; any
				// other text marks it as answered.
				if (s.toString().trim().length() == 0) {
					questionEditTxt.setTextColor(getResources().getColor(
							R.color.question_error_color));
				} else
					questionEditTxt.setTextColor(getResources().getColor(
							R.color.question_selected_color));

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * populates data of article details
	 */
	private void setData() {
		// Assumes the source, its journal and the journal's feed are all present, because they are
		// dereferenced without checks.
		_source source = result.get_source();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Opaque light grey used both while the journal image loads and when the image URI is
		// empty.
		ColorDrawable blankImg = new ColorDrawable(
				0xFFD3D3D3);
		// Caches the journal image in memory and on disk, so later articles from the same feed
		// load it without a new download.
		DisplayImageOptions mOptionsImage = new DisplayImageOptions.Builder()
				.showImageOnLoading(blankImg).showImageForEmptyUri(blankImg)
				.cacheInMemory(true).cacheOnDisk(true).build();
		imageLoader.displayImage(source.getJournal().getFeed()
				.getProfile_image(), articleImg, mOptionsImage);

		// Prefers the journal's long name and falls back to its plain name when the long name is
		// null.
		if (source.getJournal().getLong_name() != null)
			shortName.setText(source.getJournal().getLong_name());
		else
			shortName.setText(source.getJournal().getName());

		// Citation alone, or "citation / pubinfo" when pubinfo is non-blank; for example "Vol 3,
		// p. 12" and "Epub" become "Vol 3, p. 12 / Epub", which is then parsed as HTML.
		String dateTxt = source.getCitation();
		if (source.getPubinfo() != null && !source.getPubinfo().trim().equals("")) {
			dateTxt += " / " + source.getPubinfo();
		}

		date.setText(Html.fromHtml(dateTxt));

		// The title may contain HTML markup, so it is parsed rather than set as plain text.
		heading.setText(Html.fromHtml(source.getTitle()));

		// application of dynamic full text sources
		if (source.getFull_text() != null && source.getFull_text().length > 0) {
			// Inflates one row per full-text source and appends it to fullTxtList in array order.
			for (int i = 0; i < source.getFull_text().length; i++) {
				LayoutInflater inflater = (LayoutInflater) this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View fullTxtView = inflater.inflate(R.layout.full_text_layout,
						null, false);

				// This local heading hides the activity's heading field inside the loop.
				TextView heading = (TextView) fullTxtView
						.findViewById(R.id.heading_txt);
				TextView url = (TextView) fullTxtView.findViewById(R.id.url_txt);
				// Final so the click listener can capture it; it also hides the result field
				// inside the loop.
				final Full_text result = source.getFull_text()[i];

				heading.setText(result.getProvider_name());
				url.setText(result.getHost());
				fullTxtList.addView(fullTxtView);
				fullTxtView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the source's URL in LoadHtmlActivity, using the provider name as
						// the page title.
						Intent intent = new Intent(getBaseContext(),
								LoadHtmlActivity.class);
						intent.putExtra(
								Constants.INTENT_HTML_PAGE_TITLE,
								result.getProvider_name());
						intent.putExtra(Constants.INTENT_HTML_PAGE_URL,
								result.getUrl());
						startActivity(intent);
					}
				});

			}
		}
		// if no full text sources were there, then hide it.
		else {
			// With no sources, the whole full-text section is hidden.
			fullTxtSourcesParent.setVisibility(View.GONE);
		}

		// application of dynamic authors
		Authors[] authors = source.getAuthors();
		// Each author name is followed by a blank line and one extra newline is added at the end;
		// for example, authors A and B give "A\n\nB\n\n\n".
		if (authors != null && authors.length > 0) {
			String authorsList = "";
			for (int i = 0; i < authors.length; i++) {
				authorsList += authors[i].getDisplay_name() + "\n\n";
			}
			authorsTxt.setText(authorsList + "\n");
		}

		// application of dynamic keywords
		Keywords[] keywords = source.getKeywords();
		// Keywords are joined with single spaces, leaving a trailing space, and the keywords
		// section is made visible only when at least one keyword exists.
		if (keywords != null && keywords.length > 0) {
			String keywordsString = "";
			for (int i = 0; i < keywords.length; i++) {
				keywordsString += (keywords[i].getKeyword()) + " ";
			}
			keywordsParent.setVisibility(View.VISIBLE);
			keywordsTxt.setText(keywordsString);
		}

		// earn CME button -> scrolls to question area
		earnCME.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				// Posted so the scroll runs after layout, when the measured heights used below are
				// available.
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						
						// The target y adds the bottom of the questions heading to the measured
						// heights of the HTML body, title, image block, this button and the
						// medline text, so the questions area is brought into view.
						scrollView.smoothScrollTo(0,
								questionsHeading.getBottom()
										+ htmlTxt.getMeasuredHeight()
										+ heading.getMeasuredHeight()
										+ findViewById(R.id.article_img_layout)
												.getMeasuredHeight()
										+ earnCME.getMeasuredHeight() 
										+ findViewById(R.id.medline_txt).getMeasuredHeight());
					}
				});

			}
		});

		// submit button
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hiding keyboard
				hideKeyBoard();

				// Validation runs first; a logged-in user submits at once, otherwise login opens
				// and its RESULT_OK under REQUEST_CODE_LOGIN resumes the submission.
				if (validateSubmitQuestions()) {
					if (PreferenceUtils
							.isLogin(getApplicationContext())) {
						submitQuestions();
					} else {
						Intent intent = new Intent(ArticleDetailActivity.this,
								LoginRegisterActivity.class);
						intent.putExtra(
								Constants.INTENT_LOGIN_REGISTER_PAGE,
								1);
						startActivityForResult(intent, REQUEST_CODE_LOGIN);
					}
				}
			}
		});

		// set questions and answers
		setQuestions();

		// handles questions and complete answer text views color change when
		// user types in comment box
		handleQuestionsColor();

		// styled text above the answers
		setAnswerFollowingTxt();

	}

	/**
	 * method to submit questions after validation and internet connection check.
	 * If the server reports the user is not logged in, takes user to {@link LoginRegisterActivity}
	 */
	private void submitQuestions() {
		// Validates again because this is also reached from onActivityResult after login, when the
		// answers may have changed.
		if (validateSubmitQuestions()) {

			// When checkInternetConnection returns false, nothing is sent and no progress is
			// shown.
			if (checkInternetConnection()) {
				// Blocks touches until hideSubmitProgress runs in either callback below.
				showSubmitProgress();
				// Form fields keyed by meta[...] names: the four chosen options, the comment and
				// the article id.
				HashMap<String, String> formData = new HashMap<String, String>();

				formData.put("meta[question_1]", answer1
						.getText().toString().trim());
				formData.put("meta[question_2]", answer2
						.getText().toString().trim());

				// Url encoding the comment box answer of question 2
				String encodedData;
				try {
					// The comment is URL-encoded as UTF-8 for the form field; if encoding throws,
					// the raw trimmed text is sent instead.
					encodedData = URLEncoder.encode(answerEditTxt.getText()
							.toString().trim(), "UTF-8");
					formData.put(
							"meta[question_2_what]",
							encodedData);
				} catch (Exception e) {
					formData.put(
							"meta[question_2_what]",
							answerEditTxt.getText().toString().trim());

				}

				formData.put("meta[question_3]", answer3
						.getText().toString().trim());
				formData.put("meta[question_4]", answer4
						.getText().toString().trim());
				// Links the answers to this article through its source id.
				formData.put("contents[0]",
						result.get_source().getId());

				// The trimmed comment is also passed on its own, unencoded, alongside the form
				// map.
				NetworkRequestes.getInstance().earnCme(
						getApplicationContext(),
						answerEditTxt.getText().toString().trim(), formData,
						new ResponseCallback() {

							@Override
							public void onSuccess(BaseBean baseBean) {

								// Touch blocking is cleared before leaving the screen.
								hideSubmitProgress();
								// Take to CmeTracker Activity after successful
								// submission.
								Intent intent = new Intent(getBaseContext(),
										CmeTrackerActivity.class);

								// Passes the search keyword on and asks CmeTrackerActivity to show
								// its congratulations.
								intent.putExtra(Constants.INTENT_SEARCH_KEYWORD,
										searchedTxt);
								intent.putExtra(
										Constants.INTENT_SHOW_CONGRATS,
										true);
								startActivity(intent);
								// Finishing removes this article screen from the back stack after
								// a successful submission.
								finish();
							}

							@Override
							public void onError(ErrorBean errorBean) {

								// Clears the progress in every error case before deciding what to
								// show.
								hideSubmitProgress();

								// The server says the user is not logged in
								if (errorBean.getResponseCode() == NetworkRequestes.STATUS_NOT_LOGGED_IN) {

									// Unlike the submit button path, this intent sets no
									// INTENT_LOGIN_REGISTER_PAGE extra; a successful login again
									// re-enters submitQuestions.
									Intent intent = new Intent(
											ArticleDetailActivity.this,
											LoginRegisterActivity.class);
									startActivityForResult(intent,
											REQUEST_CODE_LOGIN);
								} else
									handleError(errorBean);
							}
						});
			}

		}

	}

	/**
	 * Sets the question and respective answer views with dynamic details from strings.xml file
	 */
	private void setQuestions() {
		// All four rows reuse the same child ids, so each lookup is scoped to its row view rather
		// than to the activity.
		View view;

		// question1
		view = findViewById(R.id.question1_layout);
		question1 = (TextView) view.findViewById(R.id.question_text_view);
		answer1 = (TextView) view.findViewById(R.id.answer_text_view);
		// Question text comes from the question1 to question4 string resources.
		question1.setText(getString(R.string.question1));
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				// Opens the option picker for question 1 under its own request code.
				questionClickHandle(1, REQUEST_CODE_QUESTION1);
			}
		});

		// question2
		view = findViewById(R.id.question2_layout);
		question2 = (TextView) view.findViewById(R.id.question_text_view);
		answer2 = (TextView) view.findViewById(R.id.answer_text_view);
		question2.setText(getString(R.string.question2));
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				questionClickHandle(2, REQUEST_CODE_QUESTION2);
			}
		});

		// question2 comment box EditText
		EditText answerEditTxt = (EditText) findViewById(R.id.answer_edit_txt);
		// Presets the comment box with the search keyword; this local refers to the same view as
		// the answerEditTxt field.
		answerEditTxt.setText(searchedTxt);

		// question3
		view = findViewById(R.id.question3_layout);
		question3 = (TextView) view.findViewById(R.id.question_text_view);
		answer3 = (TextView) view.findViewById(R.id.answer_text_view);
		question3.setText(getString(R.string.question3));
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				questionClickHandle(3, REQUEST_CODE_QUESTION3);
			}
		});

		// question4
		view = findViewById(R.id.question4_layout);
		question4 = (TextView) view.findViewById(R.id.question_text_view);
		answer4 = (TextView) view.findViewById(R.id.answer_text_view);
		question4.setText(getString(R.string.question4));
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				questionClickHandle(4, REQUEST_CODE_QUESTION4);
			}
		});
	}

	/**
	 * handles click action on any questions
	 * redirects to {@link MultipleChoicesActivity}
	 * @param questionNum
	 *            number of question clicked
	 * @param requestCode
	 *            request code
	 */
	private void questionClickHandle(int questionNum, int requestCode) {
		// The heading and option list are resolved by resource name, so question n needs a string
		// named "question"+n and an array named "options"+n; for example, 3 resolves to question3
		// and options3.
		Intent intent = new Intent(ArticleDetailActivity.this,
				MultipleChoicesActivity.class);
		String packageName = getPackageName();
		String question = getString(getResources().getIdentifier("question"
				+ questionNum, "string", packageName));

		// For questions 1 to 4, the row's current answer text, which may still be the placeholder,
		// is passed as the preselected option.
		String selectedOption = null;
		switch (questionNum) {
		case 1:
			selectedOption = answer1.getText().toString().trim();
			break;
		case 2:
			selectedOption = answer2.getText().toString().trim();
			break;
		case 3:
			selectedOption = answer3.getText().toString().trim();
			break;
		case 4:
			selectedOption = answer4.getText().toString().trim();
			break;
		default:
			if (selectedOption != null
					&& selectedOption
							.equals(getString(R.string.select_ur_option)))
				selectedOption = null;
			break;
		}
		intent.putExtra(Constants.INTENT_OPTIONS_HEADING, question);
		// May be null; MultipleChoicesActivity returns the chosen option under the same key.
		intent.putExtra(Constants.INTENT_SELECTED_OPTION, selectedOption);
		String[] optionsList = getResources().getStringArray(
				getResources().getIdentifier("options" + questionNum, "array",
						packageName));

		intent.putExtra(Constants.INTENT_OPTIONS, optionsList);
		// Result arrives in onActivityResult under the given request code.
		startActivityForResult(intent, requestCode);
	}

	private void setupActionBar() {
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		// The inflated layout replaces the default home icon and title with a back button and a
		// search box.
		View customNotificationLayout = LayoutInflater.from(this).inflate(
				R.layout.actionbar_layout, null);

		mActionBar.setCustomView(customNotificationLayout);
		mActionBar.setDisplayShowCustomEnabled(true);

		ImageButton backButton = (ImageButton) customNotificationLayout
				.findViewById(R.id.btn_Left);
		// Hides the keyboard before finishing so it does not stay open over the previous screen.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBoard();
				finish();

			}
		});

		// editText setup and opeartion on click of search button
		final EditText searchEditTxt = (EditText) customNotificationLayout
				.findViewById(R.id.search_bar_edit_text);
		// Starts with the keyword that led to this article.
		searchEditTxt.setText(searchedTxt);

		searchEditTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				// Only the keyboard's search action is handled: the keyboard is hidden and
				// non-blank text opens ArticleListActivity with the new keyword, while this
				// activity stays open beneath it.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager inputManager = (InputMethodManager) ArticleDetailActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(ArticleDetailActivity.this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					String txt = searchEditTxt.getText().toString().trim();
					if (txt != null && !txt.equals("")) {

						Intent intent = new Intent(getBaseContext(),
								ArticleListActivity.class);
						intent.putExtra(Constants.INTENT_SEARCH_KEYWORD, txt);
						startActivity(intent);
					}
				}
				// Returning false leaves the event to the default editor handling.
				return false;
			}
		});
	}

	/**
	 * Shows a progress indicator and blocks touches while submitting answers
	 */
	private void showSubmitProgress() {
		if (submitQuestionProgress != null) {
			// FLAG_NOT_TOUCHABLE makes the window ignore touches while the request is running.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			submitQuestionProgress.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Hides the progress after question submit API response from the server
	 */
	public void hideSubmitProgress() {
		if (submitQuestionProgress != null) {
			// INVISIBLE rather than GONE keeps the progress bar's space in the layout.
			submitQuestionProgress.setVisibility(View.INVISIBLE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	/**
	 * Sets the text above the answers dynamically with different text styling
	 */
	private void setAnswerFollowingTxt() {
		// Both typefaces are loaded from assets each time this runs.
		Typeface faceBoldItatlic = Typeface.createFromAsset(getAssets(),
				Constants.FONT_GOTHAM_MEDIUM_ITALIC);

		Typeface faceBold = Typeface.createFromAsset(getAssets(),
				Constants.FONT_GOTHAM_MEDIUM);

		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		// Span indices are taken before and after each append; if the first string were 20
		// characters long, the medium span would cover 0 to 20 and the italic span would run from
		// 20 to 21 plus the length of the credit string.
		int startSpan = spannableStringBuilder.length();
		spannableStringBuilder
				.append(getString(R.string.ans_following_to_earn));

		int endSpan = spannableStringBuilder.length();
		// SPAN_EXCLUSIVE_INCLUSIVE extends the span over text inserted at its end, so it does not
		// grow backward.
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("", faceBold),
				startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		startSpan = spannableStringBuilder.length();

		spannableStringBuilder.append(" "
				+ getString(R.string.ama_pra_cat_I_credit));
		endSpan = spannableStringBuilder.length();
		// The leading space is inside the italic span because it is appended together with the
		// credit text.
		spannableStringBuilder.setSpan(new CustomTypefaceSpan("",
				faceBoldItatlic), startSpan, endSpan,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		// Sets the composed text with both typeface spans on the label above the answers.
		answerFollowingTxt.setText(spannableStringBuilder);
	}

}
