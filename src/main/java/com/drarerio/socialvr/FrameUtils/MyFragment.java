/*
 * Fragment counterpart of MyActivity, with the same logging, toast, preference, screen-start and
 * connectivity helpers plus int preferences. onAttach stores the application context in a static
 * field that every other helper reads. So all of them, including the static preference methods,
 * work only after some MyFragment has been attached at least once in the process. The stored
 * context belongs to the application and outlives any activity, so keeping it in a static field
 * does not hold a screen in memory.
 */
package com.drarerio.socialvr.FrameUtils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

/**
 * Base of every fragment. The preference helpers are static (callers also use them as
 * MyFragment.writeString(...)), so they work on the application context kept when a fragment is
 * attached.
 */
public abstract class MyFragment extends Fragment {

    /**
     * Shared by every MyFragment subclass; each attach overwrites it, but every fragment stores
     * the same application context.
     */
    private static Context appContext;

    public abstract void onTaskComplete(String result, String key);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application context is stored rather than the activity, so the toast and preference
        // helpers keep working after this fragment's activity is gone.
        appContext = context.getApplicationContext();
    }

    public void log(String message) {
        Log.d(getClass().getSimpleName(), String.valueOf(message));
    }

    public void log(String tag, Object value) {
        Log.d(tag, String.valueOf(value));
    }

    public void toast(int resId) {
        Toast.makeText(appContext, resId, Toast.LENGTH_SHORT).show();
    }

    public void toast(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }

    public void toastSnack(int resId) {
        toast(resId);
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences(StringUtils.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    /**
     * A missing key reads as 0; use the two-argument form when 0 is a meaningful stored value.
     */
    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void writeString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void writeBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void writeInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public Typeface getFonts() {
        return Typeface.SANS_SERIF;
    }

    /**
     * getActivity() is the starting context here, so this form needs the fragment to be attached.
     */
    public void startMyActivity(Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent(getActivity(), activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * With clearTask the screen starts as a new task in place of every open screen (used to
     * restart MainActivity when the session has expired).
     */
    public void startMyActivity(Class<?> activityClass, boolean clearTask) {
        // The context only supplies the package for the component name; Fragment.startActivity
        // still launches through the host activity. With clearTask false, no flags are set.
        Intent intent = new Intent(appContext, activityClass);
        if (clearTask) {
            // NEW_TASK together with CLEAR_TASK finishes every screen of the existing task before
            // the new one starts, so Back cannot return to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
    }

    /**
     * Same rule as MyActivity: true only for an active network that reports connected.
     */
    public boolean isNetworkConnectionAvailable() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
