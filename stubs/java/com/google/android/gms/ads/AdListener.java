// Plain stand-in for Google Play services' AdListener: the callbacks AdView's stand-in calls
// (only onAdFailedToLoad ever is, since no ad is served).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
