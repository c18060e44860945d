/*
 * Shows the user's CME credit tracker. It fetches tracker data over the network, fills separate
 * lists of incomplete and completed CME entries, and sets the credit text, a progress bar and an
 * optional congratulations panel. Tapping an incomplete entry or the complete-all button opens a
 * certificate web page for a result. An OK result stores a PDF URL and reloads the tracker, after
 * which setData downloads that PDF. Tapping a completed entry or view-all downloads the
 * certificate PDF at once on a background thread, which posts its dialog, viewer and toast steps
 * back to the main thread through a Handler. The action bar holds a back button and a search box
 * that opens the article list.
 */
package com.welvivio;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivio.bean.BaseBean;
import com.welvivio.bean.ErrorBean;
import com.welvivio.bean.cme.tracker.CmeTracker;
import com.welvivio.bean.cme.tracker.Cmes;
import com.welvivio.bean.cme.tracker.Complete;
import com.welvivio.bean.cme.tracker.Credits;
import com.welvivio.bean.cme.tracker.Response;
import com.welvivio.ga.GA_EventPoster;
import com.welvivio.network.NetworkRequestes;
import com.welvivio.network.ResponseCallback;
import com.welvivio.utils.Constants;
import com.welvivio.utils.CustomTypefaceSpan;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * To handle all UI relate things and actions
 *
 */
public class CmeTrackerActivity extends BaseActivity implements OnClickListener {
	
	private final String TAG = CmeTrackerActivity.class.getName();
	private String searchedTxt = "";
	private boolean showCongrats = false;	//to know we need to show congrats (earning certificate) popup or not
	private ProgressBar cmeProgress;
	private LinearLayout incompleteCmes, completedCmes;
	private TextView cmeCreditTxtView;
	private Button completeAllCme, viewAllCme;
	/**
	 * Set by setData from the latest response and read by onClick; it stays null until a load with
	 * nonzero credits succeeds, and only such a load attaches the button listeners that read it.
	 */
	private Cmes cmes;
	private View incompleteCmeParent, completedCmeParent, congratsParent;
	private ImageView congratsClose;
	private TextView congratsTxt, haveEarnedTxt;
	private ProgressDialog dialog;
	private View noCme, scrollView, progressLayout, line;
	/**
	 * Written on the main thread by the progress dialog's cancel listener and read by the download
	 * thread, hence volatile; showCertificateScreen resets it to false before each new certificate
	 * request.
	 */
	private volatile boolean isCancelled = false;
	
