// Plain stand-in for the Fyber ad SDK (not served): starting it does nothing.
package com.fyber;

import android.app.Activity;

public class Fyber {

    private Fyber() {
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber();
    }

    public Fyber withSecurityToken(String securityToken) {
        return this;
    }

    public void start() {
    }
}
