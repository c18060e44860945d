/*
 * Reads and writes the session cookie and the logged-in flag in the app's default
 * SharedPreferences. The save methods write with commit, which is synchronous.
 */
package com.welvivio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    private static final String PREF_COOKIE = "pref_cookie";
    private static final String PREF_LOGIN = "pref_login";
    private static final String PREF_IS_ACTIVATED_ACCOUNT = "pref_is_unactivated_account";

    public static void saveCookie(Context ctx, String cookie) {
        SharedPreferences mPrefs = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(PREF_COOKIE, cookie);
        // commit writes synchronously and returns whether the write succeeded; that result is
        // ignored here.
        editor.commit();
    }

    public static String getCookie(Context ctx) {
        // Returns null until saveCookie has stored a value.
        String cookie = PreferenceManager.getDefaultSharedPreferences(ctx).getString(PREF_COOKIE, null);
        return cookie;

    }

    public static boolean isLogin(Context ctx) {
        // Returns false until saveLoginStatus has stored a value.
        boolean isLogin = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(PREF_LOGIN, false);
        return isLogin;
    }

    public static void saveLoginStatus(boolean status, Context ctx) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(PREF_LOGIN, status);
        editor.commit();

    }

}
