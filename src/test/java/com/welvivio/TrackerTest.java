/*
 * Drives the CME tracker screen against the server: a user registers, earns CMEs through earnCme,
 * and server.pay marks some of them paid before the tracker is opened. openTracker waits for the
 * tracker's own reply by counting reply log lines before and after building the activity. Paid
 * certificates are downloaded into the cache and opened in a PDF viewer; unpaid ones open the
 * certificate page, which finishes with a result only once a PDF download starts, and the tracker
 * then downloads and opens that certificate. The last test pins the certificate URL format the
 * other tests build by hand.
 */
package com.welvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvivio.bean.cme.tracker.CmeTracker;
import com.welvivio.bean.cme.tracker.Complete;
import com.welvivio.network.NetworkRequestes;
import com.welvivio.utils.Constants;
import com.welvivio.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The CME tracker screen and its certificates: download of paid ones, payment of the rest.
 */
public class TrackerTest extends AppTestBase {

    /**
     * Titles of the earned articles, matched against tracker rows and against the downloaded PDF's
     * text.
     */
    private static final String MIGRAINE = "Aura frequency and stroke risk in migraine";
    private static final String WALKING = "Early walking after heart failure admission";
    private static final String SODIUM = "Sodium limits in chronic heart failure";

    @Test
    public void trackerShowsCreditsListsAndCongratsAfterEarnCme() throws Exception {
        registerUser();
        earn("5023");
        earn("5001");
        earn("5002");
        // Paying the first incomplete CME leaves one paid and two earned but unpaid.
        server.pay(trackerReply().getResponse().getCmes().getIncomplete()[0].getId());

        CmeTrackerActivity tracker = openTracker(true);
        // Credits count paid CMEs only: one paid gives "1.0 of 20".
        assertEquals("1.0 of 20 " + tracker.getString(R.string.ama_pra), text(tracker, R.id.cme_credit_txt_view));
        assertEquals(String.join(" ", tracker.getString(R.string.u_have_earned_1),
                tracker.getString(R.string.u_have_earned_2), tracker.getString(R.string.can_view_certificate1),
                tracker.getString(R.string.can_view_certificate2)), text(tracker, R.id.have_earned_txt));
        ProgressBar bar = tracker.findViewById(R.id.cme_progress);
        // Progress is the paid count (1) and secondary progress is all earned CMEs (3).
        assertEquals(1, bar.getProgress());
        assertEquals(3, bar.getSecondaryProgress());
        // Rows show today's date in this pattern, since all three were earned during the test.
        String today = new SimpleDateFormat("MMM d, yyyy", Locale.US).format(new Date());
        assertRows(rows(tracker, R.id.incomplete_cmes), today, WALKING, SODIUM);
        assertRows(rows(tracker, R.id.completed_cmes), today, MIGRAINE);
        assertEquals(View.GONE, tracker.findViewById(R.id.no_cme).getVisibility());
        assertTrue(pageViewSent("Tracker"));

        // The congrats panel shows because the tracker was opened with congrats set, and its close
        // button hides it.
        View congrats = tracker.findViewById(R.id.congrats_parent);
        assertEquals(View.VISIBLE, congrats.getVisibility());
        tracker.findViewById(R.id.congrats_close_btn).performClick();
        assertEquals(View.GONE, congrats.getVisibility());

        EditText search = tracker.getActionBar().getCustomView().findViewById(R.id.search_bar_edit_text);
        // The bar's search field starts with the keyword from the intent; a new search trims "
        // heart " to "heart".
        assertEquals("migraine", search.getText().toString());
        // Robolectric's activity reports the focus that a tap on the bar would give it.
        shadowOf(tracker).setCurrentFocus(search);
        search.setText(" heart ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent list = shadowOf(tracker).getNextStartedActivity();
        assertEquals(ArticleListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("heart", list.getStringExtra(Constants.INTENT_SEARCH_KEYWORD));
    }

    @Test
    public void trackerWithoutCmesShowsNoCmeAndWithoutSessionShowsTheError() throws Exception {
        registerUser();
        CmeTrackerActivity tracker = openTracker(false);
        assertEquals(View.VISIBLE, tracker.findViewById(R.id.no_cme).getVisibility());
        // With no CMEs only the no CME text is shown; the list, progress, divider and congrats are
        // all hidden.
        for (int id : new int[] {R.id.scroll_view_parent, R.id.progress_layout, R.id.line, R.id.congrats_parent}) {
            assertEquals(View.GONE, tracker.findViewById(id).getVisibility());
        }

        // Without a cookie the server's message reaches the user as a toast.
        PreferenceUtils.saveCookie(RuntimeEnvironment.getApplication(), null);
        openTracker(false);
        assertEquals("Not logged in", ShadowToast.getTextOfLatestToast());

        // A non-JSON body cannot be parsed, so the tracker shows the parsing error toast.
        serve("<html>Bad gateway</html>");
        openTracker(false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.parsing_error),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void completedCmesDownloadTheirCertificateAndOpenIt() throws Exception {
        registerUser();
        earn("5023");
        earn("5001");
        for (Complete cme : trackerReply().getResponse().getCmes().getIncomplete()) {
            server.pay(cme.getId());
        }
        CmeTrackerActivity tracker = openTracker(false);
        // Everything is paid, so the incomplete section is hidden.
        assertEquals(View.GONE, tracker.findViewById(R.id.incomplete_cme_parent).getVisibility());

        // One completed row downloads only its own certificate, so the PDF has one title and not
        // the other.
        rows(tracker, R.id.completed_cmes).getChildAt(1).performClick();
        String pdf = certificateOpened(tracker);
        assertTrue(pdf.contains(WALKING) && !pdf.contains(MIGRAINE));

        // View all downloads one certificate holding every completed CME.
        tracker.findViewById(R.id.view_all_cme).performClick();
        pdf = certificateOpened(tracker);
        assertTrue(pdf.contains(WALKING) && pdf.contains(MIGRAINE));

        // Without a session the stand-in answers its HTML page instead of the PDF.
        PreferenceUtils.saveCookie(RuntimeEnvironment.getApplication(), null);
        rows(tracker, R.id.completed_cmes).getChildAt(0).performClick();
        // The failed download ends in a retry toast and no viewer is started.
        waitFor(() -> "Please try again...".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(tracker).getNextStartedActivity());
    }

    @Test
    public void incompleteCmesArePaidOnTheCertificatePageThenDownloaded() throws Exception {
        registerUser();
        earn("5023");
        earn("5001");
        Complete[] unpaid = trackerReply().getResponse().getCmes().getIncomplete();
        String base = NetworkRequestes.CERTIFICATE_URL;
        CmeTrackerActivity tracker = openTracker(false);
        // Nothing is paid yet, so the completed section is hidden.
        assertEquals(View.GONE, tracker.findViewById(R.id.completed_cme_parent).getVisibility());

        rows(tracker, R.id.incomplete_cmes).getChildAt(1).performClick();
        Intent one = shadowOf(tracker).getNextStartedActivity();
        assertEquals(one, shadowOf(tracker).getNextStartedActivityForResult().intent);
        assertEquals(LoadCertificateActivity.class.getName(), one.getComponent().getClassName());
        // A single CME uses the bare "id[]=" form of the certificate URL.
        assertEquals(base + "id[]=" + unpaid[1].getId(), one.getStringExtra(Constants.INTENT_HTML_PAGE_URL));

        tracker.findViewById(R.id.complete_all_cme).performClick();
        Intent all = shadowOf(tracker).getNextStartedActivity();
        assertEquals(all, shadowOf(tracker).getNextStartedActivityForResult().intent);
        // Several CMEs are numbered from 0, each followed by "&", the trailing one included.
        String url = base + "id[0]=" + unpaid[0].getId() + "&id[1]=" + unpaid[1].getId() + "&";
        assertEquals(url, all.getStringExtra(Constants.INTENT_HTML_PAGE_URL));

        LoadCertificateActivity page = Robolectric.buildActivity(LoadCertificateActivity.class, all)
                .setup().get();
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        // An HTML download is the payment page itself, so the screen stays open.
        shadowOf(page.webView).getDownloadListener().onDownloadStart(url, "ua", null, "text/html", 100);
        assertFalse(page.isFinishing());
        server.pay(unpaid[0].getId());
        server.pay(unpaid[1].getId());
        // Once both are paid, a PDF download finishes the page with RESULT_OK and hands the URL
        // back.
        shadowOf(page.webView).getDownloadListener().onDownloadStart(url, "ua",
                "attachment; filename=certificate.pdf", "application/pdf", 1000);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(url, result.getStringExtra(Constants.INTENT_HTML_PAGE_URL));

        // Passing that result to the tracker makes it download and open the certificate and reload
        // its lists: two completed rows, no incomplete section, 2.0 credits.
        shadowOf(tracker).receiveResult(all, Activity.RESULT_OK, result);
        String pdf = certificateOpened(tracker);
        assertTrue(pdf.contains(WALKING) && pdf.contains(MIGRAINE));
        assertEquals(2, rows(tracker, R.id.completed_cmes).getChildCount());
        assertEquals(View.VISIBLE, tracker.findViewById(R.id.completed_cme_parent).getVisibility());
        assertEquals(View.GONE, tracker.findViewById(R.id.incomplete_cme_parent).getVisibility());
        assertEquals("2.0 of 20 " + tracker.getString(R.string.ama_pra), text(tracker, R.id.cme_credit_txt_view));
    }

    @Test
    public void certificateUrlNamesOneIdBareAndSeveralNumbered() {
        NetworkRequestes requests = NetworkRequestes.getInstance();
        Context app = RuntimeEnvironment.getApplication();
        String base = NetworkRequestes.CERTIFICATE_URL;
        // One id gives "id[]=7"; three give numbered ids, each ending in "&"; a null or empty list
        // gives null.
        assertEquals(base + "id[]=7", requests.getCertificateUrl(app, new ArrayList<>(Arrays.asList("7"))));
        assertEquals(base + "id[0]=7&id[1]=9&id[2]=11&",
                requests.getCertificateUrl(app, new ArrayList<>(Arrays.asList("7", "9", "11"))));
        assertNull(requests.getCertificateUrl(app, null));
        assertNull(requests.getCertificateUrl(app, new ArrayList<String>()));
    }

    /** Earns a CME for the article as the article screen sends it. */
    private static void earn(String articleId) throws InterruptedException {
        // The answers follow the article screen's questionnaire; contents[0] names the article
        // being earned.
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("meta[question_1]", "Yes");
        form.put("meta[question_2]", "Yes");
        form.put("meta[question_2_what]", "Screen+earlier");
        form.put("meta[question_3]", "No");
        form.put("meta[question_4]", "Yes");
        form.put("contents[0]", articleId);
        Object[] reply = call(callback -> NetworkRequestes.getInstance()
                .earnCme(RuntimeEnvironment.getApplication(), "Screen earlier", form, callback));
        // A null first callback argument is taken as a successful earn.
        assertNull(reply[0]);
    }

    private static CmeTracker trackerReply() throws InterruptedException {
        // Used to read the ids of unpaid CMEs before paying them on the server.
        return (CmeTracker) call(callback -> NetworkRequestes.getInstance()
                .cmeTracker(RuntimeEnvironment.getApplication(), callback))[0];
    }

    /** Opens the tracker as the article screen does after Earn CME, and waits for its reply. */
    private static CmeTrackerActivity openTracker(boolean congrats) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CmeTrackerActivity.class)
                .putExtra(Constants.INTENT_SEARCH_KEYWORD, "migraine").putExtra(Constants.INTENT_SHOW_CONGRATS, congrats);
        // Counting replies before building the tracker makes the wait end only on this tracker's
        // reply, not on one from an earlier tracker.
        long replies = trackerReplies();
        CmeTrackerActivity tracker = Robolectric.buildActivity(CmeTrackerActivity.class, intent).setup().get();
        waitFor(() -> trackerReplies() > replies);
        // The progress spinner is hidden once the reply has been handled.
        assertEquals(View.GONE, tracker.findViewById(R.id.progress).getVisibility());
        return tracker;
    }

    /** How many tracker replies have reached the app so far. */
    private static long trackerReplies() {
        return ShadowLog.getLogsForTag(NetworkRequestes.class.getName()).stream()
                .filter(log -> log.msg.startsWith("cmeTracker() : response")).count();
    }

    /** Waits for the PDF viewer to be started on the downloaded certificate; returns the file's text. */
    private static String certificateOpened(CmeTrackerActivity tracker) throws Exception {
        // The download runs off the main thread; peek waits without taking the intent, which is
        // then taken and checked.
        waitFor(() -> shadowOf(tracker).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(tracker).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        File file = new File(CmeTrackerActivity.getCachePath(tracker) + "/certificate.pdf");
        assertEquals(file.getPath(), viewer.getData().getPath());
        // ISO-8859-1 maps every byte to one char, so the binary PDF reads without decode errors
        // and its "%PDF" header and titles can be searched.
        String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        // Waits until the latest dialog has closed, so the next step does not overlap the
        // finishing download.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return pdf;
    }

    private static LinearLayout rows(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window through its decor view, so the activity overload can reuse the
        // row version.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static void assertRows(LinearLayout rows, String date, String... titles) {
        // Checks the row count first, then each row's date and heading in the given order.
        assertEquals(titles.length, rows.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(date, text(rows.getChildAt(i), R.id.date_txt));
            assertEquals(titles[i], text(rows.getChildAt(i), R.id.heading_txt));
        }
    }
}
