package com.welvivio;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.welvivio.network.NetworkRequestes;
import com.welvivio.utils.PreferenceUtils;
import com.welvivio.utils.UtilityMethods;

import io.fabric.sdk.android.Fabric;

/**
 * Activity which is displayed to user before SearchActivity(Main Screen of Application).
 * This activity is duration sensitive and taking user to SearchActivity after 1500 ms.
 * If IS_IN_DEVELOPMENT_MODE is set to true, the activity stays on screen instead of
 * moving to SearchActivity.
 *
 */
public class SplashActivity extends BaseActivity {
	private final int SPLASH_TIME = 1500;
	public static final boolean IS_IN_DEVELOPMENT_MODE = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Crash reporting is set up before any layout work, so it is already active for everything
		// below.
		Fabric.with(this, new Crashlytics());

		setContentView(R.layout.activity_splash);
		/*
		 * Setting height of screen to 80% of screen height.
		 */
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int screenHeight = displayMetrics.heightPixels;

		// The cast truncates. For example, a 1920-pixel-tall display gives a 1536-pixel root.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(0.8 * screenHeight));
		LinearLayout layout = (LinearLayout) findViewById(R.id.splash_parent);
		layout.setLayoutParams(param);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			/*
			 * Start SearchActivity after SPLASH_TIME
			 */
			@Override
			public void run() {
				// The Handler is never cancelled. isFinishing() is what stops SearchActivity from
				// starting after this activity has already been finished during the delay.
				if(!IS_IN_DEVELOPMENT_MODE && !isFinishing()){
					startActivity(new Intent(SplashActivity.this, SearchActivity.class));
					finish();
					// Called right after finish() with 0 and 0, so the switch to SearchActivity
					// shows no animation.
					SplashActivity.this.overridePendingTransition(0, 0);
				}
			}
		}, SPLASH_TIME);
		
		setupActionBar();
		// The login status request is sent only when a network is available and a login is stored.
		// It gets the application context rather than this short-lived activity.
		if(UtilityMethods.isNetworkAvailable(this) && PreferenceUtils.isLogin(this))
			NetworkRequestes.getInstance().cmeLoginStatus(getApplicationContext());
		
	}
	
	/**
	 * This method sets customized action bar for current activity.
	 */
	private void setupActionBar(){
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View customNotificationLayout = mInflater.inflate(
				R.layout.actionbar_layout, null);
		mActionBar.setCustomView(customNotificationLayout);
		mActionBar.setDisplayShowCustomEnabled(true);
		customNotificationLayout.findViewById(R.id.btn_Left).setVisibility(View.INVISIBLE);
		customNotificationLayout.findViewById(R.id.search_bar_edit_text).setVisibility(View.INVISIBLE);
		// Unlike SearchActivity's bar, right_icon is hidden here as well.
		customNotificationLayout.findViewById(R.id.right_icon).setVisibility(View.INVISIBLE);
	}

}
