/*
 * Drives the article screen through Robolectric the way a user would: each test searches from the
 * home screen, opens a result row, then reads the detail screen, answers its four questions
 * through the choices screen and submits. Screens never start each other here. The helpers read
 * the intent a screen started from its shadow, build the next activity from that intent, and
 * return results with receiveResult. They clear queued intents after each step so the next read
 * sees only the newest start. Sent requests are counted from the log lines NetworkRequestes writes
 * under its class name, and login state is set through PreferenceUtils before the article opens.
 */
package com.welvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvivio.network.NetworkRequestes;
import com.welvivio.utils.Constants;
import com.welvivio.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

/**
 * The article screen with its page view, answering its questions, and earning its CME (logged
 * in, logged out, stale session) with the answer checks.
 */
public class ArticleTest extends AppTestBase {

    /**
     * Application context used to resolve string, array and color resources and to read and write
     * preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void articleShowsItsDetailsAfterItsPageHasLoaded() throws Exception {
        // Row 0 of the "migraine" results is the article whose heading, authors, keywords and
        // source are checked below.
        ArticleDetailActivity detail = open("migraine", 0);
        assertTrue(pageViewSent("Article"));
        ScrollView scroll = detail.findViewById(R.id.scroll_view_parent);
        // The scroll container stays hidden until the web view reports that its page has finished.
        assertEquals(View.GONE, scroll.getVisibility());
        WebView page = detail.findViewById(R.id.html_content);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data
                .contains("<p>Frequent aura was linked to a higher stroke rate.</p><p>Risk was highest in smokers.</p>"));
        // Clock reading taken just before onPageFinished, so the delay until the content shows can
        // be measured.
        long finished = SystemClock.uptimeMillis();
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        // Each poll advances the main looper by 20 ms so that delayed posts can run; a plain check
        // would never see a delayed reveal.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return scroll.getVisibility() == View.VISIBLE;
        });
        // The content appears at least 300 ms after the page finished, so the reveal is delayed
        // rather than immediate.
        assertTrue(SystemClock.uptimeMillis() - finished >= 300);

        // The article image arrives asynchronously; a BitmapDrawable means the loaded bitmap has
        // replaced whatever was shown before.
        waitFor(() -> ((ImageView) detail.findViewById(R.id.article_img)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Clinical Neurology", text(detail, R.id.short_name_txt));
        assertEquals("Clin Neurol. 2025;12(5):386-394. / 2025;12(5):386-394", text(detail, R.id.date_txt));
        assertEquals("Aura frequency and stroke risk in migraine", text(detail, R.id.heading_txt));
        // Each author is followed by a blank line, and the list ends with extra newlines, so the
        // expected text spells out every separator.
        assertEquals("P. Ramaswell\n\nO. Telford\n\n\n", text(detail, R.id.authors_txt));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.keywords_parent).getVisibility());
        // Every keyword, the last included, is followed by one space.
        assertEquals("migraine stroke ", text(detail, R.id.keywords_txt));
        // The comment box comes back holding the searched keyword.
        assertEquals("migraine", text(detail, R.id.answer_edit_txt));

        // One full-text source row; tapping it starts LoadHtmlActivity with that source's title
        // and link.
        ViewGroup sources = detail.findViewById(R.id.full_txt_list_items);
        assertEquals(1, sources.getChildCount());
        sources.getChildAt(0).performClick();
        Intent source = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoadHtmlActivity.class.getName(), source.getComponent().getClassName());
        assertEquals("CNL", source.getStringExtra(Constants.INTENT_HTML_PAGE_TITLE));
        assertEquals("https://ft.example/5023", source.getStringExtra(Constants.INTENT_HTML_PAGE_URL));

        // Earn CME scrolls smoothly. Sixty 16 ms frames, about one second, each followed by
        // computeScroll, let the scroller advance step by step.
        detail.findViewById(R.id.earn_cme_btn).performClick();
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            scroll.computeScroll();
        }
        int questions = detail.findViewById(R.id.questions_heading).getTop();
        // The view has scrolled down, and the questions heading now starts inside the visible
        // height.
        assertTrue(scroll.getScrollY() > 0 && questions - scroll.getScrollY() < scroll.getHeight());

        // "heart" row 3: authors keyed by index, no full text; row 5: no keywords.
        ArticleDetailActivity noSources = open("heart", 2);
        // Index 2 is the third row; its authors render in the same newline-separated form as the
        // first article's.
        assertEquals("T. Lindqvist\n\nI. Barrow\n\n\n", text(noSources, R.id.authors_txt));
        assertEquals(View.GONE, noSources.findViewById(R.id.full_txt_sources_parent).getVisibility());
        // Index 4 is the fifth row, whose article has no keywords.
        ArticleDetailActivity noKeywords = open("heart", 4);
        assertEquals("Statin adherence and heart disease in older adults", text(noKeywords, R.id.heading_txt));
        assertEquals(View.GONE, noKeywords.findViewById(R.id.keywords_parent).getVisibility());
    }

    @Test
    public void chosenAnswerShowsInItsQuestionRowAndBackChangesNothing() throws Exception {
        ArticleDetailActivity detail = open("migraine", 0);
        // Question 2 is answered first with option 0, so the choices screen reopens with that
        // option preselected.
        answer(detail, 2, 0);
        MultipleChoicesActivity choices = ask(detail, 2);
        assertEquals(app.getString(R.string.question2), text(choices, R.id.question_txt));
        ListView options = choices.findViewById(R.id.answers_list);
        String[] expected = app.getResources().getStringArray(R.array.options2);
        // Idling lets the list lay out its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected.length, options.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            CheckedTextView row = (CheckedTextView) options.getChildAt(i);
            assertEquals(expected[i], row.getText().toString());
            // Only the previously chosen option 0 is checked.
            assertEquals(i == 0, row.isChecked());
        }
        // Picking a row finishes the choices screen with RESULT_OK immediately.
        tap(options, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(choices).getResultCode());
        // Handing the result back makes the detail screen write the chosen text into the row and
        // recolor both labels.
        feedBack(detail, choices);
        View row2 = detail.findViewById(R.id.question2_layout);
        assertEquals("Not sure", text(row2, R.id.answer_text_view));
        assertEquals(app.getColor(R.color.question_selected_color), color(row2, R.id.question_text_view));
        assertEquals(app.getColor(R.color.answer_selected_color), color(row2, R.id.answer_text_view));

        // The question color is read before the cancelled visit so it can be compared afterwards.
        View row3 = detail.findViewById(R.id.question3_layout);
        int questionColor = color(row3, R.id.question_text_view);
        choices = ask(detail, 3);
        // The bar's left button backs out with RESULT_CANCELED and no data, so the row keeps its
        // prompt and its color.
        choices.getActionBar().getCustomView().findViewById(R.id.btn_Left).performClick();
        assertTrue(choices.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(choices).getResultCode());
        feedBack(detail, choices);
        assertEquals(app.getString(R.string.select_ur_option), text(row3, R.id.answer_text_view));
        assertEquals(questionColor, color(row3, R.id.question_text_view));
    }

    @Test
    public void submitChecksTheAnswersThenEarnsTheCmeForALoggedInUser() throws Exception {
        // The account is left logged in here; the logged-out test below has to clear the status
        // and cookie itself.
        registerUser();
        ArticleDetailActivity detail = open("migraine", 0);
        answer(detail, 1, 1);
        View submit = detail.findViewById(R.id.submit_button);
        // Submitting with only question 1 answered sends nothing and marks every unanswered
        // question.
        submit.performClick();
        for (int n = 1; n <= 4; n++) {
            assertEquals(app.getColor(n == 1 ? R.color.question_selected_color : R.color.question_error_color),
                    color(detail.findViewById(QUESTIONS[n - 1]), R.id.question_text_view));
        }
        // n % 3 picks options 2, 0 and 1 for questions 2, 3 and 4.
        for (int n = 2; n <= 4; n++) {
            answer(detail, n, n % 3);
        }
        EditText comment = detail.findViewById(R.id.answer_edit_txt);
        // A comment made only of spaces counts as empty, so even with all four questions answered,
        // submit starts no earn request.
        comment.setText("  ");
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // earnRequests counts logged request lines, so zero means the request was never started,
        // not merely unanswered.
        assertEquals(0, earnRequests());

        // The comment is sent form-encoded: spaces become '+' and '&' becomes %26, as
        // meta[question_2_what] shows below.
        comment.setText("Ask about aura & smoking");
        submit.performClick();
        // A successful earn starts the tracker and finishes the article.
        Intent tracker = trackerOpenedBy(detail);
        // What the stand-in recorded for the newest CME.
        Object cme = ReflectionHelpers.<Map<String, Object>>getField(server, "cmes").values().stream()
                .reduce((first, last) -> last).get();
        // "5023" is the same article id that appears in the full-text link.
        assertEquals("5023", ReflectionHelpers.getField(cme, "articleId"));
        // Question 1 option 1, question 2 option 2 plus the comment, question 3 option 0 and
        // question 4 option 1 map to these texts.
        assertEquals(Map.of("meta[question_1]", "To keep up with new evidence", "meta[question_2]", "Not sure",
                "meta[question_2_what]", "Ask+about+aura+%26+smoking", "meta[question_3]", "Very relevant",
                "meta[question_4]", "No"), ReflectionHelpers.getField(cme, "answers"));

        // The tracker built from that intent shows its congratulations panel once its data has
        // loaded.
        CmeTrackerActivity shown = Robolectric.buildActivity(CmeTrackerActivity.class, tracker).setup().get();
        waitFor(() -> shown.findViewById(R.id.congrats_parent).getVisibility() == View.VISIBLE);
    }

    @Test
    public void submitWhenLoggedOutLogsInAndThenEarnsTheCme() throws Exception {
        String email = registerUser();
        // Clearing the status and cookie makes the app treat the user as logged out, while the
        // account still exists for the login below.
        PreferenceUtils.saveLoginStatus(false, app);
        PreferenceUtils.saveCookie(app, null);
        ArticleDetailActivity detail = answeredArticle();
        detail.findViewById(R.id.submit_button).performClick();
        // A logged-out submit asks for login before any earn request.
        Intent login = loginAskedBy(detail);
        assertEquals(0, earnRequests());

        LoginRegisterActivity page = Robolectric.buildActivity(LoginRegisterActivity.class, login).setup().get();
        // Two seconds of looper time let the page settle before the bar's login button switches to
        // the login page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        page.getActionBar().getCustomView().findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) page.findViewById(R.id.user_name_edit_txt)).setText(email);
        ((EditText) page.findViewById(R.id.pwd_edit_txt)).setText("secret1");
        page.findViewById(R.id.login_button).performClick();
        // The login page finishes with RESULT_OK once the server accepts the credentials.
        waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // Returning the login result resumes the pending submit, which now earns the CME and opens
        // the tracker.
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        trackerOpenedBy(detail);
    }

    @Test
    public void submitWithAStaleSessionOpensTheLoginForAResult() throws Exception {
        registerUser();
        // An unknown session cookie: the app believes the user is logged in, so submit sends one
        // earn request, and its rejection opens the login screen.
        PreferenceUtils.saveCookie(app, "sid=gone");
        ArticleDetailActivity detail = answeredArticle();
        detail.findViewById(R.id.submit_button).performClick();
        // The login screen starts only after the earn reply arrives, so the test waits for it.
        waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        loginAskedBy(detail);
        assertEquals(1, earnRequests());
        // Unlike a successful earn, a rejected one leaves the article open.
        assertFalse(detail.isFinishing());
    }

    /**
     * Layout ids of the four question rows, indexed by question number minus one.
     */
    private static final int[] QUESTIONS = {R.id.question1_layout, R.id.question2_layout,
        R.id.question3_layout, R.id.question4_layout};

