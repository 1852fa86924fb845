// Stand-in for AgentWeb (com.just.agentweb), which no registry serves here: the settings contract of a real WebView.
package com.just.agentweb;

import android.webkit.WebView;

public interface IAgentWebSettings {

    IAgentWebSettings toSetting(WebView webView);

    android.webkit.WebSettings getWebSettings();
}
