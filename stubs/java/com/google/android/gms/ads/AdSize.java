// Plain stand-in for Google Play services' AdSize: only the banner size the app names.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
