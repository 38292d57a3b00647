/*
 * Gson target for the photo feed reply: the common status fields from Status_RetroModel, the
 * server's current_timestamp, and a list of Image items, each carrying its own list of
 * ImageComment items. MyPhotos_RetroModel reuses the whole shape by subclassing. Every value
 * except likebyme and isOwner arrives as text, including ids, like counts and timestamps, so any
 * arithmetic or comparison needs an explicit parse. A missing key leaves lists and strings null
 * and the two int flags 0.
 */
package com.drarerio.socialvr.retrofitModelClass;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of s_images.php: one window of the shared photo feed, newest first.
 */
public class SocialPhotos_RetroModel extends Status_RetroModel {
    /**
     * Kept as raw text under the key current_timestamp; GetVideosList_RetroModel reads its page
     * time from time_stamp instead, so the two classes cannot share this field.
     */
    @SerializedName("current_timestamp")
    @Expose
    private String currentTimestamp;
    /**
     * Null rather than empty when the key is absent.
     */
    @SerializedName("images")
    @Expose
    private List<Image> images;

    public String getCurrentTimestamp() {
        return currentTimestamp;
    }

    public List<Image> getImages() {
        return images;
    }

    /**
     * Static so Gson can create it directly, with no enclosing reply object.
     */
    public static class Image {
        @SerializedName("image_id")
        @Expose
        private String imageId;
        @SerializedName("image_url")
        @Expose
        private String imageUrl;
        @SerializedName("user_id")
        @Expose
        private String userId;
        @SerializedName("user_name")
        @Expose
        private String userName;
        @SerializedName("user_image_url")
        @Expose
        private String userImageUrl;
        /**
         * likes is text, so any increment needs Integer.parseInt, which throws
         * NumberFormatException on empty or non-numeric text.
         */
        @SerializedName("likes")
        @Expose
        private String likes;
        /**
         * Int flags, read as 0 when the key is missing.
         */
        @SerializedName("likebyme")
        @Expose
        private int likebyme;
        @SerializedName("is_owner")
        @Expose
        private int isOwner;
        @SerializedName("image_type")
        @Expose
        private String imageType;
        @SerializedName("timestamp")
        @Expose
        private String timestamp;
        /**
         * Comments arrive inline with each image; the list is null when the key is absent.
         */
        @SerializedName("image_comments")
        @Expose
        private List<ImageComment> imageComments;

        public String getImageId() {
            return imageId;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserImageUrl() {
            return userImageUrl;
        }

        public String getLikes() {
            return likes;
        }

        public int getLikebyme() {
            return likebyme;
        }

        public int getIsOwner() {
            return isOwner;
        }

        public String getImageType() {
            return imageType;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public List<ImageComment> getImageComments() {
            return imageComments;
        }
    }

    /**
     * Declared beside Image rather than inside it, so code refers to it as
     * SocialPhotos_RetroModel.ImageComment.
     */
    public static class ImageComment {
        @SerializedName("comment_id")
        @Expose
        private String commentId;
        @SerializedName("commented_user_id")
        @Expose
        private String commentedUserId;
        @SerializedName("commented_user_name")
        @Expose
        private String commentedUserName;
        @SerializedName("commented_user_image")
        @Expose
        private String commentedUserImage;
        @SerializedName("comment_text")
        @Expose
        private String commentText;
        /**
         * Raw text, parsed separately from the image's own timestamp.
         */
        @SerializedName("comment_timestamp")
        @Expose
        private String commentTimestamp;

        public String getCommentId() {
            return commentId;
        }

        public String getCommentedUserId() {
            return commentedUserId;
        }

        public String getCommentedUserName() {
            return commentedUserName;
        }

        public String getCommentedUserImage() {
            return commentedUserImage;
        }

        public String getCommentText() {
            return commentText;
        }

        public String getCommentTimestamp() {
            return commentTimestamp;
        }
    }
}
