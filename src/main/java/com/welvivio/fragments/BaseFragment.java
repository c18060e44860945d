/*
 * Supplies shared helpers for the login and registration fragments. A progress bar blocks touches
 * on the window while a request runs, toasts replace one another, and a chooser opens an email
 * draft. Custom transition animators disable the host's login and register buttons while they run.
 * Subclasses must assign progress before calling the show or hide helpers, and mActivity is cached
 * in onCreate.
 */
package com.welvivio.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welvivio.BaseActivity;
import com.welvivio.LoginRegisterActivity;

public class BaseFragment extends Fragment {
	/**
	 * Subclasses assign this from their layout; until then showSubmitProgress and
	 * hideSubmitProgress do nothing.
	 */
	protected ProgressBar progress;
	/**
	 * Holds the last toast so a new message cancels it instead of queueing behind it.
	 */
	private Toast toast;
	/**
	 * Stays null unless the host is a LoginRegisterActivity, which turns the animator callbacks
	 * into no-ops.
	 */
	private LoginRegisterActivity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() instanceof LoginRegisterActivity) {
			mActivity = (LoginRegisterActivity) getActivity();
		}
	}

	protected void showSubmitProgress() {
		if (progress != null && getActivity() != null) {
			// FLAG_NOT_TOUCHABLE makes the whole window ignore touches, so the form can't be
			// submitted twice. Only hideSubmitProgress clears it.
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, 
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			progress.setVisibility(View.VISIBLE);
		}
	}
	
	protected void hideSubmitProgress() {
		if (progress != null && getActivity() != null) {
			// Clearing the flag restores touch input. Without this call, the screen stays
			// unresponsive after a request.
			progress.setVisibility(View.INVISIBLE);
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	protected void hideKeyboard() {
		if (getActivity() instanceof LoginRegisterActivity) {
			BaseActivity activity = (BaseActivity) getActivity();
			activity.hideKeyBoard();
		}
	}

	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		// A transaction without custom animations passes 0, which names no animator.
		if (nextAnim == 0) {
			return super.onCreateAnimator(transit, enter, nextAnim);
		}
		// The listener disables the host's login/register buttons at the start and re-enables them
		// at the end, so they can't be tapped mid-transition.
		Animator anim = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (mActivity != null) {
					mActivity.disableLoginRegisterBtns();
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mActivity != null) {
					mActivity.enableLoginRegisterBtns();
				}
			}
		});
		return anim;
	}

	public void displayToast(String message) {
		// A detached fragment has no context for a toast, so the message is dropped.
		if (getActivity() != null) {
			if (toast != null) {
				toast.cancel();
			}
			toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	public void contactUs() {
		if (getActivity() != null) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 MIME type limits the chooser to apps that handle email.
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "info@provider.example" });
			intent.putExtra(Intent.EXTRA_SUBJECT, "for[CME] Contact Us");
			startActivity(Intent.createChooser(intent, "Send Email"));
		}
	}

}
