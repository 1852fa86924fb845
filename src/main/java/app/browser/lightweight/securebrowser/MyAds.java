package app.browser.lightweight.securebrowser;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * AdMob interstitial shared by MainActivity. Each call replaces mInterstitialAd with a new ad that
 * starts loading; isLoaded() stays false until the network delivers one.
 */
public class MyAds {

    public static InterstitialAd mInterstitialAd;

    public static void loadInterstitial(Context context) {
        mInterstitialAd = new InterstitialAd(context);
        // AdMob's public test unit for interstitials.
        mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
