/*
 * Shows the login form and signs the user in. Once both fields are non-blank and the host reports
 * a connection, it shows the blocking progress bar and sends the trimmed credentials through
 * NetworkRequestes.login. On success the host activity finishes with RESULT_OK; on error the
 * host's handleError receives the ErrorBean. Two underlined links open a password-reset page in
 * LoadHtmlActivity and the inherited contact-us email chooser.
 */
package com.welvivio.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvivio.BaseActivity;
import com.welvivio.LoadHtmlActivity;
import com.welvivio.R;
import com.welvivio.bean.BaseBean;
import com.welvivio.bean.ErrorBean;
import com.welvivio.ga.GA_EventPoster;
import com.welvivio.network.NetworkRequestes;
import com.welvivio.network.ResponseCallback;
import com.welvivio.utils.Constants;

public class LoginFragment extends BaseFragment {
	private Button login;
	private EditText userName;
	private EditText password;
	private TextView forgotPwd;
	private TextView contactUs;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the layout's own root layout_* attributes are not applied
		// against a container.
		View v = inflater.inflate(R.layout.login_fragment, null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here rather than in onCreateView; getView() returns the view created
		// there.
		View v = getView();
		
		userName = (EditText) v.findViewById(R.id.user_name_edit_txt);
		password = (EditText) v.findViewById(R.id.pwd_edit_txt);
		login = (Button) v.findViewById(R.id.login_button);
		// Assigning the inherited field is what makes showSubmitProgress/hideSubmitProgress take
		// effect on this screen.
		progress = (ProgressBar) v.findViewById(R.id.submit_progress);
		forgotPwd = (TextView) v.findViewById(R.id.forgot_pwd_txt);
		contactUs = (TextView) v.findViewById(R.id.contact_us_txt);
		
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				
				if (validateFields()) {
					// Assumes the host extends BaseActivity. If this returns false, the click
					// sends no request.
					if(((BaseActivity)getActivity()).checkInternetConnection()){
						showSubmitProgress();
						
						// Both values are trimmed, so a password typed as " pw1 " is sent as
						// "pw1". The application context is passed rather than the activity.
						NetworkRequestes.getInstance().login(getActivity().getApplicationContext(), userName.getText().toString().trim(), password.getText().toString().trim(), new ResponseCallback() {
							
							@Override
							public void onSuccess(BaseBean baseBean) {
								// The response can arrive after the fragment has detached. A null
								// activity then skips finishing.
								if (getActivity() != null) {
									hideSubmitProgress();
									
									// RESULT_OK tells whoever started the host activity that login
									// succeeded.
									getActivity().setResult(Activity.RESULT_OK);
									getActivity().finish();
								}
								
							}
							
							@Override
							public void onError(ErrorBean errorBean) {
								if (getActivity() != null) {
									((BaseActivity)getActivity()).handleError(errorBean);
								}
								
								// Outside the null check, but hideSubmitProgress checks for an
								// activity itself, so after detachment it does nothing.
								hideSubmitProgress();
							}
						});
					}
				} else {
					// Shown when either field is empty after trimming.
					displayToast(getActivity().getString(R.string.required_fields));
				}
			}
		});
		
		setUpSpannable();
		
		forgotPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoadHtmlActivity.class);
				intent.putExtra(Constants.INTENT_HTML_PAGE_TITLE, getString(R.string.reset_password));
				intent.putExtra(Constants.INTENT_HTML_PAGE_URL, "https://learn.provider.example/forgot-password");
				startActivity(intent);
			}
		});
		
		contactUs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				contactUs();
			}
		});
		
		// Records a login page view each time the activity is created with this fragment.
		GA_EventPoster.pageViewLogin();
	}

	/**
	 * Both fields are checked and no toast is shown here. Whitespace-only input such as "   "
	 * trims to "" and fails.
	 */
	private boolean validateFields() {
		boolean result = true;
		
		if (userName.getText().toString().trim().equals("")) {
			result = false;
		}
		
		if (password.getText().toString().trim().equals("")) {
			result = false;
		}
		return result;
	}

	/**
	 * Only the appended part is underlined. If the first string has 10 chars and the second 5, the
	 * span covers 10 to 15.
	 */
	private void setUpSpannable() {
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		spannableStringBuilder.append(getString(R.string.forgot_ur_password));
		int startIndex = spannableStringBuilder.length();
		spannableStringBuilder.append(getString(R.string.reset_my_password));
		int endIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new UnderlineSpan(), startIndex, endIndex, 0);
		forgotPwd.setText(spannableStringBuilder);
		
		
		SpannableStringBuilder spannableStringBuilder1 = new SpannableStringBuilder();
		spannableStringBuilder1.append(getString(R.string.if_you_are_having_a_problems) + "\n");
		// The newline is appended before startIndex is taken, so the underline starts at the
		// contact text on the second line.
		startIndex = spannableStringBuilder1.length();
		spannableStringBuilder1.append(getString(R.string.contact_us));
		endIndex = spannableStringBuilder1.length();
		spannableStringBuilder1.setSpan(new UnderlineSpan(), startIndex, endIndex, 0);
		contactUs.setText(spannableStringBuilder1);
	}

}
