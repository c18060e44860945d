/*
 * Sends the app's search, login, registration, credit-earning, login-status and tracker requests
 * to one server through the application's shared Volley queue. Each string reply is turned into a
 * bean or an ErrorBean and passed to a ResponseCallback. All endpoint URLs derive from one base
 * address that the cme.server.url system property can override. Login and registration store
 * Set-Cookie headers in preferences, and login, registration and the status check update the saved
 * login flag, so these calls share that preference state. Search replies are mapped to an
 * ArticleList by hand with org.json, tracker replies with Gson, and transport failures go through
 * getResponseCode.
 */
package com.welvivio.network;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welvivio.CmeApplication;
import com.welvivio.R;
import com.welvivio.bean.Actions;
import com.welvivio.bean.Actor;
import com.welvivio.bean.ArticleList;
import com.welvivio.bean.Authors;
import com.welvivio.bean.BaseBean;
import com.welvivio.bean.ErrorBean;
import com.welvivio.bean.Feed;
import com.welvivio.bean.Full_text;
import com.welvivio.bean.Journal;
import com.welvivio.bean.Keywords;
import com.welvivio.bean.Results;
import com.welvivio.bean.Shared_with;
import com.welvivio.bean.Subject;
import com.welvivio.bean.Type;
import com.welvivio.bean._source;
import com.welvivio.bean.cme.tracker.CmeTracker;
import com.welvivio.utils.Constants;
import com.welvivio.utils.PreferenceUtils;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds and queues the app's Volley requests and turns the replies into ResponseCallback results.
 * Every request sends a "welviVio/" user agent and is sent with caching turned off. A null callback
 * is allowed; the reply is then still processed for its side effects.
 */
public class NetworkRequestes {

    /**
     * Uses the fully qualified class name as the log tag for every message written here.
     */
    private static final String TAG = NetworkRequestes.class.getName();

    public static final String SERVER_URL = System.getProperty("cme.server.url", "https://cme.service.example/");
    public static final String API_SERVER_URL = SERVER_URL + "api/";
    /**
     * Ends in "?q=" so getArticleList only appends the encoded query and then "&p=" with the page
     * number.
     */
    public static final String SEARCH_URL = API_SERVER_URL + "?q=";
    public static final String LOGIN_URL = API_SERVER_URL + "login";
    public static final String EARN_CME_URL = API_SERVER_URL + "earn_cme";
    public static final String CME_LOGIN_STATUS_URL = API_SERVER_URL + "status";
    public static final String CME_TRACKER_URL = API_SERVER_URL + "tracker/year";
    public static final String REGISTER_URL = API_SERVER_URL + "register";

    public static final String TERMS_OF_SERVICE_URL = "https://service.example/terms-of-service";
    public static final String FORGOT_PASSWORD_URL = "https://cme.service.example/forgot-password";
    /**
     * Ends in "?" so getCertificateUrl can append the id parameters without adding a separator.
     */
    public static final String CERTIFICATE_URL = SERVER_URL + "tracker/certificate?";

    /**
     * App-defined codes carried in ErrorBean, above the 100–599 range of HTTP statuses, so they do
     * not collide with the codes getResponseCode returns or with its -1.
     */
    public static final int STATUS_NOT_LOGGED_IN = 4001;
    public static final int STATUS_EMAIL_CONFIRMATION = 4002;

    /**
     * Lazily created shared instance; the class keeps no per-request fields, so every caller
     * shares only the static URL constants.
     */
    private static NetworkRequestes networkRequestes = null;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static final NetworkRequestes getInstance() {

        if (networkRequestes == null) {
            networkRequestes = new NetworkRequestes();
        }
        return networkRequestes;
    }

    /**
     * @param article  - Is the tag search string.
     * @param pageNext - next page number.
     */
    public void getArticleList(final Context ctx, String article, int pageNext, final ResponseCallback responseCallBack) {

        // Encodes the tag so spaces and '&' cannot break the query string; for example "heart
        // failure" becomes "heart+failure". If encoding throws, the raw string is used as is.
        try {
            article = URLEncoder.encode(article, "UTF-8");
        } catch (Exception ex) {
        }
        // With article "heart failure" and pageNext 2 this gives SEARCH_URL + "heart+failure&p=2".
        String url = NetworkRequestes.SEARCH_URL + article + "&p=" + pageNext;

        Log.d(TAG, "getArticleList() : url = " + url);

        StringRequest stringRequestForSearch = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    // Volley delivers this listener on the main thread by default, so the callback
                    // may update UI directly.
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "getArticleList() : response = " + response);

