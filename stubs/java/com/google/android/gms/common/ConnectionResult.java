// Plain stand-in for Google Play services' ConnectionResult: only the success code, which the
// stand-ins always report.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
