/*
 * Stand-in for the app's CME server (NetworkRequestes.SERVER_URL): a small working replacement
 * for the app's tests and for the start command. It answers the same paths with the same JSON
 * shapes, keeps accounts, sessions and CMEs in memory, and serves the articles from the class
 * path resource /stubs/articles.json. Nothing here takes real payments: pay() is the billing
 * stand-in and the only way a CME becomes paid.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The stand-in server. Start it with {@link #start()}, point the app at {@link #baseUrl()},
 * and mark CMEs paid with {@link #pay(String)}.
 *
 * <p>The HTTP side is a NanoHTTPD subclass held inside. CmeServer cannot extend NanoHTTPD
 * itself, because a static start() may not hide NanoHTTPD's instance start().
 */
public final class CmeServer {

    /** Name of the session cookie. */
    private static final String COOKIE = "sid";
    /**
     * Content types carry an explicit charset that matches the UTF-8 bytes that json() and html()
     * write.
     */
    private static final String JSON = "application/json; charset=UTF-8";
    private static final String HTML = "text/html; charset=UTF-8";
    /**
     * Results per search page: page p covers the ranked hits from (p - 1) * 10 to (p - 1) * 10 +
     * 9.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * The HTTP side is created with the server but binds only when start() runs, and it calls
     * handle() from its request threads.
     */
    private final Http http;
    /**
     * The articles are loaded once at start and never changed; search() deep-copies each hit
     * before rewriting image links, so this copy keeps the relative paths.
     */
    private final JsonArray articles;
    /** Accounts by lower-case e-mail. */
    private final Map<String, User> users = new HashMap<>();
    /** Session id to lower-case e-mail. */
    private final Map<String, String> sessions = new HashMap<>();
    /** CMEs by id, in the order they were earned. */
    private final Map<String, Cme> cmes = new LinkedHashMap<>();
    /**
     * Supplies the 16 random bytes behind each session id.
     */
    private final SecureRandom random = new SecureRandom();
    /**
     * A counter shared by all users, so the first CME earned on a fresh server gets "1001" and the
     * next "1002".
     */
    private int nextCmeId = 1001;

    /**
     * The constructor is private, so start() is the only way to get a server, and it always starts
     * the HTTP side before returning it.
     */
    private CmeServer(JsonArray articles) {
        this.articles = articles;
        this.http = new Http();
    }

    /**
     * Loads the articles, binds 127.0.0.1 on a free port and starts serving on daemon threads.
     */
    public static CmeServer start() throws IOException {
        // The articles are read first, so a missing or malformed resource fails here before any
        // port is bound.
        CmeServer server = new CmeServer(loadArticles());
        // SOCKET_READ_TIMEOUT is NanoHTTPD's default read timeout, applied to each connection.
        server.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return server;
    }

    /** The server's root, "http://127.0.0.1:&lt;port&gt;/". */
    public String baseUrl() {
        // getListeningPort gives the port that the operating system chose for the port 0 bind;
        // start() has always run by the time a caller holds a server.
        return "http://127.0.0.1:" + http.getListeningPort() + "/";
    }

    /**
     * The billing stand-in: marks a CME paid, so it counts as complete and its certificate can
     * be downloaded. Throws IllegalArgumentException for an unknown id.
     */
    public synchronized void pay(String cmeId) {
        // pay() is synchronized with handle(), so a payment never interleaves with a request, and
        // the next tracker or certificate request sees the CME as paid.
        Cme cme = cmes.get(cmeId);
        if (cme == null) {
            throw new IllegalArgumentException("No CME with id " + cmeId);
        }
        cme.paid = true;
    }

    private static JsonArray loadArticles() throws IOException {
        // The resource is looked up from the class path root; a null stream means it is absent,
        // and the IOException makes start() fail.
        InputStream in = CmeServer.class.getResourceAsStream("/stubs/articles.json");
        if (in == null) {
            throw new IOException("Class path resource /stubs/articles.json not found");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            // Gson throws if the top-level value is not an array, and try-with-resources closes
            // the reader either way.
            return JsonParser.parseReader(reader).getAsJsonArray();
        }
    }

