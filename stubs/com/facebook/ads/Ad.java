// Ad stand-in for Facebook Audience Network (com.facebook.ads), whose API used here no registry serves: every load fails with no fill.
package com.facebook.ads;

public interface Ad {
}
