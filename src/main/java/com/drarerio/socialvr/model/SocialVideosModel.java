/*
 * Flat, immutable copy of one feed video plus two values the server item lacks: the page's
 * currentTimeStamp and the ad marker. Each field is set once in the constructor and has no setter.
 * Gson reads and writes fields by name, so renaming one changes the cached JSON, and JSON written
 * under the old name loads with null or 0 for that field.
 */
package com.drarerio.socialvr.model;

/**
 * One row of the videos feed; isAd_added 1 marks an ad row with empty fields. The list of these is
 * cached as JSON with Gson.
 */
public class SocialVideosModel {
    /**
     * Every text value stays as raw server text, both timestamps included; nothing is parsed when
     * an instance is built.
     */
    private String user_id,
            user_video_id,
            user_name,
            user_pic_url,
            video_title,
            video_image,
            video_url,
            video_duration,
            video_source,
            video_type,
            timestamp,
            currentTimeStamp;
    /**
     * Kept as int flags rather than booleans; Gson gives 0 for either when the key is missing from
     * cached JSON.
     */
    private int is_liked, isAd_added;

    /**
     * The argument order differs from the field order: is_liked comes right after video_url.
     * Swapping two adjacent String arguments still compiles, so check every call site when this
     * list changes.
     */
    public SocialVideosModel(String user_id,
                             String user_video_id,
                             String user_name,
                             String user_pic_url,
                             String video_title,
                             String video_image,
                             String video_url,
                             int is_liked,
                             String video_duration,
                             String video_source,
                             String video_type,
                             String timestamp,
                             String currentTimeStamp,
                             int isAd_added) {

        this.user_id = user_id;
        this.user_video_id = user_video_id;
        this.user_name = user_name;
        this.user_pic_url = user_pic_url;
        this.video_title = video_title;
        this.video_image = video_image;
        this.video_url = video_url;
        this.is_liked = is_liked;
        this.video_duration = video_duration;
        this.video_source = video_source;
        this.video_type = video_type;
        this.timestamp = timestamp;
        this.currentTimeStamp = currentTimeStamp;
        this.isAd_added = isAd_added;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_pic_url() {
        return user_pic_url;
    }

    public String getVideo_title() {
        return video_title;
    }

    public String getVideo_image() {
        return video_image;
    }

    public String getVideo_url() {
        return video_url;
    }

    public int getIs_liked() {
        return is_liked;
    }

    public String getVideo_duration() {
        return video_duration;
    }

    public String getVideo_type() {
        return video_type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getCurrentTimeStamp() {
        return currentTimeStamp;
    }

    public int getIsAd_added() {
        return isAd_added;
    }
}
