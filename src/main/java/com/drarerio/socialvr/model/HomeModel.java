/*
 * Immutable value pairing an int id with a Uri; both are set only in the constructor, so a changed
 * picture needs a new instance.
 */
package com.drarerio.socialvr.model;

import android.net.Uri;

/**
 * One premium picture: its position number and the file it was copied to.
 */
public class HomeModel {
    private int image_id;
    private Uri image_name;

    public HomeModel(int image_id, Uri image_name) {
        this.image_id = image_id;
        this.image_name = image_name;
    }

    public int getImage_id() {
        return image_id;
    }

    public Uri getImage_name() {
        return image_name;
    }
}
