/*
 * Gson maps the getsocialvideos.php reply onto this class: status, session status and message come
 * from Status_RetroModel, with time_stamp and the video list added here. @SerializedName decides
 * which JSON key fills each field; @Expose matters only when Gson is built to exclude fields
 * without it. Each Video keeps the server's own key names, and a missing key leaves its field
 * null, or 0 for isLiked.
 */
package com.drarerio.socialvr.retrofitModelClass;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of getsocialvideos.php: one page of the videos feed.
 */
public class GetVideosList_RetroModel extends Status_RetroModel {
    /**
     * The JSON key is time_stamp with an underscore, unlike the timestamp key inside Video; both
     * are kept as unparsed text.
     */
    @SerializedName("time_stamp")
    @Expose
    private String timeStamp;
    /**
     * Null rather than empty when the reply has no video key, so check it before iterating.
     */
    @SerializedName("video")
    @Expose
    private List<Video> video;

    public String getTimeStamp() {
        return timeStamp;
    }

    public List<Video> getVideo() {
        return video;
    }

    /**
     * Static so Gson can create it without an enclosing instance; the implicit no-argument
     * constructor is enough for that.
     */
    public static class Video {
        @SerializedName("user_id")
        @Expose
        private String userId;
        @SerializedName("user_video_id")
        @Expose
        private String userVideoId;
        @SerializedName("user_name")
        @Expose
        private String userName;
        @SerializedName("user_pic_url")
        @Expose
        private String userPicUrl;
        @SerializedName("video_title")
        @Expose
        private String videoTitle;
        @SerializedName("video_image")
        @Expose
        private String videoImage;
        @SerializedName("video_url")
        @Expose
        private String videoUrl;
        /**
         * Read as an int. Gson also accepts a quoted number here, but non-numeric text makes the
         * whole reply fail to parse.
         */
        @SerializedName("is_liked")
        @Expose
        private int isLiked;
        @SerializedName("video_duration")
        @Expose
        private String videoDuration;
        @SerializedName("video_source")
        @Expose
        private String videoSource;
        @SerializedName("video_type")
        @Expose
        private String videoType;
        @SerializedName("timestamp")
        @Expose
        private String timestamp;

        public String getUserId() {
            return userId;
        }

        public String getUserVideoId() {
            return userVideoId;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserPicUrl() {
            return userPicUrl;
        }

        public String getVideoTitle() {
            return videoTitle;
        }

        public String getVideoImage() {
            return videoImage;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public int getIsLiked() {
            return isLiked;
        }

        public String getVideoDuration() {
            return videoDuration;
        }

        public String getVideoSource() {
            return videoSource;
        }

        public String getVideoType() {
            return videoType;
        }

        public String getTimestamp() {
            return timestamp;
        }
    }
}
