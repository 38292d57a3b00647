/*
 * Common base for list adapters: subclasses implement onTaskComplete and get the same sans-serif
 * typeface from getFonts that MyActivity and MyFragment return.
 */
package com.drarerio.socialvr.FrameUtils;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.BaseAdapter;

/**
 * Base of the list adapters; rows take their typeface from getFonts().
 */
public abstract class MyBaseAdapter extends BaseAdapter {

    public MyBaseAdapter(Activity activity) {
    }

    public abstract void onTaskComplete(String result, String key);

    public Typeface getFonts() {
        return Typeface.SANS_SERIF;
    }
}
