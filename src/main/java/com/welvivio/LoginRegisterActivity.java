package com.welvivio;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;

import com.welvivio.fragments.LoginFragment;
import com.welvivio.fragments.RegisterFragment;
import com.welvivio.utils.Constants;

/**
 * To handle all UI relate things and actions
 *
 */
public class LoginRegisterActivity extends BaseActivity implements OnClickListener {
	
	private LoginFragment loginFragment;
	private RegisterFragment registerFragment;
	private Button loginBtn, registerBtn;
	/**
	 * Read from the launching intent's extras.
	 */
	private int pageType = 0;	//1=register, otherwise login
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register);
		
		//getting page type
		Bundle extras = getIntent().getExtras();
		if ( extras != null ) {
			// A missing key reads as 0, which shows login.
			pageType = extras.getInt(Constants.INTENT_LOGIN_REGISTER_PAGE);
		}
		// Must run before showLogin or showRegister, because they use loginBtn and registerBtn,
		// which are assigned here.
		setupActionBar();
		
		if ( pageType == 1 ) {
			showRegister();
		} else {
			showLogin();
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			showLogin();
			break;
		case R.id.register_btn:
			showRegister();
			break;
		default:
			break;
		}
	}
	
	/**
	 * To disable login & register btns when user click on Either login,
	 * or register btn, we need to disable them, so that it will not call again and again.
	 */
	public void disableLoginRegisterBtns() {
		// Clearing the listeners leaves the buttons looking enabled, but clicks do nothing until
		// enableLoginRegisterBtns runs.
		loginBtn.setOnClickListener(null);
		registerBtn.setOnClickListener(null);
	}
	
	/**
	 * To enable login & register btns after failure, if user want to change any required info, then click on it
	 */
	public void enableLoginRegisterBtns() {
		loginBtn.setOnClickListener( this );
		registerBtn.setOnClickListener( this );
	}
	
	private void setupActionBar() {
		
		// Get the ActionBar here to configure the way it behaves.
		final ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);

		// Inflate the custom action bar view.
		final LayoutInflater inflater = LayoutInflater.from(this);
		final View customNotificationLayout = inflater.inflate(R.layout.login_register_actionbar_layout, null);
		mActionBar.setCustomView(customNotificationLayout);
		mActionBar.setDisplayShowCustomEnabled(true);

		// Back Button functionality
		ImageButton backBtn = (ImageButton) customNotificationLayout.findViewById(R.id.btn_Left);
		backBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				hideKeyBoard();
				// Tells the caller that neither login nor registration finished.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		//Login & Register Button Functionality
		loginBtn = (Button) customNotificationLayout.findViewById(R.id.login_btn);
		loginBtn.setOnClickListener( this );
		registerBtn = (Button) customNotificationLayout.findViewById(R.id.register_btn);
		registerBtn.setOnClickListener( this );
	}
	
	private void showLogin() {
		hideKeyBoard();
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Fragments are created once and reused on every switch.
		if ( loginFragment == null ) {
			loginFragment = new LoginFragment();
		}
		// The order is enter, exit, pop enter, pop exit. Login uses the left flip for all four.
		fragmentTransaction.setCustomAnimations(R.animator.card_flip_left_in, R.animator.card_flip_left_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out);
		fragmentTransaction.replace(R.id.fragment_container, loginFragment, "login");
		fragmentTransaction.commit();
		// The button for the page already shown is disabled, so clicking it again cannot repeat
		// the transaction.
		loginBtn.setEnabled( false );
		registerBtn.setEnabled( true );
	}
	
	private void showRegister() {
		hideKeyBoard();
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if ( registerFragment == null ) {
			registerFragment = new RegisterFragment();
		}
		// Register flips in from the right, and its pop animations reuse the left flip.
		fragmentTransaction.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out);
		fragmentTransaction.replace(R.id.fragment_container, registerFragment, "register");
		fragmentTransaction.commit();
		registerBtn.setEnabled( false );
		loginBtn.setEnabled( true );
	}
}
