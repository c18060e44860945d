/*
 * Checks the app's start: the splash screen's layout and timing, the login status refresh it runs,
 * and the action bar login icon with its login or register dialog. Login state lives in
 * PreferenceUtils and the cookie saved there, so a test changes the cookie to turn a live session
 * stale. Icons are told apart by the drawable resource they were created from, and dialog rows are
 * picked by position.
 */
package com.welvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.welvivio.utils.Constants;
import com.welvivio.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The app's start: splash, login status refresh and the login icon.
 */
public class StartTest extends AppTestBase {

    @Test
    public void splashOpensSearchAfterItsTime() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welvivio");
        // Built from the package's launcher intent, so the test starts the splash the way the
        // launcher would.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        int height = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
        // The splash area takes 80% of the screen height, truncated to int: a 1000 pixel screen
        // gives 800.
        assertEquals((int) (0.8 * height), splash.findViewById(R.id.splash_parent).getLayoutParams().height);
        View bar = splash.getActionBar().getCustomView();
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.right_icon).getVisibility());
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.search_bar_edit_text).getVisibility());
        // Log lines under this tag show the crash reporting library was started during splash.
        assertTrue(ShadowLog.getLogsForTag("Fabric").size() > 0);

        // Still running at 1000 ms and finished by 1500 ms, so the splash delay lies between the
        // two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(SearchActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void statusRefreshTurnsTheIconForAStaleSessionOnly() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A registered user makes Home show the tracker icon instead of the user icon.
        registerUser();
        SearchActivity home = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(R.drawable.tracker_button, iconOf(home));

        // A live session stays logged in.
        Robolectric.buildActivity(SplashActivity.class).create();
        // Creating a splash sends the login status request; waiting for its reply log makes sure
        // the check finished before login is asserted.
        waitFor(() -> ShadowLog.getLogsForTag(com.welvivio.network.NetworkRequestes.class.getName()).stream()
                .anyMatch(log -> log.msg.startsWith("cmeLoginStatus() : response")));
        assertTrue(PreferenceUtils.isLogin(app));

        // A cookie the server no longer knows makes the status reply log the user out.
        PreferenceUtils.saveCookie(app, "sid=gone; Path=/;");
        Robolectric.buildActivity(SplashActivity.class).create();
        waitFor(() -> !PreferenceUtils.isLogin(app));
        // Idling runs Home's icon update on the main thread before the icon is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.user_button, iconOf(home));
    }

    @Test
    public void loginIconOffersLoginOrRegisterThenOpensTheTracker() throws Exception {
        SearchActivity home = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(R.drawable.user_button, iconOf(home));

        // Row 0 opens the login page and row 1 the register page; the extra holds that page index,
        // and -1 would mean it is missing.
        assertEquals(0, chooseFromLoginDialog(home, 0).getIntExtra(Constants.INTENT_LOGIN_REGISTER_PAGE, -1));
        Intent register = chooseFromLoginDialog(home, 1);
        assertEquals(1, register.getIntExtra(Constants.INTENT_LOGIN_REGISTER_PAGE, -1));
        // The register screen is started for a result, so Home hears back when it finishes.
        assertEquals(register, shadowOf(home).getNextStartedActivityForResult().intent);
        // An OK result from register makes Home show the welcome dialog.
        shadowOf(home).receiveResult(register, Activity.RESULT_OK, null);
        assertEquals(home.getString(R.string.welcome),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Row 2 starts no screen.
        assertEquals(null, chooseFromLoginDialog(home, 2));

        registerUser();
        ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class,
                new Intent().putExtra(Constants.INTENT_SEARCH_KEYWORD, "heart")).setup().get();
        // The results screen also shows the tracker icon for a registered user; tapping it opens
        // the tracker with the current keyword.
        assertEquals(R.drawable.tracker_button, iconOf(list));
        list.getActionBar().getCustomView().findViewById(R.id.right_icon).performClick();
        Intent tracker = shadowOf(list).getNextStartedActivity();
        assertEquals(CmeTrackerActivity.class.getName(), tracker.getComponent().getClassName());
        assertEquals("heart", tracker.getStringExtra(Constants.INTENT_SEARCH_KEYWORD));
    }

    private static int iconOf(Activity activity) {
        ImageButton icon = activity.getActionBar().getCustomView().findViewById(R.id.right_icon);
        // The shadow drawable records the resource id it was created from, which tells the two
        // icons apart.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * Taps the login icon, then the dialog's row; returns the screen that the row opened.
     */
    private static Intent chooseFromLoginDialog(Activity activity, int row) {
        activity.getActionBar().getCustomView().findViewById(R.id.right_icon).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView rows = dialog.getListView();
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        // Picking a row must close the dialog before any screen is started.
        assertFalse(dialog.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }
}