    /** Searches from Home, opens its results and taps the row; returns the article it opens. */
    private static ArticleDetailActivity open(String keyword, int row) throws InterruptedException {
        SearchActivity home = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = home.findViewById(R.id.search_edit_text);
        box.setText(keyword);
        // The search IME action starts ArticleListActivity, which is then built from that intent.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ArticleListActivity results = Robolectric.buildActivity(ArticleListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = results.findViewById(R.id.article_list);
        // Results load asynchronously; waiting until the list holds more than row items makes sure
        // the tapped row exists.
        waitFor(() -> list.getCount() > row);
        tap(list, row);
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class,
                shadowOf(results).getNextStartedActivity()).setup().get();
        // Drops anything queued during setup so later reads see only what the detail screen starts
        // next.
        shadowOf(detail).clearNextStartedActivities();
        return detail;
    }

    /**
     * Opens the first migraine article with option 0 chosen for every question, ready to submit.
     */
    private static ArticleDetailActivity answeredArticle() throws InterruptedException {
        ArticleDetailActivity detail = open("migraine", 0);
        for (int n = 1; n <= 4; n++) {
            answer(detail, n, 0);
        }
        return detail;
    }

    /**
     * Answers question n with the given option row: opens the choices screen, taps the row and
     * returns the result.
     */
    private static void answer(ArticleDetailActivity detail, int n, int option) {
        MultipleChoicesActivity choices = ask(detail, n);
        tap(choices.findViewById(R.id.answers_list), option);
        feedBack(detail, choices);
    }

    /** Taps question n; returns the choices screen built with the intent it started. */
    private static MultipleChoicesActivity ask(ArticleDetailActivity detail, int n) {
        detail.findViewById(QUESTIONS[n - 1]).performClick();
        Intent asked = shadowOf(detail).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MultipleChoicesActivity.class, asked).setup().get();
    }

    private static void feedBack(ArticleDetailActivity detail, MultipleChoicesActivity choices) {
        // The request intent passed back is the one the choices screen was built from, so the
        // detail screen can match it to its pending request.
        shadowOf(detail).receiveResult(choices.getIntent(), shadowOf(choices).getResultCode(),
                shadowOf(choices).getResultIntent());
        // Clearing the queue keeps the next ask from reading this question's intent again.
        shadowOf(detail).clearNextStartedActivities();
    }

    private static void tap(ListView list, int row) {
        // getView builds a fresh row for the position, so performItemClick gets a view even if the
        // list has not laid that row out.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static Intent loginAskedBy(ArticleDetailActivity detail) {
        // Takes the intent started for a result, checks that it targets the login screen, then
        // clears the queue.
        Intent login = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(LoginRegisterActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(detail).clearNextStartedActivities();
        return login;
    }

    /** Waits for the earned CME to open the tracker; returns that intent. */
    private static Intent trackerOpenedBy(ArticleDetailActivity detail) throws InterruptedException {
        // Peeking leaves the intent queued so it can be taken on the next line.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent tracker = shadowOf(detail).getNextStartedActivity();
        assertEquals(CmeTrackerActivity.class.getName(), tracker.getComponent().getClassName());
        assertTrue(tracker.getBooleanExtra(Constants.INTENT_SHOW_CONGRATS, false));
        assertEquals("migraine", tracker.getStringExtra(Constants.INTENT_SEARCH_KEYWORD));
        // The article finishes itself when it opens the tracker.
        assertTrue(detail.isFinishing());
        return tracker;
    }

    private static long earnRequests() {
        // ShadowLog keeps every log call, and NetworkRequestes logs "earnCme() : url" under its
        // class name when it sends that request.
        return ShadowLog.getLogsForTag(NetworkRequestes.class.getName()).stream()
                .filter(log -> log.msg.startsWith("earnCme() : url")).count();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The view-scoped overload finds ids shared by all question rows, such as answer_text_view,
     * inside the given row only.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int color(View parent, int id) {
        // Current text color, compared with resource colors to tell selected, error and untouched
        // rows apart.
        return ((TextView) parent.findViewById(id)).getCurrentTextColor();
    }
}