    /** Routes one request. The body has already been parsed into the parameters. */
    private synchronized NanoHTTPD.Response handle(NanoHTTPD.Method method, String uri,
            Map<String, List<String>> params, String cookieHeader) {
        // handle() is synchronized, so requests from NanoHTTPD's threads run one at a time and the
        // maps and the counter need no other locking. The session is resolved once, before
        // routing, so every route sees the same user or null.
        String user = userFor(cookieHeader);
        boolean get = method == NanoHTTPD.Method.GET;
        boolean post = method == NanoHTTPD.Method.POST;

        // Search answers both "/api/" and "/api"; the match is on the exact path, because
        // NanoHTTPD has already split the query string into params.
        if (get && (uri.equals("/api/") || uri.equals("/api"))) {
            return search(params);
        } else if (post && uri.equals("/api/register")) {
            return register(params);
        } else if (post && uri.equals("/api/login")) {
            return login(params);
        } else if (post && uri.equals("/api/status")) {
            JsonObject response = new JsonObject();
            // Only the cookie decides this: a live session id gives true, and an absent or unknown
            // one gives false, with the reply always a success.
            response.addProperty("logged_in", user != null);
            return json(reply("success", response));
        } else if (post && uri.equals("/api/earn_cme")) {
            return earnCme(user, params);
        } else if (get && uri.equals("/api/tracker/year")) {
            return tracker(user);
        } else if (get && uri.equals("/tracker/certificate")) {
            return certificate(user, params);
        } else if (get && uri.equals("/img/journal.png")) {
            return image();
        }
        // Any other path, or a known path with the wrong method such as GET /api/login, gets a
        // 404.
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND,
                "text/plain; charset=UTF-8", "Not found");
    }

    // ---- search ----

    private NanoHTTPD.Response search(Map<String, List<String>> params) {
        // first() gives "" for a missing q, so a missing term and a blank one both take the error
        // branch.
        String q = first(params, "q").trim();
        if (q.isEmpty()) {
            JsonObject response = new JsonObject();
            response.addProperty("api", "Please enter a search term");
            return json(reply("error", response));
        }
        // The term is lower-cased once here, and score() lower-cases each field the same way, so
        // "Heart" finds "heart".
        String needle = q.toLowerCase(Locale.ROOT);
        long page = 1;
        try {
            // Pages below 1 are raised to 1, so p=0 and p=-3 both give the first page.
            page = Math.max(1, Long.parseLong(first(params, "p").trim()));
        } catch (NumberFormatException e) {
            // A missing or malformed page means the first page.
        }

        // hits and scores are parallel lists, kept in descending score order.
        List<JsonObject> hits = new ArrayList<>();
        List<Integer> scores = new ArrayList<>();
        for (JsonElement element : articles) {
            JsonObject article = element.getAsJsonObject();
            int score = score(article, needle);
            if (score > 0) {
                // Stable insertion keeps file order among equal scores.
                int at = 0;
                // The loop walks past every score that is greater than or equal to the new one, so
                // with scores [3, 1] a new 3 goes in at index 1, giving [3, 3, 1].
                while (at < scores.size() && scores.get(at) >= score) {
                    at++;
                }
                hits.add(at, article);
                scores.add(at, score);
            }
        }

        JsonArray results = new JsonArray();
        // For page 2, from is 10 and the loop copies hits 10 through 19, or fewer at the end; a
        // page past the last hit gives an empty results array.
        long from = (page - 1) * PAGE_SIZE;
        for (long i = from; i < hits.size() && i < from + PAGE_SIZE; i++) {
            // The deep copy keeps the link rewrite below from altering the stored article.
            JsonObject source = hits.get((int) i).deepCopy();
            JsonObject feed = source.getAsJsonObject("journal").getAsJsonObject("feed");
            String image = feed.get("profile_image").getAsString();
            // A relative image path is made absolute against this server, so "img/journal.png"
            // becomes baseUrl() followed by that path, which the /img/journal.png route serves.
            if (!image.startsWith("http://") && !image.startsWith("https://")) {
                feed.addProperty("profile_image", baseUrl() + image);
            }
            JsonObject result = new JsonObject();
            result.addProperty("_index", "articles");
            result.addProperty("_type", "article");
            result.addProperty("_id", source.get("id").getAsString());
            // The integer score becomes a one-decimal string, so 5 gives "5.0"; Locale.ROOT keeps
            // the decimal mark a dot in every locale.
            result.addProperty("_score", String.format(Locale.ROOT, "%.1f", (double) scores.get((int) i)));
            result.add("_source", source);
            results.add(result);
        }

        // size and count are strings: the app reads them with getString.
        JsonObject response = new JsonObject();
        response.addProperty("size", String.valueOf(results.size()));
        // count is the number of all hits, while size counts only this page, so 23 hits on page 3
        // give size "3" and count "23".
        response.addProperty("count", String.valueOf(hits.size()));
        response.add("results", results);
        return json(reply("success", response));
    }

    /** 3 for a title match, 2 for a keyword match, 1 for a content match, summed; 0 if none. */
    private static int score(JsonObject article, String needle) {
        // Each of the three sources adds at most once, so the highest score is 6, and a match only
        // in the content scores 1.
        int score = 0;
        if (article.get("title").getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
            score += 3;
        }
        // keywords is optional; each element must be an object with a keyword string, and the
        // first matching keyword adds 2 and ends the loop.
        if (article.has("keywords")) {
            for (JsonElement keyword : article.getAsJsonArray("keywords")) {
                String word = keyword.getAsJsonObject().get("keyword").getAsString();
                if (word.toLowerCase(Locale.ROOT).contains(needle)) {
                    score += 2;
                    break;
                }
            }
        }
        // Tags are left out so that a term like "p" does not match every article.
        String text = article.get("content").getAsString().replaceAll("<[^>]*>", " ");
        // Tags become spaces rather than nothing, so the words on either side of a tag, as in
        // "a<br>b", do not join into "ab".
        if (text.toLowerCase(Locale.ROOT).contains(needle)) {
            score += 1;
        }
        return score;
    }

    // ---- accounts and sessions ----

    private NanoHTTPD.Response register(Map<String, List<String>> params) {
        // Names, credentials and e-mail are trimmed, while the password and its confirmation are
        // compared exactly as sent.
        String firstName = first(params, "first_name").trim();
        String lastName = first(params, "last_name").trim();
        String credentials = first(params, "credentials").trim();
        String email = first(params, "email").trim();
        String password = first(params, "password");
        String confirm = first(params, "password_confirm");
        String key = email.toLowerCase(Locale.ROOT);

        JsonObject response = new JsonObject();
        // A taken address is reported on its own, before any field check, with already_exists and
        // no errors object; an empty e-mail skips this check and gets a field error instead.
        if (!email.isEmpty() && users.containsKey(key)) {
            response.addProperty("already_exists", true);
            return json(reply("error", response));
        }
        // The app adds ".\n" after each message, so none ends with a full stop.
        JsonObject errors = new JsonObject();
        // Every field check runs, so one reply can carry several errors, each keyed by the form
        // field it belongs to.
        if (email.isEmpty()) {
            errors.addProperty("email", "Please enter your e-mail address");
        } else if (!email.contains("@")) {
            errors.addProperty("email", "Please enter a valid e-mail address");
        }
        // length() counts the chars of the untrimmed password, so "abc12" fails and "abc123"
        // passes.
        if (password.length() < 6) {
            errors.addProperty("password", "Password must be at least 6 characters");
        }
        if (!password.equals(confirm)) {
            errors.addProperty("password_confirm", "Passwords do not match");
        }
        if (firstName.isEmpty()) {
            errors.addProperty("first_name", "Please enter your first name");
        }
        if (lastName.isEmpty()) {
            errors.addProperty("last_name", "Please enter your last name");
        }
        if (errors.size() > 0) {
            response.add("errors", errors);
            return json(reply("error", response));
        }

        // A successful registration also logs the user in: the account is stored, and a new
        // session cookie is set on the same reply.
        users.put(key, new User(firstName, lastName, credentials, email, password));
        response.addProperty("logged_in", true);
        NanoHTTPD.Response reply = json(reply("success", response));
        // The cookie carries only its name, its value and Path=/, so the client sends it back for
        // every path of this server.
        reply.addHeader("Set-Cookie", COOKIE + "=" + newSession(key) + "; Path=/");
        return reply;
    }

    private NanoHTTPD.Response login(Map<String, List<String>> params) {
        // The e-mail arrives in the username field and is trimmed and lower-cased like the key
        // that register() stores.
        String key = first(params, "username").trim().toLowerCase(Locale.ROOT);
        String password = first(params, "password");
        User user = users.get(key);
        // An unknown address and a wrong password get the same error, filed under the password
        // field.
        if (user == null || !user.password.equals(password)) {
            JsonObject errors = new JsonObject();
            errors.addProperty("password", "Wrong e-mail or password");
            JsonObject response = new JsonObject();
            response.add("errors", errors);
            return json(reply("error", response));
        }
        // Unlike the other routes, a successful login replies with the status alone and no
        // response object.
        JsonObject body = new JsonObject();
        body.addProperty("status", "success");
        NanoHTTPD.Response reply = json(body);
        reply.addHeader("Set-Cookie", COOKIE + "=" + newSession(key) + "; Path=/");
        return reply;
    }

    private String newSession(String key) {
        // The 16 random bytes become 32 lower-case hex digits; the mask b & 0xff turns a negative
        // byte such as -1 into 255, which prints as "ff".
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sid = new StringBuilder();
        for (byte b : bytes) {
            sid.append(String.format("%02x", b & 0xff));
        }
        // Each login adds a session and keeps the older ones, so one user may hold several live
        // session ids at once.
        sessions.put(sid.toString(), key);
        return sid.toString();
    }

    /**
     * The user (lower-case e-mail) of the live session named in the Cookie header, or null. The
     * app may send its stored value verbatim, such as "sid=abc; Path=/;".
     */
    private String userFor(String cookieHeader) {
        if (cookieHeader == null) {
            return null;
        }
        // Splitting on both ; and , accepts the stored Set-Cookie form: "sid=abc; Path=/;" gives
        // "sid=abc", " Path=/" and "", and only the first of these is named sid.
        for (String pair : cookieHeader.split("[;,]")) {
            int eq = pair.indexOf('=');
            if (eq < 0 || !pair.substring(0, eq).trim().equals(COOKIE)) {
                continue;
            }
            String value = pair.substring(eq + 1).trim();
            // A value wrapped in double quotes loses them; the length check keeps a lone quote
            // character from counting as both the opening and the closing quote.
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            String key = sessions.get(value);
            // An unknown sid does not end the search, so a stale pair followed by a live one still
            // finds the user.
            if (key != null) {
                return key;
            }
        }
        return null;
    }

    // ---- CMEs ----

    private NanoHTTPD.Response earnCme(String user, Map<String, List<String>> params) {
        JsonObject response = new JsonObject();
        // A success without tracker and cme_added is how the app learns it is not logged in.
        if (user == null) {
            return json(reply("success", response));
        }
        // Only the first article, contents[0], is read; an absent or unknown id gets the error
        // below.
        JsonObject article = findArticle(first(params, "contents[0]").trim());
        if (article == null) {
            JsonObject errors = new JsonObject();
            errors.addProperty("contents", "Unknown article");
            response.add("errors", errors);
            return json(reply("error", response));
        }

        Cme cme = new Cme();
        cme.id = String.valueOf(nextCmeId++);
        cme.owner = user;
        cme.articleId = article.get("id").getAsString();
        cme.titleDisplay = article.get("title_display").getAsString();
        // The creation date is stored as text, as the abbreviated month, the day and the year;
        // Locale.US fixes the English month names, and tracker() sends this text as it is.
        cme.createdAt = new SimpleDateFormat("MMM d, yyyy", Locale.US).format(new Date());
        // Every parameter whose name starts with meta[ keeps its first value under its full name.
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            if (entry.getKey().startsWith("meta[") && !entry.getValue().isEmpty()) {
                cme.answers.put(entry.getKey(), entry.getValue().get(0));
            }
        }
        // The LinkedHashMap keeps the CMEs in earning order, and that order sets the order of the
        // tracker() lists.
        cmes.put(cme.id, cme);

        // The app reads the new id from tracker.id; cme_added marks a logged-in success, as
        // opposed to the bare success returned above.
        JsonObject tracker = new JsonObject();
        tracker.addProperty("id", cme.id);
        response.add("tracker", tracker);
        response.addProperty("cme_added", true);
        return json(reply("success", response));
    }

    private JsonObject findArticle(String id) {
        for (JsonElement element : articles) {
            JsonObject article = element.getAsJsonObject();
            if (article.get("id").getAsString().equals(id)) {
                return article;
            }
        }
        return null;
    }

    private NanoHTTPD.Response tracker(String user) {
        JsonObject response = new JsonObject();
        // Without a session the tracker is an error, unlike earn_cme, which answers with a
        // success.
        if (user == null) {
            JsonObject errors = new JsonObject();
            errors.addProperty("login", "Not logged in");
            response.add("errors", errors);
            return json(reply("error", response));
        }
        JsonArray complete = new JsonArray();
        JsonArray incomplete = new JsonArray();
        // Only the caller's CMEs are listed, in earning order; each goes into complete if it is
        // paid and into incomplete otherwise.
        for (Cme cme : cmes.values()) {
            if (!cme.owner.equals(user)) {
                continue;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("id", cme.id);
            entry.addProperty("created_at", cme.createdAt);
            entry.addProperty("title_display", cme.titleDisplay);
            (cme.paid ? complete : incomplete).add(entry);
        }
        JsonObject credits = new JsonObject();
        // The credit counts are the list sizes, so a user with two paid CMEs and one unpaid CME
        // gets complete 2 and incomplete 1.
        credits.addProperty("complete", complete.size());
        credits.addProperty("incomplete", incomplete.size());
        JsonObject lists = new JsonObject();
        lists.add("complete", complete);
        lists.add("incomplete", incomplete);
        response.add("credits", credits);
        response.add("cmes", lists);
        return json(reply("success", response));
    }

    // ---- certificate ----

    private NanoHTTPD.Response certificate(String user, Map<String, List<String>> params) {
        // certificateIds() has already trimmed, deduplicated and ordered the ids.
        List<String> ids = certificateIds(params);
        List<Cme> listed = new ArrayList<>();
        // allPaid starts false when there is no session or no id, so such a request always gets
        // the payment page.
        boolean allPaid = user != null && !ids.isEmpty();
        for (String id : ids) {
            Cme cme = cmes.get(id);
            // A CME counts only if it exists and belongs to the caller, so another user's CME is
            // never listed.
            boolean own = cme != null && user != null && cme.owner.equals(user);
            if (own) {
                listed.add(cme);
            }
            // One missing, foreign or unpaid id turns allPaid false for good; && stops before
            // cme.paid when own is false, so a null cme is never read.
            allPaid &= own && cme.paid;
        }
        if (allPaid) {
            // The account exists, because register() and login() create a session only for a
            // stored key.
            User account = users.get(user);
            byte[] pdf = certificatePdf(account.firstName + " " + account.lastName, listed);
            // Set exactly, with no charset: the app compares it with "application/pdf".
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/pdf",
                    new ByteArrayInputStream(pdf), pdf.length);
        }
        // Every other case gets the HTML page with status 200, not an error code.
        return html(paymentPage(user, ids));
    }

    /** Ids from "id[]=X" or "id[0]=X&id[1]=Y", numbered ones in index order, without repeats. */
    private static List<String> certificateIds(Map<String, List<String>> params) {
        // The numbered ids are collected by index in a TreeMap, so id[1]=B&id[0]=A gives A then B,
        // whatever order the parameters arrived in.
        TreeMap<Integer, List<String>> numbered = new TreeMap<>();
        Set<String> ids = new LinkedHashSet<>();
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            String name = entry.getKey();
            // At most nine digits are allowed, so parseInt cannot overflow: 999999999 fits in an
            // int.
            if (name.matches("id\\[\\d{1,9}\\]")) {
                // substring(3, length - 1) strips "id[" and "]", so "id[12]" gives 12.
                numbered.put(Integer.parseInt(name.substring(3, name.length() - 1)), entry.getValue());
            }
        }
        for (List<String> values : numbered.values()) {
            addIds(ids, values);
        }
        // The id[] values come after the numbered ids, then the plain id values; the LinkedHashSet
        // drops repeats but keeps each id where it first appeared, so id[0]=A&id[]=A&id[]=B gives
        // [A, B].
        addIds(ids, params.get("id[]"));
        addIds(ids, params.get("id"));
        return new ArrayList<>(ids);
    }

    private static void addIds(Set<String> ids, List<String> values) {
        if (values != null) {
            for (String value : values) {
                // Blank values are dropped and the rest are trimmed, so " 1001 " and "1001" are
                // the same id.
                if (value != null && !value.trim().isEmpty()) {
                    ids.add(value.trim());
                }
            }
        }
    }

    /** The page shown instead of a certificate. It offers no way to pay. */
    private String paymentPage(String user, List<String> ids) {
        StringBuilder page = new StringBuilder();
        page.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>CME payment</title></head><body>\n");
        page.append("<h1>Payment needed</h1>\n");
        if (user == null) {
            page.append("<p>Please log in first.</p>\n");
        }
        if (ids.isEmpty()) {
            page.append("<p>No CMEs were selected.</p>\n");
        } else {
            page.append("<p>Payment is needed for these CMEs before a certificate can be issued:</p>\n<ul>\n");
            for (String id : ids) {
                Cme cme = cmes.get(id);
                // The ids come from the request, so they are escaped before they go into the HTML,
                // and the titles are escaped too.
                page.append("<li>CME ").append(escapeHtml(id));
                // A title is shown only for the caller's own CME; an unknown or foreign id shows
                // just the id, and with no session owner.equals(null) is false.
                if (cme != null && cme.owner.equals(user)) {
                    page.append(": ").append(escapeHtml(cme.titleDisplay));
                }
                page.append("</li>\n");
            }
            page.append("</ul>\n");
        }
        page.append("</body></html>\n");
        return page.toString();
    }

    /** A one-page PDF in Helvetica, with a correct cross-reference table. */
    private static byte[] certificatePdf(String name, List<Cme> listed) {
        StringBuilder text = new StringBuilder();
        // The text starts 72 points from the left edge and 700 from the bottom; each Td moves
        // relative to the line before it, and 16 TL sets the step that T* uses.
        text.append("BT\n/F1 24 Tf\n72 700 Td\n(Certificate of CME credit) Tj\n");
        text.append("/F1 16 Tf\n0 -48 Td\n(").append(pdfText(name)).append(") Tj\n");
        text.append("/F1 12 Tf\n16 TL\n0 -36 Td\n(has earned AMA PRA credit for:) Tj\n");
        int lines = 0;
        titles:
        for (Cme cme : listed) {
            for (String line : wrap(cme.titleDisplay, 80)) {
                if (lines++ == 34) {
                    // The page is full.
                    text.append("T* (...) Tj\n");
                    break titles;
                }
                text.append("T* (").append(pdfText(line)).append(") Tj\n");
            }
        }
        text.append("ET\n");
        // ISO-8859-1 gives one byte per char, so the /Length below is the byte count; pdfText has
        // already replaced every character outside that range.
        byte[] stream = text.toString().getBytes(StandardCharsets.ISO_8859_1);

        // The objects are numbered 1 to 5 in this order: catalog, page tree, page, font, and a
        // null slot for the content stream, which is written from the bytes above. The "n 0 R"
        // references depend on this order.
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] "
                    + "/Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
            null,
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long[] offsets = new long[objects.length];
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            // Records the byte offset where object i + 1 begins, for the cross-reference table.
            offsets[i] = out.size();
            write(out, (i + 1) + " 0 obj\n");
            if (objects[i] != null) {
                write(out, objects[i] + "\n");
            } else {
                write(out, "<< /Length " + stream.length + " >>\nstream\n");
                out.write(stream, 0, stream.length);
                write(out, "endstream\n");
            }
            write(out, "endobj\n");
        }
        long xref = out.size();
        // The table's one subsection covers objects 0 to 5: a free entry for object 0, then one
        // line per object. Each line is exactly 20 bytes, since "%010d 00000 n \n" has that
        // length, as the table format requires.
        write(out, "xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (long offset : offsets) {
            write(out, String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        // startxref gives the byte offset of the xref keyword, which was taken before the table
        // was written.
        write(out, "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n"
                + xref + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        // Latin-1 makes every written char one byte, so out.size() gives the offsets exactly.
        byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }

    /** A PDF string body: Latin-1 kept, other characters as "?", and \ ( ) escaped. */
    private static String pdfText(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            // A backslash or a parenthesis would end or alter a literal string, so each one gets a
            // backslash: "(A)" becomes "\(A\)".
            if (c == '\\' || c == '(' || c == ')') {
                out.append('\\').append(c);
            } else if ((c >= 0x20 && c < 0x7f) || (c >= 0xa0 && c <= 0xff)) {
                out.append(c);
            } else {
                out.append('?');
            }
        }
        return out.toString();
    }

    private static List<String> wrap(String s, int width) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // The fill is greedy: a word joins the current line if it still fits within width together
        // with its space, and otherwise it starts a new line; a word longer than width stays whole
        // on a line of its own.
        for (String word : s.trim().split("\\s+")) {
            if (line.length() > 0 && line.length() + 1 + word.length() > width) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
        }
        // The last line is always added, so every title gives at least one line.
        lines.add(line.toString());
        return lines;
    }

    private static String escapeHtml(String s) {
        // & is replaced first, so the entities that the later replacements add are not escaped
        // again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- replies ----

    private static JsonObject reply(String status, JsonObject response) {
        // The envelope shared by the JSON routes: {"status": ..., "response": {...}}.
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.add("response", response);
        return body;
    }

    private static NanoHTTPD.Response json(JsonObject body) {
        // The length is the UTF-8 byte count rather than the char count, so a non-ASCII title
        // still gets a correct Content-Length.
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, JSON,
                new ByteArrayInputStream(bytes), bytes.length);
    }

    private static NanoHTTPD.Response html(String page) {
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, HTML,
                new ByteArrayInputStream(bytes), bytes.length);
    }

    private static NanoHTTPD.Response image() {
        // The image is read from the class path on each request, and a missing resource gives a
        // 404 rather than an error.
        InputStream in = CmeServer.class.getResourceAsStream("/stubs/journal.png");
        if (in == null) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND,
                    "text/plain; charset=UTF-8", "Not found");
        }
        try (InputStream png = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The whole image is read into memory, so the response can carry a fixed length.
            for (int n; (n = png.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            byte[] bytes = out.toByteArray();
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "image/png",
                    new ByteArrayInputStream(bytes), bytes.length);
        } catch (IOException e) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR,
                    "text/plain; charset=UTF-8", "Could not read the image");
        }
    }

    /** The first value of a parameter, or "" when it is absent. */
    private static String first(Map<String, List<String>> params, String name) {
        // Returns "" rather than null for an absent list, an empty list or a null first value, so
        // callers can call trim() without checks; later values of a repeated parameter are
        // ignored.
        List<String> values = params.get(name);
        if (values == null || values.isEmpty() || values.get(0) == null) {
            return "";
        }
        return values.get(0);
    }

    /** The NanoHTTPD side: parses the body, then hands the request to the enclosing server. */
    private final class Http extends NanoHTTPD {

        Http() {
            // Port 0 lets the operating system pick a free port, and baseUrl() reads the port it
            // chose.
            super("127.0.0.1", 0);
        }

        @Override
        public Response serve(IHTTPSession session) {
            // For a POST, parseBody must run before getParameters, or the form fields in the body
            // would be missing from params; the map that parseBody fills is not kept.
            if (session.getMethod() == Method.POST) {
                try {
                    session.parseBody(new HashMap<String, String>());
                } catch (IOException | ResponseException e) {
                    return newFixedLengthResponse(Response.Status.BAD_REQUEST,
                            "text/plain; charset=UTF-8", "Could not read the request body");
                }
            }
            // NanoHTTPD keeps header names in lower case, so "cookie" finds the Cookie header
            // whatever case the client used.
            return handle(session.getMethod(), session.getUri(), session.getParameters(),
                    session.getHeaders().get("cookie"));
        }

        /** Replies are never gzipped, so plain clients read them as they are. */
        @Override
        protected boolean useGzipWhenAccepted(Response r) {
            return false;
        }
    }

    /**
     * An account as registered; its key in users is the lower-cased e-mail, while email holds the
     * address as typed.
     */
    private static final class User {
        final String firstName;
        final String lastName;
        final String credentials;
        final String email;
        final String password;

        User(String firstName, String lastName, String credentials, String email, String password) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.credentials = credentials;
            this.email = email;
            this.password = password;
        }
    }

    /**
     * One earned CME; owner is the lower-cased e-mail of its account, and paid turns true only
     * through pay().
     */
    private static final class Cme {
        String id;
        String owner;
        String articleId;
        String titleDisplay;
        String createdAt;
        boolean paid;
        final Map<String, String> answers = new LinkedHashMap<>();
    }
}
