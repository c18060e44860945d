/*
 * Drives the Home, web page and search results screens in Robolectric against the server that the
 * base class provides. It checks the styled CME text and where its links lead, the trimmed keyword
 * handed to the results screen, the paging of results with a failed page and an empty last page,
 * and the variants the search reply parser accepts. Search work runs off the main thread, so tests
 * poll with waitFor and count NetworkRequestes log lines to know how many requests and replies
 * have happened. The helpers below the tests read spans, type keywords into Home and count those
 * logs.
 */
package com.welvivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvivio.bean.ArticleList;
import com.welvivio.bean.Authors;
import com.welvivio.bean.ErrorBean;
import com.welvivio.bean.Results;
import com.welvivio.network.NetworkRequestes;
import com.welvivio.utils.Constants;
import com.welvivio.utils.CustomTypefaceSpan;
import com.welvivio.utils.CustomizedClickableSpan;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Home (CME text, links, keyword search), the web page the links open, the search results with
 * their paging, the page views of these screens, and the search reply parser's variants.
 */
public class SearchTest extends AppTestBase {

    /**
     * Application context, used for string resources and system services in the assertions.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * NATIVE graphics gives the TextView a real text layout with measured glyphs, so the offsets
     * turned into touch coordinates further down land on the link's characters.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeShowsCmeTextWhoseLinksOpenTheirPages() {
        SearchActivity home = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertTrue(pageViewSent("Home"));
        TextView info = home.findViewById(R.id.search_screen_lower_html_text);
        Spanned text = (Spanned) info.getText();
        String s = text.toString();

        // The heading is bold at size 18 and the body normal at 14; sizes come from the first
        // AbsoluteSizeSpan covering the character.
        int overview = s.indexOf(home.getString(R.string.overview_heading));
        assertEquals(Typeface.BOLD, faceAt(text, overview));
        assertEquals(18, sizeAt(text, overview));
        assertEquals(Typeface.NORMAL, faceAt(text, s.indexOf(home.getString(R.string.overview_text))));
        int body = s.indexOf(home.getString(R.string.internet_point_of_care_text));
        assertEquals(Typeface.NORMAL, faceAt(text, body));
        assertEquals(14, sizeAt(text, body));
        // Checking the first and last character as italic and the one just after as normal pins
        // the italic span to exactly the phrase, no wider and no shorter.
        for (String phrase : new String[] {"AMA PRA Category I Credit™", "0.5 AMA PRA Category 1 Credit™"}) {
            int at = s.indexOf(phrase);
            assertEquals(Typeface.ITALIC, faceAt(text, at));
            assertEquals(Typeface.ITALIC, faceAt(text, at + phrase.length() - 1));
            assertEquals(Typeface.NORMAL, faceAt(text, at + phrase.length()));
        }
        // indexOf returns the first place this shorter wording occurs, which may sit inside a
        // phrase from the loop or elsewhere in the text.
        assertEquals(Typeface.ITALIC, faceAt(text, s.indexOf("AMA PRA Category 1 Credit")));

        // Copyright: the span's own click; Privacy: a tap on its text through the movement method.
        linkAt(text, s.indexOf(home.getString(R.string.copy_right_and_trademark_link))).onClick(info);
        Intent copyright = shadowOf(home).getNextStartedActivity();
        assertEquals(LoadHtmlActivity.class.getName(), copyright.getComponent().getClassName());
        assertEquals("Copyright and Trademark", copyright.getStringExtra(Constants.INTENT_HTML_PAGE_TITLE));
        assertEquals("http://www.provider.example/terms-of-use.asp#Copyright_and_Trademark_Information",
                copyright.getStringExtra(Constants.INTENT_HTML_PAGE_URL));

        // Three characters into the link keeps the tap clear of its edge; the extra pixel on x
        // moves past the glyph's left boundary.
        int privacy = s.indexOf(home.getString(R.string.privacy_policy_link)) + 3;
        Layout layout = info.getLayout();
        int line = layout.getLineForOffset(privacy);
        // Layout coordinates are shifted by the view's total padding to become touch coordinates,
        // and y is the middle of that line.
        float x = layout.getPrimaryHorizontal(privacy) + 1 + info.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + info.getTotalPaddingTop();
        // The movement method clicks a span on ACTION_UP over it, so a DOWN then UP at the same
        // point is a complete tap.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            info.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        Intent policy = shadowOf(home).getNextStartedActivity();
        assertEquals(LoadHtmlActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("Privacy Policy", policy.getStringExtra(Constants.INTENT_HTML_PAGE_TITLE));
        assertEquals("http://www.provider.example/privacy-policy.asp", policy.getStringExtra(Constants.INTENT_HTML_PAGE_URL));
    }

    /**
     * Feeds the privacy link's intent into the web page screen; its custom action bar shows the
     * title, its webView loads the URL, and the left button finishes it.
     */
    @Test
    public void webPageShowsItsTitleAndUrlAndBackClosesIt() {
        SearchActivity home = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TextView info = home.findViewById(R.id.search_screen_lower_html_text);
        Spanned text = (Spanned) info.getText();
        linkAt(text, text.toString().indexOf(home.getString(R.string.privacy_policy_link))).onClick(info);
        Intent intent = shadowOf(home).getNextStartedActivity();

        LoadHtmlActivity page = Robolectric.buildActivity(LoadHtmlActivity.class, intent).setup().get();
        View bar = page.getActionBar().getCustomView();
        assertEquals("Privacy Policy", ((TextView) bar.findViewById(R.id.text)).getText().toString());
        assertEquals("http://www.provider.example/privacy-policy.asp", shadowOf(page.webView).getLastLoadedUrl());
        bar.findViewById(R.id.btn_Left).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void keywordSearchOpensResultsWithTheTrimmedKeyword() {
        SearchActivity home = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Whitespace only trims to an empty keyword, so nothing is started and search returns
        // null.
        assertNull(search(home, "   "));
        Intent results = search(home, "  heart ");
        assertEquals(ArticleListActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("heart", results.getStringExtra(Constants.INTENT_SEARCH_KEYWORD));

        // A touch outside the focused field hides the keyboard.
        EditText box = home.findViewById(R.id.search_edit_text);
        box.requestFocus();
        // The activity's touch handling looks at the focused view, which Robolectric reports only
        // once it is set here.
        shadowOf(home).setCurrentFocus(box);
        InputMethodManager keyboard = (InputMethodManager) home.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(box, 0);
        // An ACTION_UP at y 5000 lies far below the field, so it counts as a touch outside it.
        home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 5000, 0));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void resultsLoadPageByPageUntilAnEmptyPageAndARowOpensItsArticle() throws Exception {
        ArticleListActivity results = Robolectric.buildActivity(ArticleListActivity.class, search("heart"))
                .setup().get();
        assertTrue(pageViewSent("Search Results"));
        ListView list = results.findViewById(R.id.article_list);
        waitFor(() -> rows(list) == 10);
        // Idling lets the list lay out its rows, so getChildAt(0) returns a bound row view.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        assertEquals("Isolation and heart disease in rural areas", textOf(row, R.id.heading_txt));
        assertEquals("Internal Medicine", textOf(row, R.id.short_name_txt));

        // The second page fails once; the list asks for it again, not for the third.
        BasicNetwork network = new BasicNetwork(new HurlStack());
        AtomicBoolean failed = new AtomicBoolean();
        // getAndSet returns the old flag: the first request sees false and gets the canned error
        // reply without touching the network, and every later one sees true and goes to the real
        // server.
        RequestQueue queue = new RequestQueue(new NoCache(), request -> failed.getAndSet(true)
                ? network.performRequest(request)
                : new NetworkResponse(200, "{\"status\":\"error\",\"response\":{\"api\":\"Try later\"}}"
                        .getBytes(StandardCharsets.UTF_8), false, 0, Collections.emptyList()));
        queue.start();
        // The old queue is stopped so its threads take no more requests; the field swap makes the
        // app hand out the new queue.
        CmeApplication.getInstance().getRequestQueue().stop();
        ReflectionHelpers.setField(CmeApplication.getInstance(), "requestQueue", queue);
        // Scrolling to the end asks for page two, which hits the canned error and shows its
        // message as a toast.
        scrollToEnd(list);
        waitFor(() -> "Try later".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> rows(list) == 20);
        scrollToEnd(list);
        // Page three holds two rows, taking the list from 20 to 22.
        waitFor(() -> rows(list) == 22);
        assertEquals("Pericarditis after stopping colchicine",
                ((Results) list.getItemAtPosition(21)).get_source().getTitle());
        scrollToEnd(list);
        // Five replies: page one, failed page two, page two again, page three and an empty page
        // four.
        waitFor(() -> searchLogs("response") == 5);
        // After the empty page, scrolling asks for nothing: still 22 rows, a single footer with
        // the no more results text, and five request logs.
        scrollToEnd(list);
        assertEquals(22, rows(list));
        assertEquals(1, list.getFooterViewsCount());
        View footer = list.getChildAt(list.getChildCount() - 1);
        assertEquals(app.getString(R.string.no_more_results), ((TextView) footer).getText().toString());
        assertEquals(5, searchLogs("url"));

        // Position 1 is clicked with a freshly bound row; the detail intent carries the keyword
        // and that row's Results, whose article id is 5001.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent detail = shadowOf(results).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("heart", detail.getStringExtra(Constants.INTENT_SEARCH_KEYWORD));
        assertEquals("5001", ((Results) detail.getSerializableExtra(Constants.INTENT_ARTICLE_DATA)).get_source().getId());
    }

    @Test
    public void resultsShowNoResultsTextOrTheOfflineToast() throws Exception {
        // This keyword yields no results, so the empty text appears after exactly one request.
        ArticleListActivity none = Robolectric.buildActivity(ArticleListActivity.class, search("zebrafish"))
                .setup().get();
        View empty = none.findViewById(R.id.empty_result_txt_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(1, searchLogs("url"));

        // With no active network the results screen shows the offline toast at setup and never
        // sends a request, so the count stays at 1.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ArticleListActivity offline = Robolectric.buildActivity(ArticleListActivity.class, search("heart"))
                .setup().get();
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, searchLogs("url"));
        assertEquals(View.GONE, offline.findViewById(R.id.empty_result_txt_view).getVisibility());
    }

    @Test
    public void searchReplyParserReadsKeyedAuthorsAndReportsErrors() throws Exception {
        // Fetches a real reply, then rewrites the first result's authors from an array into an
        // object keyed "0" and "1" with the order swapped.
        String reply = new String(new URL(server.baseUrl() + "api/?q=migraine&p=1").openStream().readAllBytes(),
                StandardCharsets.UTF_8);
        JsonObject body = JsonParser.parseString(reply).getAsJsonObject();
        JsonObject source = body.getAsJsonObject("response").getAsJsonArray("results").get(0).getAsJsonObject()
                .getAsJsonObject("_source");
        JsonObject keyed = new JsonObject();
        keyed.add("0", source.getAsJsonArray("authors").get(1));
        keyed.add("1", source.getAsJsonArray("authors").get(0));
        source.add("authors", keyed);
        serve(body.toString());
        // The reply read back is the edited body passed to serve, so the parsed authors follow the
        // key order: the first entry is the array's second author.
        Authors[] authors = ((ArticleList) searchReply()).getResponse().getResults()[0].get_source().getAuthors();
        assertEquals(2, authors.length);
        assertEquals("O. Telford", authors[0].getDisplay_name());
        assertEquals("P. Ramaswell", authors[1].getDisplay_name());

        // With the citation field removed the parser gives up and returns an ErrorBean with the
        // generic server error text.
        source.remove("citation");
        serve(body.toString());
        assertEquals(app.getString(R.string.server_error), ((ErrorBean) searchReply()).getError());

        // A status of error returns the api message from the response as the ErrorBean's text.
        serve("{\"status\":\"error\",\"response\":{\"api\":\"Please enter a search term\"}}");
        assertEquals("Please enter a search term", ((ErrorBean) searchReply()).getError());
    }

    /**
     * Types the keyword on Home and presses the keyboard's search key; returns what Home started.
     */
    private static Intent search(String keyword) {
        // Builds a new Home for every call, so each search starts from a fresh screen.
        return search(Robolectric.buildActivity(SearchActivity.class).setup().get(), keyword);
    }

    private static Intent search(SearchActivity home, String keyword) {
        EditText box = home.findViewById(R.id.search_edit_text);
        box.setText(keyword);
        // Sends the keyboard's search action to the field's editor listener;
        // getNextStartedActivity returns null when that listener starts nothing.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return shadowOf(home).getNextStartedActivity();
    }

    private Object searchReply() throws InterruptedException {
        // The first callback argument is the reply object: an ArticleList on success or an
        // ErrorBean on failure.
        return call(callback -> NetworkRequestes.getInstance().getArticleList(app, "heart", 1, callback))[0];
    }

    /** The style of the font file drawn at that character: the typeface span set last wins. */
    private static int faceAt(Spanned text, int at) {
        CustomTypefaceSpan[] spans = text.getSpans(at, at + 1, CustomTypefaceSpan.class);
        TextPaint paint = new TextPaint();
        // updateDrawState sets the span's typeface on the paint, and getStyle reads BOLD, ITALIC
        // or NORMAL from it; with no span there the index is out of bounds.
        spans[spans.length - 1].updateDrawState(paint);
        return paint.getTypeface().getStyle();
    }

    private static int sizeAt(Spanned text, int at) {
        return text.getSpans(at, at + 1, AbsoluteSizeSpan.class)[0].getSize();
    }

    private static CustomizedClickableSpan<?> linkAt(Spanned text, int at) {
        return text.getSpans(at, at + 1, CustomizedClickableSpan.class)[0];
    }

    private static int rows(ListView list) {
        // The footer counts as an item, so it is subtracted: 22 results plus the footer give
        // getCount 23 and rows 22.
        return list.getCount() - list.getFooterViewsCount();
    }

    private static void scrollToEnd(ListView list) {
        // Selecting the last item scrolls the list to its end, which is what asks for the next
        // page; idling runs the work that scroll posts.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many search requests ("url") or replies ("response") the app logged. */
    private static long searchLogs(String what) {
        // Matches on the message prefix, so "url" counts requests sent and "response" counts
        // replies received by getArticleList.
        return ShadowLog.getLogsForTag(NetworkRequestes.class.getName()).stream()
                .filter(log -> log.msg.startsWith("getArticleList() : " + what)).count();
    }

    private static String textOf(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
