/*
 * Static helpers that turn address-bar input into a URL. They decide whether input looks like an
 * address, add a scheme when one is missing, and build search URLs from either the stored template
 * or a fixed prefix per engine. The template lives in default shared preferences under
 * PREFERENCE_SEARCH_URL and uses {searchTerms} as its placeholder; getRawSearchUrl rewrites an
 * older "%s" template to that form once and saves it.
 */
package app.browser.lightweight.securebrowser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import app.browser.lightweight.securebrowser.R;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils {
    /**
     * Keys are lowercase, matching the lowercasing done by getSearchUrl(String) before lookup.
     */
    private static final Map<String, String> searchUrlMap = new HashMap<String, String>() {{
        put("google", "https://www.google.com/search?q=");
        put("baidu", "https://www.baidu.com/s?wd=");
        put("yahoo", "https://search.yahoo.com/search?p=");
        put("duckduckgo", "https://duckduckgo.com/?q=");
        put("yandex", "https://yandex.ru/yandsearch?lr=");
        put("bing", "https://bing.com/search?q=");
    }};

    public static boolean isUrl(@NonNull String userInput) {
        // Any dot counts as an address, so "example.com" and "1.5" are both URLs while "hello" is
        // not.
        return userInput.contains(".") || userInput.equals("about:blank") || userInput.equals("about:start");
    }

    public static String getRawSearchUrl(Context context) {
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString(
                "PREFERENCE_SEARCH_URL", context.getString(R.string.search_url_google));

        // A template already in the {searchTerms} form is returned unchanged and nothing is
        // written.
        if (!url.contains("%s")) {
            return url;
        }

        // Every "%s" is replaced, so ".../search?q=%s" becomes ".../search?q={searchTerms}";
        // neither string holds regex or replacement metacharacters.
        String newUrl = url.replaceAll("%s", "{searchTerms}");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("PREFERENCE_SEARCH_URL", newUrl);
        // commit writes synchronously, so the next read already sees the migrated template.
        editor.commit();
        return newUrl;
    }

    public static String getSearchUrl(Context context, String searchTerms) {
        // A null searchTerms returns the template with {searchTerms} still in it; otherwise the
        // terms are inserted exactly as given, with no URL encoding.
        String rawUrl = getRawSearchUrl(context);
        // Literal replacement so that '$' or '\' in the search terms are kept as typed
        return searchTerms == null ? rawUrl : rawUrl.replace("{searchTerms}", searchTerms);
    }

    public static String checkUrl(String url) {
        if (url != null && url.length() > 0 && !url.startsWith("http://")
                && !url.startsWith("https://") && !url.startsWith("file://") && !url.startsWith("about:blank") && !url.startsWith("about:start")) {
            url = "http://" + url;
        }

        return url;
    }

    public static String getSearchUrl(String engineName) {
        // engineName must be non-null, because toLowerCase is called on it; an unknown engine
        // returns null.
        return searchUrlMap.get(engineName.toLowerCase());
    }
}
