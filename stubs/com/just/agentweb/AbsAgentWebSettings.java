// Stand-in for AgentWeb (com.just.agentweb), which no registry serves here: base defaults applied to a real WebView.
package com.just.agentweb;

import android.webkit.WebView;

public abstract class AbsAgentWebSettings implements IAgentWebSettings {

    private android.webkit.WebSettings mWebSettings;
    protected AgentWeb mAgentWeb;

    final void bindAgentWeb(AgentWeb agentWeb) {
        mAgentWeb = agentWeb;
        bindAgentWebSupport(agentWeb);
    }

    protected abstract void bindAgentWebSupport(AgentWeb agentWeb);

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setBlockNetworkImage(false);
        mWebSettings.setSupportMultipleWindows(false);
        mWebSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Always LOAD_DEFAULT here, whereas AgentWeb switches to LOAD_CACHE_ELSE_NETWORK when no
        // network is available.
        mWebSettings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        return this;
    }

    @Override
    public android.webkit.WebSettings getWebSettings() {
        return mWebSettings;
    }
}
