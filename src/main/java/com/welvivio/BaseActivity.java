/*
 * Base screen behaviour shared by the app's activities: status bar colour, a progress overlay that
 * blocks touch, a network check with a toast, error toasts, and an action-bar icon that depends on
 * login state. The icon is set up on each resume and again whenever the login broadcast arrives.
 * The receiver is registered in onResume and unregistered in onPause, so it is live only while the
 * screen is in front. Subclasses must set a custom action-bar view before onResume, because
 * setUpLoginStatus reads it, and must assign progress for the overlay to work. A successful
 * registration shows a welcome dialog, but only on SearchActivity.
 */
package com.welvivio;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.welvivio.bean.ErrorBean;
import com.welvivio.utils.Constants;
import com.welvivio.utils.PreferenceUtils;
import com.welvivio.utils.UtilityMethods;

public class BaseActivity extends FragmentActivity 
{
	protected View progress;
    /**
     * Links the registration started from the login dialog to the check in onActivityResult.
     */
    private static final int REQUEST_CODE_REGISTER = 4999;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setStatusBarColor();

	}

	@Override
	protected void onResume() {
		super.onResume();
        setUpLoginStatus();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.BROADCAST_LOGIN_INTENT);
        registerReceiver(loginStatusBroadcast, intentFilter);

	}

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume; each pause undoes one resume.
        unregisterReceiver(loginStatusBroadcast);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only registration is started for a result; login uses startActivity and never returns
        // here.
        if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_REGISTER)
        {
            // Other screens ignore the registration result; only SearchActivity shows the welcome
            // dialog.
            if(this instanceof  SearchActivity)
            {
                //to user success register
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.welcome);
                builder.setMessage(R.string.register_success);
                builder.setCancelable(true);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }

        }
        // The result is still passed to FragmentActivity so its fragments receive it.
        super.onActivityResult(requestCode, resultCode, data);
    }

	protected void showProgress()
	{
		if(progress != null)
        {
            // FLAG_NOT_TOUCHABLE makes the window ignore all touches until hideProgress clears it,
            // so every showProgress needs a matching hideProgress. When progress is null, both
            // methods do nothing.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progress.setVisibility(View.VISIBLE);
        }
	}
	protected void hideProgress()
	{
		if(progress != null) {
            progress.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
	}

	/**
	 * Returns the network state as it is, and shows the no-internet toast as a side effect when it
	 * is false.
	 */
	public boolean checkInternetConnection()
	{
		boolean isConnectedToInternet = UtilityMethods.isNetworkAvailable(this);
		if(!isConnectedToInternet)
		{
			Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}
		
		return isConnectedToInternet;
	}

	protected void setStatusBarColor()
	{
        // setStatusBarColor exists only from Lollipop. The window must draw system bar backgrounds
        // and must not be translucent for the colour to show. Older versions keep their default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.search_screen_background));
        }
	}

	/**
	 * Picks the message in this order: the error text, then the response code, then a generic
	 * message. For example, with no text and code 500 the toast reads the server-error string
	 * followed by ":500". A code of -1 falls through to the unknown-error message.
	 */
	public void handleError(ErrorBean errorBean)
	{
		if(!isFinishing())
		{
			if(errorBean == null)
			{
				Log.w("BaseActivity", "handleError() : errorBean is null");
			}else
			{
				if(errorBean.getError() != null)
				{
					Toast.makeText(this, errorBean.getError(), Toast.LENGTH_SHORT).show();
				}else if(errorBean.getResponseCode() != -1)
				{
					Toast.makeText(this, getString(R.string.server_error) + ":" + errorBean.getResponseCode(), Toast.LENGTH_SHORT).show();
				}else
				{
					Toast.makeText(this, getString(R.string.unknown_server_error), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

    protected void setUpLoginStatus() {
        // getCustomView() must return a view here, so the action bar's custom layout has to be set
        // first. A layout without right_icon skips the rest.
        final View view = getActionBar().getCustomView();
        final ImageButton icon = (ImageButton)view.findViewById(R.id.right_icon);
        if(icon != null) {
            // The login state is read once and captured by the click listener, which is why this
            // method runs again on each resume and on each login broadcast.
            final boolean isLoggedIn = PreferenceUtils.isLogin(this);
            if (isLoggedIn) {
                icon.setImageResource(R.drawable.tracker_button);
            } else {
                icon.setImageResource(R.drawable.user_button);
            }

            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLoggedIn) {
                        EditText searchEditTxt = (EditText) view.findViewById(R.id.search_bar_edit_text);
                        // Sends the current search text to the tracker, or an empty string when
                        // the layout has no search box.
                        String searchTxt = "";
                        if(searchEditTxt != null)
                        {
                            searchTxt = searchEditTxt.getText().toString();
                        }

                        Intent intent_cmeTracker = new Intent(getBaseContext(), CmeTrackerActivity.class);
                        intent_cmeTracker.putExtra(Constants.INTENT_SEARCH_KEYWORD, searchTxt);
                        startActivity(intent_cmeTracker);
                    } else {
                        showLoginRegisterDialog();

                    }
                }
            });
        }
    }

    private void showLoginRegisterDialog()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
        // The three rows are login, register and cancel. Their order sets the positions checked
        // below.
        final String[] items = { getString(R.string.login_small), getString(R.string.register_small), getString(R.string.cancel)};

        builder.setAdapter(new ArrayAdapter<String>(
                        BaseActivity.this,R.layout.login_register_cancel_txt_view, items),
                null);

        final AlertDialog alert = builder.create();
        final ListView listView = alert.getListView();
        listView.setSelector(R.drawable.row_selector);

        // The builder's adapter is replaced after create() with one that binds each string to
        // android.R.id.text1 in the row layout. Taps are handled by the listener set on the list
        // itself, since the builder was given none.
        listView.setAdapter(new ArrayAdapter<String>(this,
                R.layout.login_register_cancel_txt_view, android.R.id.text1, items));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Position 0 opens login, and position 1 opens registration with
                // REQUEST_CODE_REGISTER so its result comes back to onActivityResult. Cancel at
                // position 2 only dismisses the dialog.
                if (pos == 0) {//login
                    Intent intent_loginregister = new Intent(getBaseContext(), LoginRegisterActivity.class);
                    intent_loginregister.putExtra(Constants.INTENT_LOGIN_REGISTER_PAGE, 0);
                    startActivity(intent_loginregister);
                } else if (pos == 1) { //register
                    Intent intent_loginregister = new Intent(getBaseContext(), LoginRegisterActivity.class);
                    intent_loginregister.putExtra(Constants.INTENT_LOGIN_REGISTER_PAGE, 1);
                    startActivityForResult(intent_loginregister, REQUEST_CODE_REGISTER);
                }

                alert.dismiss();
            }
        });
        alert.show();
    }
	
	 private BroadcastReceiver loginStatusBroadcast = new BroadcastReceiver() {		    
	        @Override
	        public void onReceive(Context context, Intent intent) 
	        {
	        	// The filter admits only this action, so the check simply repeats it before the
	        	// icon is rebuilt.
	        	if(intent.getAction().equals(Constants.BROADCAST_LOGIN_INTENT))
	        	{
	        		setUpLoginStatus();
	        	}
	        }
	    };

        public void hideKeyBoard()
        {
            // When no view has focus, getCurrentFocus() returns null and the call throws. The
            // exception is swallowed, so calling this without a focused view does nothing.
            try {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }
        }
}