	/**
	 * we have used this key in this page only
	 */
	private static final int REQUEST_PAYMENT_SUCCESS = 1001;
	/**
	 * Set only from a successful certificate page result; while non-null, setData passes it to
	 * downloadPdf after drawing the lists.
	 */
	private String pdfUrl= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cme_tracker);
		
		progress = findViewById(R.id.progress);
		
		//Getting search parameters
        Bundle bundle = getIntent().getExtras();		        
        // Without extras the search box starts empty and showCongrats stays false, so the panel is
        // hidden.
        if ( bundle != null ) {
	        searchedTxt = bundle.getString(Constants.INTENT_SEARCH_KEYWORD);
	        showCongrats = bundle.getBoolean(Constants.INTENT_SHOW_CONGRATS);	        	
        }
		// setupActionBar runs after searchedTxt is read because it copies that text into the
		// search box, and initUI must run before getCmeTracker because the callback fills the
		// views it looks up.
		setupActionBar();
        initUI();
        getCmeTracker();
        
        //GA
        GA_EventPoster.pageViewTracker();
	}
	
	private void initUI() {
		
		noCme = findViewById(R.id.no_cme);
		scrollView = findViewById(R.id.scroll_view_parent);
		cmeCreditTxtView = (TextView) findViewById(R.id.cme_credit_txt_view);
		cmeProgress = (ProgressBar) findViewById(R.id.cme_progress);
		incompleteCmeParent = findViewById(R.id.incomplete_cme_parent);
		incompleteCmes = (LinearLayout) findViewById(R.id.incomplete_cmes);
		completeAllCme = (Button) findViewById(R.id.complete_all_cme);
		completedCmeParent = findViewById(R.id.completed_cme_parent);
		completedCmes = (LinearLayout) findViewById(R.id.completed_cmes);
		viewAllCme = (Button) findViewById(R.id.view_all_cme);
		congratsParent = findViewById(R.id.congrats_parent);
		congratsClose = (ImageView) findViewById(R.id.congrats_close_btn);
		congratsTxt = (TextView) findViewById(R.id.congrats_txt);
		haveEarnedTxt = (TextView) findViewById(R.id.have_earned_txt);
		progressLayout = findViewById(R.id.progress_layout);
		line = findViewById(R.id.line);
	}
	
	private void setData(CmeTracker cmeTracker) {
		Response response = cmeTracker.getResponse();
		Credits credits = response.getCredits();
		
		//If both credits are zero
		if ( (credits.getComplete()+credits.getIncomplete()) == 0 ) {
			// A sum of zero replaces the tracker with the empty-state view and skips the lists,
			// button listeners, credit text and PDF download.
			scrollView.setVisibility( View.GONE );
			noCme.setVisibility( View.VISIBLE );
			progressLayout.setVisibility( View.GONE );
			line.setVisibility( View.GONE );
		} else {
			
			//Remove all view first
			if ( incompleteCmes.getChildCount() > 0 ) {
				// setData can run more than once, for example after a certificate result, so old
				// rows are cleared before new ones are added.
				incompleteCmes.removeAllViews();
			}
			if ( completedCmes.getChildCount() > 0) {
				completedCmes.removeAllViews();
			}
			
			scrollView.setVisibility( View.VISIBLE );
			progressLayout.setVisibility( View.VISIBLE );
			line.setVisibility( View.VISIBLE );
			noCme.setVisibility( View.GONE );
			cmes = response.getCmes();
			
			//We need to show incomplete CMEs only when there's some
			if ( credits.getIncomplete() > 0 ) {

				// The credit counts decide whether a section is shown, while the rows themselves
				// come from the cmes arrays.
				Complete[] complete = cmes.getIncomplete();
				for ( int i=0; i<complete.length; i++ ) {
					
					//Add CME item to incomplete list
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Each row is inflated without a parent and then added with addView, which
					// supplies its layout params.
					View trackerAdapter = inflater.inflate(R.layout.cme_tracker_adapter, null, false);
					
					TextView date = (TextView) trackerAdapter.findViewById(R.id.date_txt);
					TextView heading = (TextView) trackerAdapter.findViewById(R.id.heading_txt);
					
					// Copied into a final local so the click listener captures this row's entry.
					final Complete cme = complete[i];
					
					date.setText(cme.getCreated_at());
					heading.setText(cme.getTitle_display());
					incompleteCmes.addView( trackerAdapter );
					
					//Click event on incomplete CME item
					trackerAdapter.findViewById(R.id.parent_cme_tracker).setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							ArrayList<String> ids = new ArrayList<String>(1);
							ids.add( cme.getId() );
							// An incomplete entry opens the certificate page for its single id
							// instead of downloading.
							showCertificateScreen(ids, false);
						}
					});
				}
			} else {
				incompleteCmeParent.setVisibility( View.GONE );
			}
			
			//We need to show completed CMEs only when there's some
			if ( credits.getComplete() > 0 ) {
				// Set visible explicitly because an earlier load may have hidden this section.
				completedCmeParent.setVisibility( View.VISIBLE );
				Complete[] complete = cmes.getComplete();
				for ( int i=0; i<complete.length; i++) {
					
					//Add CME item to completed list
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View trackerAdapter = inflater.inflate(R.layout.cme_tracker_adapter, null, false);

					TextView date = (TextView) trackerAdapter.findViewById(R.id.date_txt);
					TextView heading = (TextView) trackerAdapter.findViewById(R.id.heading_txt);
					
					final Complete cme = complete[i];
					
					date.setText(cme.getCreated_at());
					heading.setText(cme.getTitle_display());
					
					//Click event on completed CME item
					trackerAdapter.findViewById(R.id.parent_cme_tracker).setOnClickListener( new OnClickListener() {
						
						public void onClick(View v) {
							ArrayList<String> ids = new ArrayList<String>(1);
							ids.add(cme.getId());
							// A completed entry downloads its certificate PDF directly.
							showCertificateScreen(ids, true);
						}
					});
					
					completedCmes.addView( trackerAdapter );
				}
			} else {
				completedCmeParent.setVisibility( View.GONE );
			}
			
			//click listeners
			completeAllCme.setOnClickListener( this );
			// The activity handles both buttons in onClick, which reads the cmes field set above.
			viewAllCme.setOnClickListener( this );
			
			// Dividing by 1.0 turns the count into a double, so a count of 3 becomes "3.0" and the
			// text reads "3.0 of 20 " followed by the credit label.
			setCmeCredits(String.valueOf( credits.getComplete()/1.0));
			setHaveEarnedTxt();
			// The primary bar shows completed entries and the secondary bar completed plus
			// incomplete; with 2 completed and 3 incomplete they get 2 and 5, measured against the
			// maximum set in the layout.
			cmeProgress.setProgress( cmes.getComplete().length );
			cmeProgress.setSecondaryProgress( cmes.getComplete().length+cmes.getIncomplete().length );
			// showCongrats comes from the launch intent and is cleared in onActivityResult, so the
			// reload after a certificate result never reopens the panel.
			if ( showCongrats ) {
				showCongrats();
			} else {
				congratsParent.setVisibility( View.GONE );
			}
			
			//If instance is not null, download PDF into storage and open into PDF reader
			if ( pdfUrl != null ) {
				// After a successful certificate page, the reload reaches this point and downloads
				// the PDF that page returned.
				downloadPdf(pdfUrl);
			}
		}
	}
	
	/**
	 * This method is to set credit txt with party normal txt
	 */
	private void setCmeCredits(String credits) {
		
		// Both fonts are loaded from assets on every call.
		Typeface font = Typeface.createFromAsset(getAssets(), Constants.FONT_GOTHAM_BOOK_ITALIC);
		Typeface font2 = Typeface.createFromAsset(getAssets(), Constants.FONT_GOTHAM_BOLD);
		
		SpannableStringBuilder mString = new SpannableStringBuilder();
		// Each segment records its start and end offsets around the append so the typeface span
		// covers just that segment: bold for the number part, italic for the label.
		int start = mString.length();
		mString.append(credits+" of "+"20"+" ");
		int end = mString.length();		
		mString.setSpan(new CustomTypefaceSpan("", font2), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		
		start = mString.length();
		mString.append(getString(R.string.ama_pra));
		end = mString.length();
		mString.setSpan(new CustomTypefaceSpan("", font), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		
		cmeCreditTxtView.setText(mString);
	}
	
	/**
	 * This method is to set 'Have earned' txt with party normal txt
	 */
	private void setHaveEarnedTxt() {
		
		Typeface font = Typeface.createFromAsset(getAssets(), Constants.FONT_GOTHAM_BOOK_ITALIC);
		Typeface font1 = Typeface.createFromAsset(getAssets(), Constants.FONT_GOTHAM_BOOK);
		
		// Four segments joined by single spaces: book font for the first and last, italic for the
		// middle two.
		SpannableStringBuilder mString = new SpannableStringBuilder();
		int start = mString.length();
		mString.append(getString(R.string.u_have_earned_1));
		int end = mString.length();		
		mString.setSpan(new CustomTypefaceSpan("", font1), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		
		start = mString.length();
		mString.append(" "+getString(R.string.u_have_earned_2));
		end = mString.length();
		mString.setSpan(new CustomTypefaceSpan("", font), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		
		start = mString.length();
		mString.append(" "+getString(R.string.can_view_certificate1));
		end = mString.length();
		mString.setSpan(new CustomTypefaceSpan("", font), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		
		start = mString.length();
		mString.append(" "+getString(R.string.can_view_certificate2));
		end = mString.length();		
		mString.setSpan(new CustomTypefaceSpan("", font1), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		
		haveEarnedTxt.setText(mString);
	}
	
	private void setupActionBar() {
		
		// Get the ActionBar here to configure the way it behaves.
		final ActionBar mActionBar = getActionBar();
		// Hiding the home icon and title leaves only the custom view inflated below.
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);

		// Inflate the custom action bar view.
		final LayoutInflater inflater = LayoutInflater.from(this);
		final View customNotificationLayout = inflater.inflate(R.layout.actionbar_cme_tracker_layout, null);
		mActionBar.setCustomView(customNotificationLayout);
		mActionBar.setDisplayShowCustomEnabled(true);
		
		//Back button event
		ImageButton backButton = (ImageButton) customNotificationLayout.findViewById(R.id.btn_Left);
		backButton.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Back simply finishes this screen.
				finish();
			}
		});
		
	    //Setting search text
		final EditText searchEditTxt = (EditText) customNotificationLayout.findViewById(R.id.search_bar_edit_text);
		searchEditTxt.setText( searchedTxt );
	    //End setting search text
		
	    //Search button functionality for search edit text box
	    searchEditTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	// Only the keyboard's search action is handled, and the method always returns
	        	// false, so default handling still follows.
	        	if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	        		
        			//Close keyboard
	        		InputMethodManager inputManager = (InputMethodManager) CmeTrackerActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
	        		inputManager.hideSoftInputFromWindow(CmeTrackerActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        		
	        		String txt = searchEditTxt.getText().toString().trim();
	        		// Blank or whitespace-only input is ignored; otherwise the trimmed text opens
	        		// the article list as a new search.
	        		if ( txt != null && ! txt.equals("")) {
		        		Intent intent = new Intent( getBaseContext(), ArticleListActivity.class );
		        		intent.putExtra(Constants.INTENT_SEARCH_KEYWORD, txt);
		        		startActivity(intent);	        			
	        		}
	        	}
	        	return false;
	        }
		});
	}
	
	/**
	 * To get call for cme tracker API
	 */
	private void getCmeTracker() {
		// When checkInternetConnection returns false no request is made, and the screen keeps
		// whatever it showed.
		if ( checkInternetConnection() ) {
			
			showProgress();
			
			NetworkRequestes.getInstance().cmeTracker(getApplicationContext(), new ResponseCallback() {
				
				@Override
				public void onSuccess(BaseBean object) {
					
					// A null bean or one without a response skips setData, but the progress
					// indicator is hidden either way.
					CmeTracker cmeTracker = (CmeTracker) object;
					if ( cmeTracker != null && cmeTracker.getResponse() != null ) {
						setData( cmeTracker );
					}
					
					hideProgress();
				}
				
				@Override
				public void onError(ErrorBean errorBean) {
					
					hideProgress();
					// The progress indicator is hidden before the error goes to handleError.
					handleError(errorBean);
				}
			});
		}
	}
	
	/*
	 * to show congrats popup of earning the credits
	 */
	private void showCongrats() {
		congratsParent.setVisibility( View.VISIBLE );
		// The close button only hides the panel; the listener is attached again each time the
		// panel is shown.
		congratsClose.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				congratsParent.setVisibility( View.GONE );
			}
		});
	}	

	public void onClick(View v) {
		
		// view_all_cme takes the completed entries and downloads their certificate;
		// complete_all_cme takes the incomplete ones and opens the certificate page. All ids of
		// that list go into one request, and a null or empty array does nothing.
		if ( v.getId() == R.id.view_all_cme || v.getId() == R.id.complete_all_cme) {
			Complete[] completed = null;
			if ( v.getId() == R.id.view_all_cme ) {
				completed = cmes.getComplete();
			} else {
				completed = cmes.getIncomplete();
			}
			if ( completed != null && completed.length > 0 ) {
				ArrayList<String> data = new ArrayList<String>(completed.length);
				for ( int i=0; i<completed.length; i++) {
					Complete complete = completed[i];
					data.add(complete.getId());
				}
				if ( v.getId() == R.id.view_all_cme ) {
					showCertificateScreen(data, true);
				} else {
					showCertificateScreen(data, false);
				}
			}
		}
	}
	
	/*
	 * if certificate page finished with OK,
	 * hide main layer and reload tracker, which then downloads the returned PDF */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any other request code or a non-OK result goes to the superclass.
		if ( requestCode == REQUEST_PAYMENT_SUCCESS && resultCode == RESULT_OK ) {
			// The certificate page returns the PDF URL in its result intent.
			pdfUrl = data.getStringExtra(Constants.INTENT_HTML_PAGE_URL);
			
			//hide main layer
			scrollView.setVisibility( View.GONE );
			progressLayout.setVisibility( View.GONE );
			line.setVisibility( View.GONE );
			showCongrats = false;
			getCmeTracker();
			
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Downloads the certificate for completed CMEs, otherwise opens the certificate page
	 */
	private void showCertificateScreen(ArrayList<String> ids, boolean isCompletedCme) {
		
		// Cleared here so a cancel from an earlier download does not stop this one.
		isCancelled = false;
		// One URL covers every id in the list, for example all completed entries from
		// view_all_cme.
		String url = NetworkRequestes.getInstance().getCertificateUrl( getApplicationContext(), ids );

		if ( isCompletedCme ) {
			downloadPdf(url);
		} else {	//We need to open web page for payment for certificate
			Intent intent = new Intent( getBaseContext(), LoadCertificateActivity.class );
			intent.putExtra(Constants.INTENT_HTML_PAGE_TITLE, "");
			intent.putExtra(Constants.INTENT_HTML_PAGE_URL, url);
			// The request code lets onActivityResult recognise this page's OK result.
			startActivityForResult(intent, REQUEST_PAYMENT_SUCCESS);
		}
	}
	
	/**
	 * This will download PDF and open PDF editor to read it
	 */
	@SuppressWarnings("deprecation")
	private void downloadPdf(final String url) {
		if ( checkInternetConnection() ) {

			// Created on the main thread, so runnables posted to it run there; the background
			// thread uses it for every dialog, viewer and toast step.
			final Handler handler = new Handler();
			final Thread thread = new Thread() {

				public void run(){
					try {

						// The dialog is shown through a post, so the download may start before it
						// appears; cancelling it sets isCancelled, which the copy loop and the
						// later steps check.
						handler.post(new Runnable() {

							public void run() {
								dialog = ProgressDialog.show(CmeTrackerActivity.this, null, getString(R.string.plase_wait), true, true, new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										isCancelled = true;
									}
								});
							}
						});

						String cachePath = getCachePath(getApplicationContext());
						URL pageUrl = new URL(url);
						// Every download writes to the same certificate.pdf in the cache
						// directory, replacing the previous file.
						final File file = new File(cachePath+"/certificate.pdf");

						URLConnection ucon = pageUrl.openConnection();
						String contentType = ucon.getContentType();
						Log.d(TAG, "downloadPdf() : contentType = "+contentType);
						// Any content type other than exactly application/pdf shows a retry toast
						// instead; a null content type throws here and ends in the generic error
						// toast.
						if ( contentType.equals("application/pdf") ) {

							// Both streams are closed even when a read or write throws.
							try (InputStream input = new BufferedInputStream(ucon.getInputStream());
									OutputStream output = new FileOutputStream(file)) {
								byte data[] = new byte[2048];
								int count;

								// Copies in 2048-byte chunks and, after each write, stops if the
								// activity is finishing or the dialog was cancelled, which leaves
								// a partial file.
								while ((count = input.read(data)) != -1) {        
									output.write(data, 0, count); 
									if ( isFinishing() || isCancelled) {
										Log.d(TAG, "downloadPdf() : Activity is no longer visible or cancelled, so stop downloading certificate");
										break;
									}
								}

								output.flush();
							}

							// The viewer starts only if the activity is still alive and the
							// download was not cancelled.
							if ( ! isFinishing() ) {

								//open PDF editor
								if ( ! isCancelled ) {
									handler.post(new Runnable() {

										@Override
										public void run() {
											try {
												Intent intent = new Intent(Intent.ACTION_VIEW);
												intent.setDataAndType(Uri.fromFile(file), "application/pdf");
												// NO_HISTORY keeps the viewer out of the back stack
												// once the user leaves it.
												intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
												startActivity(intent);
											} catch (Exception e) {
												// Starting the viewer throws when no app handles
												// PDFs; the dialog then offers a store listing for a
												// reader and shows a toast if that also fails.
												e.printStackTrace();
												final AlertDialog alertDialog = new AlertDialog.Builder(CmeTrackerActivity.this).create();
												alertDialog.setMessage(getString(R.string.no_pdf_reader_error));

												alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Download", new DialogInterface.OnClickListener() {

											         public void onClick(DialogInterface dialog, int which) {
											        	 try {
										        			startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader")) );
										        		} catch (Exception e1) {
										        			e1.printStackTrace();
										        			Toast.makeText(getApplicationContext(), getString(R.string.no_pdf_reader_error), Toast.LENGTH_SHORT).show();
										        		}
											         }
											    });
												alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

											         public void onClick(DialogInterface dialog, int which) {
											              dialog.dismiss();
											        } 
											    });
												alertDialog.show();
											}
										}
									});
								}
							}

						} else {
							
							if ( ! isFinishing() && ! isCancelled ) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), "Please try again...", Toast.LENGTH_SHORT).show();
									}
								});

							}
						}

					} catch(Exception e) {
						e.printStackTrace();

						if ( ! isFinishing() && ! isCancelled ) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), getString(R.string.unable_process_request), Toast.LENGTH_SHORT).show();
								}
							});
						}
					}

					// After a cancel the dialog is already gone, and a finishing activity is
					// closing its window, so the dismiss is posted only in the other cases.
					if ( ! isFinishing() && ! isCancelled ) {
						handler.post(new Runnable() {

							@Override
							public void run() {

								if ( dialog != null )
									dialog.dismiss();
							}
						});
					}
				}
			};

			// downloadPdf returns at once; all results arrive later through the handler.
			thread.start();			
		}
	}
	
	/**
	 * We will give a try first with external cache directory, if still external directory is null, then use internal cache directory
	 */
	public static String getCachePath(Context ctx) {

		String path = null;

		// getExternalCacheDir returns null when external storage is unavailable, and the internal
		// cache directory is used then.
		if (ctx.getExternalCacheDir() != null) {
			path = ctx.getExternalCacheDir().toString();
		} else {
			path = ctx.getCacheDir().toString();
		}

		return path;
	}	
}
