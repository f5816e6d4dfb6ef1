// Stand-in for Google Mobile Ads (an ad service, not served here): never called, as no ad loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
