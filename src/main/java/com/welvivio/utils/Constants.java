package com.welvivio.utils;

/**
 * Intent keys and broadcast actions only work if the sender and receiver both read the same
 * constant from here.
 */
public class Constants {

    public static final String FONT_GOTHAM_BOLD = "fonts/Gotham-Bold.ttf";
    public static final String FONT_GOTHAM_MEDIUM = "fonts/Gotham-Medium.ttf";
    public static final String FONT_GOTHAM_MEDIUM_ITALIC = "fonts/Gotham-MediumItalic.ttf";
    public static final String FONT_GOTHAM_BOOK = "fonts/Gotham-Book.ttf";
    public static final String FONT_GOTHAM_BOOK_ITALIC = "fonts/Gotham-BookItalic.ttf";

    // User Article data appearing in article details page
    public static final String INTENT_ARTICLE_DATA = "intent_article_data";

    // Options On next portion of my tracker
    public static final String INTENT_OPTIONS = "intent_options";
    public static final String INTENT_OPTIONS_HEADING = "intent_options_heading";
    public static final String INTENT_SELECTED_OPTION = "intent_selected_option";
    public static final String INTENT_SHOW_CONGRATS = "intent_show_congrats";

    // Html page data
    public static final String INTENT_HTML_PAGE_URL = "intent_html_page_url";
    public static final String INTENT_HTML_PAGE_TITLE = "intent_html_page_title";

    // Login and register button click data
    public static final String INTENT_LOGIN_REGISTER_PAGE = "intent_login_register_page";

    //Search Keyword
    public static final String INTENT_SEARCH_KEYWORD = "intent_search_keyword";

    // Login status information
    public static final String INTENT_LOGGED_IN_STATUS_DATA = "broadcast_login_intent";

    // Login broadcast action
    public static final String BROADCAST_LOGIN_INTENT = "broadcast_login_intent";

    //Copy right website url
    public static final String COPY_RIGHT_URL = "http://www.hospital.example/terms-of-use.asp#Copyright_and_Trademark_Information";

    //Privacy policy website url
    public static final String PRIVACY_POLICY_URL = "http://www.hospital.example/privacy-policy.asp";

}
