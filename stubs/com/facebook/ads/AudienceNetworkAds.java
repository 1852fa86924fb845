// Ad stand-in for Facebook Audience Network (com.facebook.ads), whose API used here no registry serves: every load fails with no fill.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    /**
     * Nothing to set up: no ad network is contacted.
     */
    public static void initialize(Context context) {
    }
}
