/*
 * Wraps an array of labels in the platform spinner layouts: simple_spinner_item for the closed
 * spinner, and the dropdown layout set here for the open list.
 */
package com.drarerio.socialvr.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

/**
 * Rows of the report dialog's issue spinner, one plain text row per entry.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Activity activity, String[] items) {
        super(activity, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
