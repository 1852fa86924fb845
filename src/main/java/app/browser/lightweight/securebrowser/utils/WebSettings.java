/*
 * Applies the browser's WebView settings on top of AgentWeb's defaults. Three values are read from
 * a private SharedPreferences file each time toSetting() runs: user agent, no-picture mode and
 * incognito mode. The base class is configured first, then fixed zoom, layout and font choices are
 * applied before the preference-driven ones.
 */
package app.browser.lightweight.securebrowser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import app.browser.lightweight.securebrowser.R;

import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.IAgentWebSettings;

public class WebSettings extends AbsAgentWebSettings {

    private SharedPreferences sp;
    private Context mCtx;

    public WebSettings(Context context) {
        mCtx = context;
        // The file name comes from string resources, so it matches other readers of the same
        // preferences.
        sp = context.getSharedPreferences(context.getString(R.string.pref_file_name), Context.MODE_PRIVATE);
    }

    @Override
    public void bindAgentWebSupport(AgentWeb agentWeb) {

    }

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        // Called first so every setting below overrides the base class defaults.
        super.toSetting(webView);
        getWebSettings().setAllowFileAccess(false);
        getWebSettings().setUseWideViewPort(true);
        getWebSettings().setLoadWithOverviewMode(false);
        getWebSettings().setSupportZoom(true); //support zoom
        getWebSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        getWebSettings().setDisplayZoomControls(false);
        getWebSettings().setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        getWebSettings().setNeedInitialFocus(true);
        getWebSettings().setDefaultTextEncodingName("utf-8");
        getWebSettings().setDefaultFontSize(16);
        getWebSettings().setMinimumFontSize(12);
        getWebSettings().setGeolocationEnabled(true);
        // Lowercased so "iPhone" or "PC" still match; the default "andorid" matches no branch,
        // leaving the stock agent. Example: stored "iPad" becomes "ipad", so "Android" in the
        // agent is replaced with "iPad".
        String ua = sp.getString(mCtx.getString(R.string.pref_key_user_agent), "andorid").toLowerCase();
        if (ua.equals("iphone")) {
            // replace() swaps only the literal "Android" token; the rest of the agent string is
            // kept.
            getWebSettings().setUserAgentString(getWebSettings().getUserAgentString().replace("Android", "iPhone"));
        } else if (ua.equals("ipad")) {
            getWebSettings().setUserAgentString(getWebSettings().getUserAgentString().replace("Android", "iPad"));
        } else if (ua.equals("pc")) {
            getWebSettings().setUserAgentString(getWebSettings().getUserAgentString().replace("Android", "Windows"));
        }
        //no picture mode
        getWebSettings().setBlockNetworkImage(sp.getBoolean(mCtx.getString(R.string.pref_key_no_picture), false));
        // Incognito turns off Web SQL database, DOM storage and app cache so sites cannot keep
        // data through them.
        if (sp.getBoolean(mCtx.getString(R.string.pref_key_incognito_mode), false)) {
            getWebSettings().setDatabaseEnabled(false);
            getWebSettings().setDomStorageEnabled(false);
            getWebSettings().setAppCacheEnabled(false);
        } else {
            getWebSettings().setDatabaseEnabled(true);
            getWebSettings().setDomStorageEnabled(true);
            getWebSettings().setAppCacheEnabled(true);
        }
        // Returns this instance as the IAgentWebSettings result.
        return this;
    }

}
