/*
 * Shared helpers every screen inherits: debug logging tagged with the concrete class name, short
 * toasts, typed reads and writes on the single private preferences file named by
 * StringUtils.PREFS_NAME, the app-wide typeface, starting another screen, and a connectivity
 * check. Subclasses must implement onTaskComplete(result, key). Preference writes use apply, so
 * they return at once and reach disk later, while reads made right after already see the new
 * value.
 */
package com.drarerio.socialvr.FrameUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

/**
 * Base of every screen: logging, toasts, the app's preferences file, fonts, starting screens and
 * the network check.
 */
public abstract class MyActivity extends AppCompatActivity {

    public abstract void onTaskComplete(String result, String key);

    public void log(String message) {
        // String.valueOf turns a null message into the text "null" instead of throwing, and the
        // tag is the subclass's simple name, for example MainActivity.
        Log.d(getClass().getSimpleName(), String.valueOf(message));
    }

    public void log(String tag, Object value) {
        Log.d(tag, String.valueOf(value));
    }

    public void toast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows an ordinary short toast; no snackbar is involved.
     */
    public void toastSnack(int resId) {
        toast(resId);
    }

    /**
     * Looked up on every call instead of being cached; Android hands back the same instance for
     * the same file name, so all helpers share one state.
     */
    private SharedPreferences prefs() {
        return getSharedPreferences(StringUtils.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as the empty string, which callers such as setUserDetails treat as "not
     * set".
     */
    public String getString(String key) {
        return prefs().getString(key, "");
    }

    /**
     * A missing key reads as false.
     */
    public boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public void writeString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void writeBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public Typeface getFonts() {
        return Typeface.SANS_SERIF;
    }

    /**
     * A null bundle starts the screen with no extras.
     */
    public void startMyActivity(Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent(this, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * flags replace any flags already on the intent, for example FLAG_ACTIVITY_NEW_TASK |
     * FLAG_ACTIVITY_CLEAR_TASK to start over.
     */
    public void startMyActivity(Class<?> activityClass, int flags) {
        Intent intent = new Intent(this, activityClass);
        intent.setFlags(flags);
        startActivity(intent);
    }

    /**
     * True only when an active network exists and reports connected; an absent or still-connecting
     * network gives false.
     */
    public boolean isNetworkConnectionAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
