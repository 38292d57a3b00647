/*
 * Holds one comment as six strings: who wrote it (id, name, image), the comment's own id, its text
 * and its timestamp. The constructor sets all six together, and each field can then be read or
 * replaced through its own getter and setter. Implementing Serializable lets instances go through
 * standard Java object serialization, which works here because every field is a String.
 */
package com.drarerio.socialvr.model;

import java.io.Serializable;

public class CommentsModel implements Serializable {
    /**
     * All six fields are plain Strings with no validation. The timestamp is kept as text and never
     * parsed here, so whatever format the caller supplies is returned unchanged.
     */
    private String
            commented_user_id,
            commented_user_name,
            commented_user_image,
            comment_id,
            comment_text,
            comment_timestamp;

    /**
     * Arguments are positional and all of type String, so swapping two of them, such as the user
     * id and the comment id, still compiles. Nulls are stored as given.
     */
    public CommentsModel(String commented_user_id,
                         String commented_user_name,
                         String commented_user_image,
                         String comment_id,
                         String comment_text,
                         String comment_timestamp) {

        this.commented_user_id = commented_user_id;
        this.commented_user_name = commented_user_name;
        this.commented_user_image = commented_user_image;
        this.comment_id = comment_id;
        this.comment_text = comment_text;
        this.comment_timestamp = comment_timestamp;
    }

    public String getCommented_user_id() {
        return commented_user_id;
    }

    public void setCommented_user_id(String commented_user_id) {
        this.commented_user_id = commented_user_id;
    }

    public String getCommented_user_name() {
        return commented_user_name;
    }

    public void setCommented_user_name(String commented_user_name) {
        this.commented_user_name = commented_user_name;
    }

    public String getCommented_user_image() {
        return commented_user_image;
    }

    public void setCommented_user_image(String commented_user_image) {
        this.commented_user_image = commented_user_image;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getComment_text() {
        return comment_text;
    }

    public void setComment_text(String comment_text) {
        this.comment_text = comment_text;
    }

    public String getComment_timestamp() {
        return comment_timestamp;
    }

    public void setComment_timestamp(String comment_timestamp) {
        this.comment_timestamp = comment_timestamp;
    }
}
