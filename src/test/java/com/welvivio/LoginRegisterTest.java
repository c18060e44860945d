/*
 * Exercises the login and registration screen with Robolectric. The screen is built with a page
 * index extra (0 login, 1 register), and each page is a fragment found by tag. Tests fill its
 * fields, press buttons, and read the resulting toasts, dialogs, activity results and stored
 * preferences. Request traffic is checked through NetworkRequestes' log lines, or requests are
 * made directly through its singleton with call after serve supplies a reply body and headers.
 * Those direct calls show how replies become error messages and stored cookies. Page flips are
 * stepped one looper task at a time so the rotation can be seen mid-way.
 */
package com.welvivio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Header;
import com.welvivio.bean.ErrorBean;
import com.welvivio.bean.cme.tracker.CmeTracker;
import com.welvivio.network.NetworkRequestes;
import com.welvivio.utils.Constants;
import com.welvivio.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Login, registration, switching between them, and the login and register reply rules. */
public class LoginRegisterTest extends AppTestBase {

    /**
     * Application context for resources and for the login status and cookie preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void loginChecksTheFieldsThenStoresTheSession() throws Exception {
        String email = registerUser();
        // The account exists, but the app starts out logged out with no cookie.
        PreferenceUtils.saveLoginStatus(false, app);
        PreferenceUtils.saveCookie(app, null);
        LoginRegisterActivity activity = open(0);
        assertTrue(pageViewSent("Login"));
        // The login page is the fragment tagged "login"; its view holds the fields and links.
        View page = activity.getFragmentManager().findFragmentByTag("login").getView();

        page.findViewById(R.id.forgot_pwd_txt).performClick();
        // Forgot password opens an HTML page with the reset title and link.
        assertHtmlPage(activity, R.string.reset_password, "https://learn.provider.example/forgot-password");
        page.findViewById(R.id.contact_us_txt).performClick();
        // Contact us starts a chooser wrapping an ACTION_SEND of type message/rfc822, an e-mail
        // compose intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());

        // Empty fields raise the required-fields toast, and no "login() : url" line is logged.
        page.findViewById(R.id.login_button).performClick();
        assertEquals(activity.getString(R.string.required_fields), ShadowToast.getTextOfLatestToast());
        assertFalse(sent("login()"));

        fill(page, R.id.user_name_edit_txt, email);
        fill(page, R.id.pwd_edit_txt, "wrong1");
        page.findViewById(R.id.login_button).performClick();
        // With a wrong password, the server's message comes back as a toast and the screen stays
        // open.
        waitFor(() -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        fill(page, R.id.pwd_edit_txt, "secret1");
        page.findViewById(R.id.login_button).performClick();
        // The right password finishes the screen with RESULT_OK, saves the login status and stores
        // a cookie starting with "sid=".
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(PreferenceUtils.isLogin(app));
        assertTrue(PreferenceUtils.getCookie(app).startsWith("sid="));
        // call runs the request and returns what its callback delivered; a CmeTracker in slot 0
        // shows that the stored cookie authenticates later requests.
        assertTrue(call(cb -> NetworkRequestes.getInstance().cmeTracker(app, cb))[0] instanceof CmeTracker);
    }

    @Test
    public void registerShowsEachFieldRuleAndSendsNothing() throws Exception {
        View page = registerPage(open(1));
        // Each case is first name, last name, e-mail, password, confirmation and the name of the
        // expected toast string. A blank last name, an address without a domain dot, a spaces-only
        // password, five characters and a mismatch each trip one rule.
        String[][] cases = {
                {"", "Lee", "a@b.com", "secret1", "secret1", "empty_first_name_error"},
                {"Ann", " ", "a@b.com", "secret1", "secret1", "empty_last_name_error"},
                {"Ann", "Lee", "", "secret1", "secret1", "empty_email_error"},
                {"Ann", "Lee", "a@b", "secret1", "secret1", "invalid_email"},
                {"Ann", "Lee", "a@b.com", "  ", "", "password_req_error"},
                {"Ann", "Lee", "a@b.com", "12345", "12345", "password_limit_error"},
                {"Ann", "Lee", "a@b.com", "secret1", "secret2", "password_not_match"},
        };
        for (String[] c : cases) {
            fillForm(page, c[0], c[1], c[2], c[3], c[4]);
            page.findViewById(R.id.register_button).performClick();
            // getIdentifier turns the resource name into its id so the table can hold names. The
            // name is also the assert message, so a failure shows which case broke.
            int message = app.getResources().getIdentifier(c[5], "string", app.getPackageName());
            assertEquals(c[5], app.getString(message), ShadowToast.getTextOfLatestToast());
        }
        // None of the cases gets as far as a register request.
        assertFalse(sent("register()"));
    }

    @Test
    public void titlePickerFillsOrClearsTheTitle() throws Exception {
        LoginRegisterActivity activity = open(1);
        TextView title = registerPage(activity).findViewById(R.id.title_txt);

        // With the field empty, the picker preselects "N/A", and row 1 fills in "MD".
        assertEquals("MD", pickTitle(activity, title, "N/A", 1));
        // Reopening preselects "MD"; row 0 clears the text, and the title hint is shown again.
        assertEquals("", pickTitle(activity, title, "MD", 0));
        assertEquals(activity.getString(R.string.title), title.getHint().toString());
    }

    @Test
    public void registerCreatesTheAccountOnce() throws Exception {
        LoginRegisterActivity activity = open(1);
        assertTrue(pageViewSent("Registration"));
        View page = registerPage(activity);
        page.findViewById(R.id.terms_txt).performClick();
        assertHtmlPage(activity, R.string.terms_of_service, "https://provider.example/terms-of-service");

        // The nanosecond clock makes the address new on every run, so the first registration
        // succeeds.
        String email = "new" + System.nanoTime() + "@example.com";
        fillForm(page, "Ann", "Lee", email, "secret1", "secret1");
        page.findViewById(R.id.register_button).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(PreferenceUtils.isLogin(app));
        assertTrue(PreferenceUtils.getCookie(app).startsWith("sid="));

        // Registering the same address again shows the already-exists toast, keeps the screen open
        // and leaves the user logged out.
        LoginRegisterActivity again = open(1);
        page = registerPage(again);
        fillForm(page, "Ann", "Lee", email, "secret1", "secret1");
        page.findViewById(R.id.register_button).performClick();
        waitFor(() -> app.getString(R.string.email_already_exists).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        assertFalse(PreferenceUtils.isLogin(app));
    }

    @Test
    public void emailConfirmationShowsItsAlertAndKeepsNoCookie() throws Exception {
        LoginRegisterActivity activity = open(1);
        View page = registerPage(activity);
        // A success reply carrying an alert shows its title and message in a dialog. The
        // Set-Cookie header is not stored, and the screen stays open.
        serve("{\"status\":\"success\",\"response\":{\"alert\":{\"title\":\"T\",\"message\":\"M\"}}}",
                new Header("Set-Cookie", "sid=x; Path=/"));
        fillForm(page, "Ann", "Lee", "c@example.com", "secret1", "secret1");
        page.findViewById(R.id.register_button).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("T", shadowOf(dialog).getTitle().toString());
        assertEquals("M", shadowOf(dialog).getMessage().toString());
        assertNull(PreferenceUtils.getCookie(app));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void barButtonsFlipBetweenThePagesAndBackCancels() throws Exception {
        LoginRegisterActivity activity = open(0);
        View bar = activity.getActionBar().getCustomView();
        Button login = bar.findViewById(R.id.login_btn);
        Button register = bar.findViewById(R.id.register_btn);

        // The register tap starts a flip. After about 100 ms of single tasks, the incoming
        // register view is rotated positive and the outgoing login view negative.
        register.performClick();
        View loginView = activity.getFragmentManager().findFragmentByTag("login").getView();
        runFor(100);
        View registerView = activity.getFragmentManager().findFragmentByTag("register").getView();
        assertTrue(registerView.getRotationY() > 0);
        assertTrue(loginView.getRotationY() < 0);
        // While the flip runs, neither bar button has a click listener; idling to the end restores
        // both.
        assertFalse(login.hasOnClickListeners() || register.hasOnClickListeners());
        // The button for the page being shown is disabled and the other enabled.
        assertTrue(login.isEnabled());
        assertFalse(register.isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.hasOnClickListeners() && register.hasOnClickListeners());
        // After the flip the outgoing fragment is removed and its view detached.
        assertNull(activity.getFragmentManager().findFragmentByTag("login"));
        assertNull(loginView.getParent());

        // Flipping back mirrors the first flip, with the two pages' roles swapped.
        login.performClick();
        runFor(100);
        assertTrue(activity.getFragmentManager().findFragmentByTag("login").getView().getRotationY() < 0);
        assertTrue(registerView.getRotationY() > 0);
        assertFalse(login.hasOnClickListeners() || register.hasOnClickListeners());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.hasOnClickListeners() && register.hasOnClickListeners());
        assertFalse(login.isEnabled());
        assertTrue(register.isEnabled());
        assertNull(activity.getFragmentManager().findFragmentByTag("register"));
        assertNull(registerView.getParent());

        // A transaction without custom animations passes no animator.
        activity.getFragmentManager().beginTransaction()
                .remove(activity.getFragmentManager().findFragmentByTag("login")).commitNow();
        // Removing the fragment directly, outside a flip, still completes.
        assertNull(activity.getFragmentManager().findFragmentByTag("login"));

        // The bar's left button cancels the screen.
        bar.findViewById(R.id.btn_Left).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void registerErrorRepliesBecomeOneMessage() throws Exception {
        // Field errors are joined in a fixed order (e-mail, password, confirmation, first name,
        // last name), whatever the JSON order. Each error gets a period and a newline.
        serve("{\"status\":\"error\",\"response\":{\"errors\":{\"last_name\":\"L\",\"first_name\":\"F\","
                + "\"password_confirm\":\"C\",\"password\":\"P\",\"email\":\"E\"}}}");
        assertEquals("E.\nP.\nC.\nF.\nL.\n", registerError());
        // already_exists overrides the field errors with the already-exists string resource.
        serve("{\"status\":\"error\",\"response\":{\"already_exists\":true,\"errors\":{\"email\":\"E\"}}}");
        assertEquals(app.getString(R.string.email_already_exists), registerError());
    }

    @Test
    public void loginRepliesAndTheCookieTheyLeave() throws Exception {
        // A login error returns the password message as is, with no period added.
        serve("{\"status\":\"error\",\"response\":{\"errors\":{\"password\":\"Bad\"}}}");
        assertEquals("Bad", login());
        // A reply with neither errors nor success gives the parsing-error string. The login status
        // is set to true beforehand to show that the reply leaves it untouched.
        PreferenceUtils.saveLoginStatus(true, app);
        serve("{\"status\":\"error\",\"response\":{}}");
        assertEquals(app.getString(R.string.parsing_error), login());
        assertTrue(PreferenceUtils.isLogin(app));

        // Every Set-Cookie header value is kept whole and followed by ';', so two headers give
        // "a=1; Path=/;b=2;".
        serve("{\"status\":\"success\"}", new Header("Set-Cookie", "a=1; Path=/"),
                new Header("Set-Cookie", "b=2"));
        assertNull(login());
        assertEquals("a=1; Path=/;b=2;", PreferenceUtils.getCookie(app));
        // A lower-case "set-cookie" header is skipped, and the new cookie replaces the old one
        // rather than adding to it.
        serve("{\"status\":\"success\"}", new Header("set-cookie", "c=3"), new Header("Set-Cookie", "d=4"));
        assertNull(login());
        assertEquals("d=4;", PreferenceUtils.getCookie(app));
        // A success with no cookie header stores the empty string.
        serve("{\"status\":\"success\"}");
        assertNull(login());
        assertEquals("", PreferenceUtils.getCookie(app));
    }

    private static LoginRegisterActivity open(int page) {
        // The page extra picks the starting page; idling lets the fragment transaction finish so
        // the tags resolve.
        LoginRegisterActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class,
                new Intent().putExtra(Constants.INTENT_LOGIN_REGISTER_PAGE, page)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Runs the main looper's tasks one at a time for about this long; idle() would run an
     * animation to its end at once.
     */
    private static void runFor(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        // runOneTask can move the clock to the next task's time, so the loop stops after about
        // millis of looper time or 100 tasks, whichever comes first.
        for (int i = 0; i < 100 && SystemClock.uptimeMillis() < end; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static View registerPage(Activity activity) {
        return activity.getFragmentManager().findFragmentByTag("register").getView();
    }

    private static void fill(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    private static void fillForm(View page, String first, String last, String email, String pwd, String confirm) {
        // Sets all five registration fields, blank ones included, so no value carries over from
        // the previous case.
        fill(page, R.id.first_name_edit_txt, first);
        fill(page, R.id.last_name_edit_txt, last);
        fill(page, R.id.email_edit_txt, email);
        fill(page, R.id.password_edit_txt, pwd);
        fill(page, R.id.confirm_password_edit_txt, confirm);
    }

    /**
     * Taps the title field, checks the picker it opens, picks a row there and hands its result
     * back; returns the title field's text.
     */
    private String pickTitle(Activity activity, TextView title, String preselected, int row) {
        // Tapping the title field starts the picker for a result.
        title.performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MultipleChoicesActivity.class.getName(), started.intent.getComponent().getClassName());
        // The picker gets the titles array and the title to show as selected.
        assertArrayEquals(app.getResources().getStringArray(R.array.titles),
                started.intent.getStringArrayExtra(Constants.INTENT_OPTIONS));
        assertEquals(preselected, started.intent.getStringExtra(Constants.INTENT_SELECTED_OPTION));

        MultipleChoicesActivity picker = Robolectric.buildActivity(MultipleChoicesActivity.class,
                started.intent).setup().get();
        ListView rows = picker.findViewById(R.id.answers_list);
        // A fresh row view from the adapter lets the item click run without a laid-out list.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        return title.getText().toString();
    }

    private static void assertHtmlPage(Activity activity, int title, String url) {
        // Takes the next started intent and checks it opens LoadHtmlActivity with the given title
        // and link.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadHtmlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(activity.getString(title), page.getStringExtra(Constants.INTENT_HTML_PAGE_TITLE));
        assertEquals(url, page.getStringExtra(Constants.INTENT_HTML_PAGE_URL));
    }

    private static boolean sent(String call) {
        // NetworkRequestes logs "<name>() : url" under its class name when it sends a request, so
        // a matching line means that request went out.
        return ShadowLog.getLogsForTag(NetworkRequestes.class.getName()).stream()
                .anyMatch(log -> log.msg.startsWith(call + " : url"));
    }

    private String registerError() throws InterruptedException {
        // An empty field map sends nothing of interest; the reply supplied by serve decides the
        // outcome, which here is always an ErrorBean.
        Object[] reply = call(cb -> NetworkRequestes.getInstance().register(app, new HashMap<>(), cb));
        return ((ErrorBean) reply[0]).getError();
    }

    /**
     * Logs in through the app's request; returns the error's message, or null on success.
     */
    private String login() throws InterruptedException {
        // Fixed credentials are used; the outcome depends only on the reply supplied by serve.
        Object[] reply = call(cb -> NetworkRequestes.getInstance().login(app, "a@b.com", "x", cb));
        return reply[0] instanceof ErrorBean ? ((ErrorBean) reply[0]).getError() : null;
    }
}
