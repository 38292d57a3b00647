// Plain stand-in for Google Play services' GoogleSignInApi: the sign-in intent is the device's own
// account chooser for Google accounts, and the result is built from the account chosen there
// (AccountManager.KEY_ACCOUNT_NAME); no intent or no account chosen is not a success.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    private static final String ACCOUNT_TYPE = "com.google";

    @SuppressWarnings("deprecation")
    public Intent getSignInIntent(GoogleApiClient client) {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{ACCOUNT_TYPE},
                false, null, null, null, null);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String accountName = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (accountName == null || accountName.length() == 0) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(accountName));
    }
}
