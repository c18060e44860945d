/*
 * Shows the registration form and submits it. validateFields checks the fields in a fixed order
 * and toasts the first failure. The title is picked in MultipleChoicesActivity and returned
 * through onActivityResult. On submit, the names are URL-encoded into a form map and register()
 * sends it through NetworkRequestes. Success finishes the host with RESULT_OK. An
 * email-confirmation status opens a dialog, and other errors go to the host's handleError.
 */
package com.welvivio.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.welvivio.MultipleChoicesActivity;
import com.welvivio.R;
import com.welvivio.bean.BaseBean;
import com.welvivio.bean.ErrorBean;
import com.welvivio.ga.GA_EventPoster;
import com.welvivio.network.NetworkRequestes;
import com.welvivio.network.ResponseCallback;
import com.welvivio.utils.Constants;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterFragment extends BaseFragment {
	private Button submit;
	private EditText firstName;
	private EditText lastName;
	private EditText emailAddress;
	private EditText password;
	private EditText confirmPassword;
	private TextView title;
	private TextView terms;
	private TextView contactUs;
	/**
	 * Tags the title-picker request so onActivityResult can tell its result apart.
	 */
	private final int REQUEST_CODE_TITLE = 5000;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.register_fragment, null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View v = getView();

		firstName = (EditText) v.findViewById(R.id.first_name_edit_txt);
		lastName = (EditText) v.findViewById(R.id.last_name_edit_txt);
		emailAddress = (EditText) v.findViewById(R.id.email_edit_txt);
		password = (EditText) v.findViewById(R.id.password_edit_txt);
		confirmPassword = (EditText) v
				.findViewById(R.id.confirm_password_edit_txt);
		title = (TextView) v.findViewById(R.id.title_txt);
		submit = (Button) v.findViewById(R.id.register_button);
		progress = (ProgressBar) v.findViewById(R.id.submit_progress);
		terms = (TextView) v.findViewById(R.id.terms_txt);
		contactUs = (TextView) v.findViewById(R.id.contact_us_txt);

		// All listeners, the underlined text and the page-view event depend on finding this field.
		// If the layout lacks it, none are set up.
		if (firstName != null) {
			submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// validateFields has already shown its own toast for the first failing field,
					// so nothing else happens on failure.
					if (validateFields()) {
						
						HashMap<String, String> formData = new HashMap<String, String>();
						
						try {
							// UTF-8 URL encoding turns "José Ann" into "Jos%C3%A9+Ann". If
							// encoding throws, the raw trimmed name is stored instead.
							String encodedData = URLEncoder.encode(firstName.getText().toString().trim(), "UTF-8");
							formData.put("first_name", encodedData);
						} catch (Exception e) {
							formData.put("first_name", firstName.getText().toString().trim());
						}
						try {
							String encodedData = URLEncoder.encode(lastName.getText().toString().trim(), "UTF-8");
							formData.put("last_name", encodedData);
						} catch (Exception e) {
							formData.put("last_name", lastName.getText().toString().trim());
						}
						// Credentials, email and both passwords are stored unencoded. Credentials
						// is the empty string when no title is chosen or N/A was picked.
						formData.put("credentials", title.getText().toString().trim());
						formData.put("email", emailAddress.getText().toString().trim());
						try {
							formData.put("password", password.getText().toString().trim());
						} catch (Exception e) {
							formData.put("password", password.getText().toString().trim());
						}
						try {
							formData.put("password_confirm", confirmPassword.getText().toString().trim());
						} catch (Exception e) {
							formData.put("password_confirm", confirmPassword.getText().toString().trim());
						}
						// Reached only after every validation rule passes.
						register(formData);
					}
				}
			});

			setUpSpannable();
			title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String[] optionsList = getResources().getStringArray(
							R.array.titles);
					Intent intent = new Intent(getActivity(),
							MultipleChoicesActivity.class);
					intent.putExtra(
							Constants.INTENT_OPTIONS_HEADING,
							getActivity().getString(R.string.select_title));
					intent.putExtra(Constants.INTENT_OPTIONS,
							optionsList);
					// An empty title preselects the N/A option in the picker; otherwise the
					// current title is shown as selected.
					String selectedOption = getString(R.string.na);
					if (!title.getText().toString().trim().equals("")) {
						selectedOption = title.getText().toString().trim();
					}
					intent.putExtra(
							Constants.INTENT_SELECTED_OPTION,
							selectedOption);
					// The choice comes back through onActivityResult under REQUEST_CODE_TITLE.
					startActivityForResult(intent, REQUEST_CODE_TITLE);
				}
			});

			terms.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							LoadHtmlActivity.class);
					intent.putExtra(Constants.INTENT_HTML_PAGE_TITLE,
							getActivity().getString(R.string.terms_of_service));
					intent.putExtra(Constants.INTENT_HTML_PAGE_URL, "https://provider.example/terms-of-service");
					startActivity(intent);
				}
			});

			contactUs.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					contactUs();
				}
			});
			
			// Records a registration page view once the listeners are wired.
			GA_EventPoster.pageViewRegistration();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the current title as it is.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_TITLE) {
				String message = data.getStringExtra(Constants.INTENT_SELECTED_OPTION);
				// Picking N/A clears the text and restores the hint, so credentials is submitted
				// empty.
				if (message.equals(getString(R.string.na))) {
					title.setText("");
					title.setHint(R.string.title);
				} else {
					title.setText(message);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The else-if chain stops at the first failure, in this order: first name, last name, empty
	 * email, email format, empty password, length under 6, mismatch. Lengths are measured after
	 * trimming, so " abc12 " (5 chars) fails and "abc123" passes.
	 */
	private boolean validateFields() {
		boolean result = true;
		if (firstName.getText().toString().trim().equals("")) {
			result = false;
			displayToast(getActivity().getString(R.string.empty_first_name_error));
		} else if (lastName.getText().toString().trim().equals("")) {
			result = false;
			displayToast(getActivity().getString(R.string.empty_last_name_error));
		} else if (emailAddress.getText().toString().trim().equals("")) {
			result = false;
			displayToast(getActivity().getString(R.string.empty_email_error));
		} else if (!isValidEmailAddress(emailAddress.getText().toString().trim())) {
			result = false;
			displayToast(getActivity().getString(R.string.invalid_email));
		} else if (password.getText().toString().trim().equals("")) {
			result = false;
			displayToast(getActivity().getString(R.string.password_req_error));
		} else if (password.getText().toString().trim().length() < 6) {
			result = false;
			displayToast(getActivity().getString(R.string.password_limit_error));
		} else if (!confirmPassword.getText().toString().trim().equals(password.getText().toString().trim())) {
			result = false;
			displayToast(getActivity().getString(R.string.password_not_match));
		}
		return result;
	}

	private boolean isValidEmailAddress(String email) {
		String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
		Pattern p = Pattern.compile(ePattern);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	private void register(HashMap<String, String> formData) {
		// If the host reports no connection, nothing is sent and the progress bar is not shown.
		if (((BaseActivity) getActivity()).checkInternetConnection()) {
			showSubmitProgress();
			NetworkRequestes.getInstance().register(
					getActivity().getApplicationContext(), formData,
					new ResponseCallback() {

						@Override
						public void onSuccess(BaseBean baseBean) {
							if (getActivity() != null) {
								hideSubmitProgress();

								getActivity().setResult(Activity.RESULT_OK);
								getActivity().finish();
							}
						}

						@Override
						public void onError(final ErrorBean errorBean) {
							if (getActivity() != null) {
								// Email confirmation is shown in a dialog instead of the generic error handling
								if (errorBean.getResponseCode() == NetworkRequestes.STATUS_EMAIL_CONFIRMATION) {
									// Title and message are set only when non-null. The dialog's
									// OK button just dismisses it, and the host activity stays
									// open.
									AlertDialog.Builder builder = new AlertDialog.Builder(
											getActivity());
									if (errorBean.getTitle() != null) {
										builder.setTitle(errorBean.getTitle());
									}
									if (errorBean.getError() != null) {
										builder.setMessage(errorBean.getError());
									}
									builder.setCancelable(true)
											.setPositiveButton(
													"OK",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															dialog.dismiss();
														}
													});

									AlertDialog alert = builder.create();
									alert.show();
								} else {
									((BaseActivity) getActivity()).handleError(errorBean);
								}

								// Runs after either error branch, so the window becomes touchable
								// again.
								hideSubmitProgress();
							}
						}
					});
		}
	}

	private void setUpSpannable() {
		// Terms of Service
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		spannableStringBuilder.append(getString(R.string.sign_up_terms) + "\n");
		// The newline comes before startIndex, so only the second line is underlined. The contact
		// text below uses the same offsets method.
		int startIndex = spannableStringBuilder.length();
		spannableStringBuilder.append(getString(R.string.sign_up_terms_underline));
		int endIndex = spannableStringBuilder.length();
		spannableStringBuilder.setSpan(new UnderlineSpan(), startIndex,	endIndex, 0);
		terms.setText(spannableStringBuilder);

		// Contact Us
		SpannableStringBuilder spannableStringBuilder1 = new SpannableStringBuilder();
		spannableStringBuilder1.append(getString(R.string.if_have_problem) + "\n");
		startIndex = spannableStringBuilder1.length();
		spannableStringBuilder1.append(getString(R.string.if_have_problem_underline));
		endIndex = spannableStringBuilder1.length();
		spannableStringBuilder1.setSpan(new UnderlineSpan(), startIndex, endIndex, 0);
		contactUs.setText(spannableStringBuilder1);
	}
}
