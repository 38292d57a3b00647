/*
 * Holds one media item's thumbnail string and name together with a mutable selection flag.
 */
package com.drarerio.socialvr.model;

public class PhoneMediaModel {
    private String media_thumb,media_name;
    /**
     * Not set by the constructor, so every new instance starts unselected (false) until
     * setImageSelected changes it.
     */
    private boolean imageSelected;
    public PhoneMediaModel(String media_thumb, String media_name){
        this.media_thumb=media_thumb;
        this.media_name=media_name;
    }

    public String getMedia_thumb() {
        return media_thumb;
    }

    public void setMedia_thumb(String media_thumb) {
        this.media_thumb = media_thumb;
    }

    public String getMedia_name() {
        return media_name;
    }

    public void setMedia_name(String media_name) {
        this.media_name = media_name;
    }

    public boolean isImageSelected() {
        return imageSelected;
    }

    public void setImageSelected(boolean imageSelected) {
        this.imageSelected = imageSelected;
    }
}