                        // getSearchResultBean returns null on any parse failure. When the status
                        // is "error" it returns an ArticleList with only the status set, so the
                        // message has to be read from the raw reply below.
                        ArticleList articleList = (ArticleList) getSearchResultBean(response);

                        Log.d(TAG, "getArticleList() : articleList = " + articleList);

                        if (responseCallBack != null) {
                            // Three outcomes follow: a null result becomes the generic server
                            // error, status "error" becomes the server's own message, and anything
                            // else is passed on as a success.
                            if (articleList == null) {
                                responseCallBack.onError(new ErrorBean(ctx.getString(R.string.server_error)));
                            } else if (articleList.getStatus().equals("error")) {
                                try {
                                    // Parses the reply a second time because getSearchResultBean
                                    // keeps nothing but the status for error replies; the message
                                    // is at response.api.
                                    JSONObject jsonObject = new JSONObject(response);

                                    JSONObject jsonObjectResponse = jsonObject.getJSONObject("response");

                                    String msg = jsonObjectResponse.getString("api");

                                    responseCallBack.onError(new ErrorBean(msg));

                                } catch (Exception ex) {
                                    // An error reply without response.api, or one that is not
                                    // valid JSON, falls back to the generic server error text.
                                    ex.printStackTrace();
                                    responseCallBack.onError(new ErrorBean(ctx.getString(R.string.server_error)));
                                }
                            } else {
                                responseCallBack.onSuccess(articleList);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getArticleList() : error = " + error);
                // networkResponse is null when no HTTP reply arrived, for example on a timeout or
                // with no connection; getResponseCode then yields -1.
                if (responseCallBack != null) {
                    responseCallBack.onError(
                            new ErrorBean(error.getMessage(), getResponseCode(error.networkResponse)));
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                // Starts from the superclass headers. Any empty map, including the immutable
                // Collections.emptyMap() that Volley's base Request returns, is replaced with a
                // new HashMap, because put would throw on the immutable one.
                Map<String, String> params = null;
                try {
                    params = super.getHeaders();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A map that is not empty is used as is, so the user agent is added on top of
                // whatever headers the superclass supplied.
                if (params == null || params.equals(Collections.emptyMap())) {
                    params = new HashMap<String, String>();
                }

                // http.agent holds the platform's default agent string. If the property is unset,
                // the concatenation appends the text "null".
                String userAgent = System.getProperty("http.agent");
                params.put("User-agent", "welviVio/" + userAgent);
                return params;
            }
        };
        stringRequestForSearch.setShouldCache(false);
        // Only the search request overrides the retry policy. It allows a 15000 ms timeout and one
        // retry, and with a multiplier of 1 Volley adds the current timeout again before retrying,
        // so the retry may wait 30000 ms.
        stringRequestForSearch.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1f));
        CmeApplication.getInstance().getRequestQueue().add(stringRequestForSearch);
    }

    /**
     * Posts the username and password as form fields. On status "success" it saves the login flag
     * as true and calls onSuccess with null, because no bean is built. Otherwise it reports the
     * server's password error and saves the flag as false.
     */
    public void login(final Context ctx, final String userName, final String password, final ResponseCallback responseCallBack) {

        Log.d(TAG, "login() : userName = " + userName);
        Log.d(TAG, "login() : url = " + NetworkRequestes.LOGIN_URL);

        StringRequest stringRequestForLogin = new StringRequest(Request.Method.POST, NetworkRequestes.LOGIN_URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "login() : response = " + response);

                        // Any shape mismatch lands in the catch and is reported as a parsing
                        // error. This includes a failed reply that has no
                        // response.errors.password, and in that case the saved login flag is left
                        // unchanged, because the throw comes before saveLoginStatus(false).
                        try {
                            JSONObject reader = new JSONObject(response);
                            String status = reader.getString("status");

                            if (status.equals("success")) {
                                PreferenceUtils.saveLoginStatus(true, ctx);

                                if (responseCallBack != null) {
                                    responseCallBack.onSuccess(null);
                                }
                            } else {
                                // The failure text comes only from errors.password. Errors under
                                // other keys are not read, and their absence throws into the
                                // parsing-error path.
                                JSONObject errorResponseObject = reader.getJSONObject("response");
                                String error = errorResponseObject.getJSONObject("errors")
                                        .getString("password");

                                PreferenceUtils.saveLoginStatus(false, ctx);

                                if (responseCallBack != null) {
                                    responseCallBack.onError(new ErrorBean(error));
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            if (responseCallBack != null) {
                                responseCallBack.onError(new ErrorBean(ctx.getString(R.string.parsing_error)));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "login() : error = " + error);
                if (responseCallBack != null) {
                    responseCallBack.onError(
                            new ErrorBean(error.getMessage(), getResponseCode(error.networkResponse)));
                }
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("password", password);

                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String cookie = "";
                for (int i = 0; i < response.allHeaders.size(); i++) {
                    String key = response.allHeaders.get(i).getName();
                    String value = response.allHeaders.get(i).getValue();
                    if (key.equals("Set-Cookie")) {
                        cookie = cookie + value + ";";
                    }
                }

                // Saved even when no Set-Cookie header was present, so such a reply replaces any
                // earlier cookie with an empty string.
                PreferenceUtils.saveCookie(ctx, cookie);

                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                // Unlike the search request, these headers are built fresh and do not include the
                // superclass headers.
                Map<String, String> params = new HashMap<String, String>();
                String userAgent = System.getProperty("http.agent");
                params.put("User-agent", "welviVio/" + userAgent);
                return params;
            }
        };
        stringRequestForLogin.setShouldCache(false);
        CmeApplication.getInstance().getRequestQueue().add(stringRequestForLogin);
    }

    /**
     * Posts formData to the earn endpoint with the URL-encoded search string as q. Success
     * requires status "success" and a response with both "tracker" and "cme_added" keys. A success
     * reply without them is reported as not logged in with STATUS_NOT_LOGGED_IN, and any other
     * status is reported as a server error.
     */
    public void earnCme(final Context ctx, String searchString, final HashMap<String, String> formData,
                        final ResponseCallback responseCallBack) {

        try {
            // If encoding throws, the raw string is used; for example "a b" normally becomes "a+b"
            // before it reaches the URL.
            searchString = URLEncoder.encode(searchString, "UTF-8");
        } catch (Exception ex) {
        }

        String earnCmeUrl = NetworkRequestes.EARN_CME_URL + "?q=" + searchString;

        Log.d(TAG, "earnCme() : url = " + earnCmeUrl);

        StringRequest stringRequestForEarnCme = new StringRequest(Request.Method.POST, earnCmeUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "earnCme() : response = " + response);

                        try {
                            JSONObject reader = new JSONObject(response);
                            String status = reader.getString("status");

                            if (status.equals("success")) {
                                JSONObject jsonObjectResponse = reader.getJSONObject("response");
                                // Both keys must be present; their values are not read, so
                                // onSuccess always receives null.
                                if (jsonObjectResponse.has("tracker") && jsonObjectResponse.has("cme_added")) {
                                    if (responseCallBack != null) {
                                        responseCallBack.onSuccess(null);
                                    }
                                } else {
                                    if (responseCallBack != null) {
                                        responseCallBack.onError(new ErrorBean("Not logged in",
                                                NetworkRequestes.STATUS_NOT_LOGGED_IN));
                                    }
                                }
                            } else {
                                if (responseCallBack != null) {
                                    responseCallBack.onError(new ErrorBean(ctx.getString(R.string.server_error)));
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            if (responseCallBack != null) {
                                responseCallBack.onError(new ErrorBean(ctx.getString(R.string.parsing_error)));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "earnCme() : error = " + error);
                if (responseCallBack != null) {
                    responseCallBack.onError(
                            new ErrorBean(error.getMessage(), getResponseCode(error.networkResponse)));
                }
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                // Returns the caller's map itself, so changes the caller makes before Volley
                // builds the body end up in the request. Volley sends no body for a null or empty
                // map.
                return formData;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // Declares the body as form-encoded, matching how Volley encodes the map from
                // getParams.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                String userAgent = System.getProperty("http.agent");
                params.put("User-agent", "welviVio/" + userAgent);
                return params;
            }

        };
        stringRequestForEarnCme.setShouldCache(false);
        CmeApplication.getInstance().getRequestQueue().add(stringRequestForEarnCme);
    }

    /**
     * Takes no callback. The result reaches the app only through the saved login flag and a
     * broadcast, and it does so only when the reply has status "success" and a boolean
     * response.logged_in. Network errors, other statuses and parse failures are only logged and
     * leave the saved flag untouched.
     */
    public void cmeLoginStatus(final Context ctx) {

        Log.d(TAG, "cmeLoginStatus() : url = " + NetworkRequestes.CME_LOGIN_STATUS_URL);

        StringRequest stringRequestWelvivioLoginStatus = new StringRequest(Request.Method.POST, NetworkRequestes.CME_LOGIN_STATUS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "cmeLoginStatus() : response = " + response);

                        try {
                            JSONObject reader = new JSONObject(response);
                            String status = reader.getString("status");

                            if (status.equals("success")) {
                                JSONObject jsonObjectResponse = reader.getJSONObject("response");
                                // getBoolean throws if logged_in is missing or not a boolean. The
                                // catch then skips both the save and the broadcast.
                                if (jsonObjectResponse.getBoolean("logged_in")) {
                                    PreferenceUtils.saveLoginStatus(true, ctx);
                                } else {
                                    PreferenceUtils.saveLoginStatus(false, ctx);
                                }

                                // The status is saved before the broadcast, so receivers that read
                                // the preference see the new value. The extra's key has the same value
                                // as the action, and it carries the logged_in flag.
                                Intent broadcastIntentForLogin = new Intent(Constants.BROADCAST_LOGIN_INTENT);
                                broadcastIntentForLogin.putExtra(Constants.INTENT_LOGGED_IN_STATUS_DATA,
                                        jsonObjectResponse.getBoolean("logged_in"));
                                ctx.sendBroadcast(broadcastIntentForLogin);
                            } else {
                                Log.w(TAG, "cmeLoginStatus() : Get login status failed");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "earnCme() : error = " + error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String userAgent = System.getProperty("http.agent");
                params.put("User-agent", "welviVio/" + userAgent);
                return params;
            }
        };
        stringRequestWelvivioLoginStatus.setShouldCache(false);
        CmeApplication.getInstance().getRequestQueue().add(stringRequestWelvivioLoginStatus);
    }

    /**
     * Fetches the tracker data with GET. On status "success" the whole reply is mapped into a
     * CmeTracker and passed to onSuccess; any other status is reported as not logged in with
     * STATUS_NOT_LOGGED_IN.
     */
    public void cmeTracker(final Context ctx, final ResponseCallback responseCallBack) {

        Log.d(TAG, "cmeTracker() : url = " + NetworkRequestes.CME_TRACKER_URL);

        StringRequest stringRequestWelviVioTracker = new StringRequest(Request.Method.GET, NetworkRequestes.CME_TRACKER_URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "cmeTracker() : response = " + response);

                        try {
                            // Reads the status with org.json first, so replies that are not
                            // successes never have to match the CmeTracker shape.
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");

                            if (status.equals("success")) {
                                Gson gson = new Gson();
                                // Gson maps the full reply, including the status field, and
                                // ignores JSON fields that CmeTracker does not declare.
                                CmeTracker cmeTracker = gson.fromJson(response, CmeTracker.class);
                                if (responseCallBack != null) {
                                    responseCallBack.onSuccess(cmeTracker);
                                }
                            } else {
                                if (responseCallBack != null) {
                                    responseCallBack.onError(new ErrorBean("Not logged in",
                                            NetworkRequestes.STATUS_NOT_LOGGED_IN));
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            if (responseCallBack != null) {
                                responseCallBack.onError(new ErrorBean(ctx.getString(R.string.parsing_error)));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "earnCme() : error = " + error);
                if (responseCallBack != null) {
                    responseCallBack.onError(
                            new ErrorBean(error.getMessage(), getResponseCode(error.networkResponse)));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                String userAgent = System.getProperty("http.agent");
                params.put("User-agent", "welviVio/" + userAgent);
                return params;
            }
        };
        stringRequestWelviVioTracker.setShouldCache(false);
        CmeApplication.getInstance().getRequestQueue().add(stringRequestWelviVioTracker);
    }

    /**
     * Posts the registration form and produces four outcomes. A logged-in success calls onSuccess
     * with null. A success that is not logged in produces an email-confirmation error with the
     * server's alert text. "already_exists" gives the localized duplicate-email message, and field
     * errors are joined into one message.
     */
    public void register(final Context ctx, final HashMap<String, String> formData, final ResponseCallback responseCallBack) {

        Log.d(TAG, "register() : url = " + NetworkRequestes.REGISTER_URL);

        StringRequest stringRequestForRegister = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "register() : response = " + response);

                        try {
                            JSONObject reader = new JSONObject(response);
                            String status = reader.getString("status");

                            if (status.equals("success")) {
                                JSONObject jsonObjectResponse = reader.getJSONObject("response");

                                // has() is checked first, so a reply without logged_in takes the
                                // confirmation branch instead of throwing.
                                if (jsonObjectResponse.has("logged_in")
                                        && jsonObjectResponse.getBoolean("logged_in")) {

                                    PreferenceUtils.saveLoginStatus(true, ctx);

                                    if (responseCallBack != null) {
                                        responseCallBack.onSuccess(null);
                                    }
                                } else {
                                    // A success reply that is not logged in must carry an alert
                                    // object; without one the code throws into the parsing-error
                                    // path. The title and message stay null when their keys are
                                    // absent.
                                    JSONObject alertObject = jsonObjectResponse.getJSONObject("alert");

                                    String title = null;
                                    String message = null;
                                    if (alertObject.has("title")) {
                                        title = alertObject.getString("title");
                                    }

                                    if (alertObject.has("message")) {
                                        message = alertObject.getString("message");
                                    }

                                    // Clears the cookie that parseNetworkResponse stored for this
                                    // same reply just before this listener ran.
                                    PreferenceUtils.saveCookie(ctx, null);

                                    if (responseCallBack != null) {
                                        responseCallBack.onError(new ErrorBean(title, message,
                                                NetworkRequestes.STATUS_EMAIL_CONFIRMATION));
                                    }
                                }
                            } else {

                                // The flag is saved as false before the response object is read,
                                // so it is cleared even if the rest of the reply then fails to
                                // parse.
                                PreferenceUtils.saveLoginStatus(false, ctx);

                                JSONObject jsonObjectResponse = reader.getJSONObject("response");

                                if (jsonObjectResponse.has("already_exists")
                                        && jsonObjectResponse.getBoolean("already_exists")) {

                                    if (responseCallBack != null) {
                                        responseCallBack.onError(new ErrorBean(ctx.getString(R.string.email_already_exists)));
                                    }
                                } else {
                                    // Messages are appended in a fixed order (email, password,
                                    // password_confirm, first_name, last_name), each followed by
                                    // ".\n"; other keys are ignored. For example {email:"Invalid",
                                    // password:"Too short"} gives "Invalid.\nToo short.\n". If
                                    // errors has none of these keys, the message is "".
                                    String error = "";
                                    if (jsonObjectResponse.has("errors")) {

                                        JSONObject jsonObjectErrors = jsonObjectResponse.getJSONObject("errors");
                                        if (jsonObjectErrors.has("email")) {
                                            // get() returns the raw value, so a non-string value
                                            // such as an array of messages is appended as its JSON
                                            // text.
                                            error += jsonObjectErrors.get("email") + ".\n";
                                        }

                                        if (jsonObjectErrors.has("password")) {
                                            error += jsonObjectErrors.get("password") + ".\n";
                                        }

                                        if (jsonObjectErrors.has("password_confirm")) {
                                            error += jsonObjectErrors.get("password_confirm") + ".\n";
                                        }

                                        if (jsonObjectErrors.has("first_name")) {
                                            error += jsonObjectErrors.get("first_name") + ".\n";
                                        }

                                        if (jsonObjectErrors.has("last_name")) {
                                            error += jsonObjectErrors.get("last_name") + ".\n";
                                        }

                                        if (responseCallBack != null) {
                                            responseCallBack.onError(new ErrorBean(error));
                                        }
                                    } else {
                                        if (responseCallBack != null) {
                                            responseCallBack.onError(new ErrorBean(ctx.getString(R.string.server_error)));
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            if (responseCallBack != null) {
                                responseCallBack.onError(new ErrorBean(ctx.getString(R.string.parsing_error)));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "earnCme() : error = " + error);
                if (responseCallBack != null) {
                    responseCallBack.onError(
                            new ErrorBean(error.getMessage(), getResponseCode(error.networkResponse)));
                }
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                return formData;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String cookie = "";
                for (int i = 0; i < response.allHeaders.size(); i++) {
                    String key = response.allHeaders.get(i).getName();
                    String value = response.allHeaders.get(i).getValue();
                    if (key.equals("Set-Cookie")) {
                        cookie = cookie + value + ";";
                    }
                }

                PreferenceUtils.saveCookie(ctx, cookie);

                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                String userAgent = System.getProperty("http.agent");
                params.put("User-agent", "welviVio/" + userAgent);
                return params;
            }
        };
        stringRequestForRegister.setShouldCache(false);
        CmeApplication.getInstance().getRequestQueue().add(stringRequestForRegister);
    }

    /**
     * Maps the search JSON into an ArticleList by hand. Keys read with getString, getJSONObject or
     * getJSONArray without a has() check are required, and any missing one makes the whole method
     * return null. Keys guarded by has() are optional and leave their setter uncalled when absent.
     */
    private BaseBean getSearchResultBean(String jsonString) {

        ArticleList articleList = new ArticleList();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            articleList.setStatus(jsonObject.getString("status"));

            // Error replies return right away with only the status set; the caller re-reads the
            // message from the raw reply.
            if (articleList.getStatus().equals("error")) {
                return articleList;
            } else {
                JSONObject responseObject = jsonObject.getJSONObject("response");

                com.welvivio.bean.Response response = new com.welvivio.bean.Response();
                // size and count are stored as strings, exactly as getString returns them.
                response.setSize(responseObject.getString("size"));
                response.setCount(responseObject.getString("count"));

                articleList.setResponse(response);

                JSONArray jsonArrayResults = responseObject.getJSONArray("results");
                // For an empty results array setResults is never called, so the Response keeps its
                // initial results value and callers must handle that case.
                if (jsonArrayResults.length() > 0) {
                    Results results[] = new Results[jsonArrayResults.length()];

                    // The array is attached before it is filled, and the loop fills its slots in
                    // place.
                    response.setResults(results);

                    for (int i = 0; i < jsonArrayResults.length(); i++) {
                        JSONObject resultJson = jsonArrayResults.getJSONObject(i);
                        results[i] = new Results();
                        results[i].set_index(resultJson.getString("_index"));
                        results[i].set_type(resultJson.getString("_type"));
                        results[i].set_id(resultJson.getString("_id"));
                        results[i].set_score(resultJson.getString("_score"));
                        JSONObject resultJsonSource = resultJson.getJSONObject("_source");
                        _source source = new _source();
                        source.setId(resultJsonSource.getString("id"));
                        source.setTitle(resultJsonSource.getString("title"));
                        source.setTitle_display(resultJsonSource.getString("title_display"));
                        source.setContent(resultJsonSource.getString("content"));
                        source.setContent_display(resultJsonSource.getString("content_display"));
                        source.setViews(resultJsonSource.getString("views"));
                        source.setLikes(resultJsonSource.getString("likes"));
                        source.setLink(resultJsonSource.getString("link"));
                        source.setCitation(resultJsonSource.getString("citation"));
                        source.setPubinfo(resultJsonSource.getString("pubinfo"));
                        source.setComment_count(resultJsonSource.getString("comment_count"));
                        source.setAttachments(resultJsonSource.getString("attachments"));
                        source.setCreated_at(resultJsonSource.getString("created_at"));
                        source.setPubmed(resultJsonSource.getString("pubmed"));

                        // doi is the only optional field read directly from _source; every other
                        // scalar _source field above is required.
                        if (resultJsonSource.has("doi")) {
                            source.setDoi(resultJsonSource.getString("doi"));
                        }

                        JSONObject resultJsonSourceJournal = resultJsonSource.getJSONObject("journal");

                        Journal journal = new Journal();
                        journal.setId(resultJsonSourceJournal.getString("id"));
                        journal.setModel(resultJsonSourceJournal.getString("model"));
                        journal.setName(resultJsonSourceJournal.getString("name"));
                        journal.setLong_name(resultJsonSourceJournal.getString("long_name"));
                        journal.setPubmed_name(resultJsonSourceJournal.getString("pubmed_name"));
                        source.setJournal(journal);

                        JSONObject journalFeedObject = resultJsonSourceJournal.getJSONObject("feed");

                        Feed feed = new Feed();
                        feed.setActivity_link(journalFeedObject.getString("activity_link"));
                        feed.setDisplay_name(journalFeedObject.getString("display_name"));
                        feed.setProfile_image(journalFeedObject.getString("profile_image"));
                        feed.setCredential_text(journalFeedObject.getString("credential_text"));
                        journal.setFeed(feed);

                        // shared_with must be present but may be empty; when it is empty,
                        // setShared_with is not called.
                        JSONArray jsonArraySharedWith = resultJsonSource.getJSONArray("shared_with");
                        if (jsonArraySharedWith.length() > 0) {
                            Shared_with sharedWith[] = new Shared_with[jsonArraySharedWith.length()];
                            for (int j = 0; j < jsonArraySharedWith.length(); j++) {
                                JSONObject jsonObjectSharedWith = jsonArraySharedWith.getJSONObject(j);
                                sharedWith[j] = new Shared_with();
                                sharedWith[j].setId(jsonObjectSharedWith.getString("id"));
                                sharedWith[j].setModel(jsonObjectSharedWith.getString("model"));
                                sharedWith[j].setName(jsonObjectSharedWith.getString("name"));

                                // long_name is optional for shared entries, while id, model and
                                // name are required.
                                if (jsonObjectSharedWith.has("long_name"))
                                    sharedWith[j].setLong_name(jsonObjectSharedWith.getString("long_name"));
                            }

                            source.setShared_with(sharedWith);
                        }

                        // "authors" comes either as an array or as an object keyed by index
                        Object getObject = resultJsonSource.get("authors");
                        // In the array form the author order follows the array. An empty array
                        // leaves the authors unset.
                        if (getObject instanceof JSONArray) {
                            JSONArray jsonArrayAuthors = resultJsonSource.getJSONArray("authors");
                            if (jsonArrayAuthors.length() > 0) {
                                Authors authors[] = new Authors[jsonArrayAuthors.length()];

                                for (int j = 0; j < jsonArrayAuthors.length(); j++) {
                                    JSONObject jsonObjectAuthors = jsonArrayAuthors.getJSONObject(j);
                                    authors[j] = new Authors();
                                    if (jsonObjectAuthors.has("fore_name")) {
                                        authors[j].setFore_name(jsonObjectAuthors.getString("fore_name"));
                                    }

                                    if (jsonObjectAuthors.has("last_name")) {
                                        authors[j].setLast_name(jsonObjectAuthors.getString("last_name"));
                                    }

                                    if (jsonObjectAuthors.has("display_name")) {
                                        authors[j].setDisplay_name(jsonObjectAuthors.getString("display_name"));
                                    }
                                }

                                source.setAuthors(authors);
                            }
                        } else {
                            // In the object form the order comes from the keys() iterator, not
                            // from a numeric sort of the keys. An empty object still sets a
                            // zero-length array, unlike the empty array case above.
                            JSONObject jsonObjectAuthors = resultJsonSource.getJSONObject("authors");

                            Iterator iter = jsonObjectAuthors.keys();
                            List<Authors> listAuthors = new ArrayList<>();
                            while (iter.hasNext()) {
                                String key = (String) iter.next();
                                JSONObject obj = jsonObjectAuthors.getJSONObject(key);

                                Authors authors = new Authors();
                                // Every author field is optional in both forms, so an Authors
                                // entry may have no names set.
                                if (obj.has("fore_name")) {
                                    authors.setFore_name(obj.getString("fore_name"));
                                }

                                if (obj.has("last_name")) {
                                    authors.setLast_name(obj.getString("last_name"));
                                }

                                if (obj.has("display_name")) {
                                    authors.setDisplay_name(obj.getString("display_name"));
                                }

                                listAuthors.add(authors);

                            }
                            Authors authors[] = new Authors[listAuthors.size()];
                            listAuthors.toArray(authors);
                            source.setAuthors(authors);
                        }

                        // keywords and full_text are optional lists, but each entry inside them
                        // must have all the fields read here.
                        if (resultJsonSource.has("keywords")) {
                            JSONArray jsonArrayKeyWords = resultJsonSource.getJSONArray("keywords");
                            if (jsonArrayKeyWords.length() > 0) {
                                Keywords keywords[] = new Keywords[jsonArrayKeyWords.length()];
                                for (int j = 0; j < jsonArrayKeyWords.length(); j++) {
                                    JSONObject jsonObjectKeyWords = jsonArrayKeyWords.getJSONObject(j);
                                    keywords[j] = new Keywords();
                                    keywords[j].setKeyword(jsonObjectKeyWords.getString("keyword"));
                                }

                                source.setKeywords(keywords);
                            }
                        }

                        if (resultJsonSource.has("full_text")) {
                            JSONArray jsonArrayFullText = resultJsonSource.getJSONArray("full_text");

                            if (jsonArrayFullText.length() > 0) {
                                Full_text full_text[] = new Full_text[jsonArrayFullText.length()];
                                for (int j = 0; j < jsonArrayFullText.length(); j++) {
                                    JSONObject jsonObjectFullText = jsonArrayFullText.getJSONObject(j);

                                    full_text[j] = new Full_text();
                                    full_text[j].setFree_resource(jsonObjectFullText.getString("free_resource"));
                                    full_text[j].setHost(jsonObjectFullText.getString("host"));
                                    full_text[j].setProvider_name(jsonObjectFullText.getString("provider_name"));
                                    full_text[j].setUrl(jsonObjectFullText.getString("url"));
                                }
                                source.setFull_text(full_text);
                            }
                        }

                        // actions is required. Each action must carry actor, type and subject
                        // objects with every field read below, or the whole parse returns null.
                        JSONArray jsonArrayActions = resultJsonSource.getJSONArray("actions");
                        if (jsonArrayActions.length() > 0) {
                            Actions actions[] = new Actions[jsonArrayActions.length()];
                            for (int j = 0; j < jsonArrayActions.length(); j++) {
                                JSONObject jsonObjectActions = jsonArrayActions.getJSONObject(j);
                                actions[j] = new Actions();
                                actions[j].setCreated_at(jsonObjectActions.getString("created_at"));
                                actions[j].setId(jsonObjectActions.getString("id"));
                                actions[j].setStatus(jsonObjectActions.getString("status"));

                                JSONObject jsonObjectActionsActor = jsonObjectActions.getJSONObject("actor");
                                Actor actor = new Actor();
                                actor.setId(jsonObjectActionsActor.getString("id"));
                                actor.setActivity_link(jsonObjectActionsActor.getString("activity_link"));
                                actor.setDisplay_name(jsonObjectActionsActor.getString("display_name"));
                                actor.setType(jsonObjectActionsActor.getString("type"));
                                actions[j].setActor(actor);

                                JSONObject jsonObjectActionsType = jsonObjectActions.getJSONObject("type");
                                Type type = new Type();
                                type.setId(jsonObjectActionsType.getString("id"));
                                type.setModel(jsonObjectActionsType.getString("model"));
                                type.setCategory(jsonObjectActionsType.getString("category"));
                                actions[j].setType(type);

                                JSONObject jsonObjectActionsSubject = jsonObjectActions.getJSONObject("subject");
                                Subject subject = new Subject();
                                subject.setId(jsonObjectActionsSubject.getString("id"));
                                subject.setType(jsonObjectActionsSubject.getString("type"));
                                actions[j].setSubject(subject);
                            }
                            source.setActions(actions);
                        }
                        // Attaches the source only after all of its nested parts parsed without
                        // error.
                        results[i].set_source(source);
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception discards the partly built list, so the caller sees null and reports a
            // server error.
            ex.printStackTrace();
            articleList = null;
        }
        return articleList;
    }

    /**
     * Returns null for a null or empty list. One id uses the plain array form, for example
     * "id[]=7". Several ids are indexed and each is followed by "&": ids "a", "b", "c" give
     * "id[0]=a&id[1]=b&id[2]=c&". The ids are appended without URL encoding.
     */
    public String getCertificateUrl(Context ctx, ArrayList<String> mSelectedArticlesTrackerIds) {
        String certificateUrl = null;
        if (mSelectedArticlesTrackerIds != null && mSelectedArticlesTrackerIds.size() > 0) {
            certificateUrl = NetworkRequestes.CERTIFICATE_URL;

            if (mSelectedArticlesTrackerIds.size() == 1) {
                certificateUrl += "id[]=" + mSelectedArticlesTrackerIds.get(0);
            } else {
                for (int index = 0; index < mSelectedArticlesTrackerIds.size(); index++) {
                    certificateUrl += "id[" + index + "]=" + mSelectedArticlesTrackerIds.get(index) + "&";
                }
            }
        }

        return certificateUrl;
    }

    /**
     * Returns the HTTP status of the failed reply, or -1 when Volley got no reply at all. The body
     * is decoded with the platform default charset only to log it.
     */
    private int getResponseCode(NetworkResponse response) {
        int responseCode = -1;
        if (response != null) {
            responseCode = response.statusCode;

            if (response.data != null) {
                String data = new String(response.data);
                Log.d(TAG, "getResponseCode() : Data = " + data);
            }
        }

        return responseCode;
    }
}
