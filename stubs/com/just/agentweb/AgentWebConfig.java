// Stand-in for AgentWeb (com.just.agentweb), which no registry serves here: clears the real WebView cache and cookies.
package com.just.agentweb;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebView;

public class AgentWebConfig {

    /**
     * The disk cache is shared by every WebView of the app, so clearing it through one clears it
     * for all. Must run on the main thread.
     */
    public static void clearDiskCache(Context context) {
        WebView webView = new WebView(context);
        webView.clearCache(true);
        webView.destroy();
    }

    public static void removeAllCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}
