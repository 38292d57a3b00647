// Plain stand-in for Google Play services' GoogleSignInAccount, built from a device account name:
// the email is the name, the display name its part before '@', the id a stable hash of the name,
// and there is no photo.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String accountName;

    GoogleSignInAccount(String accountName) {
        this.accountName = accountName;
    }

    public String getEmail() {
        return accountName;
    }

    public String getDisplayName() {
        int at = accountName.indexOf('@');
        return at > 0 ? accountName.substring(0, at) : accountName;
    }

    public String getId() {
        return String.valueOf(accountName.toLowerCase().hashCode() & 0x7fffffffL);
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
