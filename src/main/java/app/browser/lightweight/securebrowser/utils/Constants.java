/*
 * Shared string constants: two about: page addresses and the preference key name for the search
 * URL.
 */
package app.browser.lightweight.securebrowser.utils;

public class Constants {
    public static final String URL_ABOUT_BLANK = "about:blank";
    public static final String URL_ABOUT_START = "about:start";
    public static final String PREFERENCE_SEARCH_URL = "PREFERENCE_SEARCH_URL";
}
