package com.drarerio.socialvr.retrofitModelClass;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of logout.php.
 */
public class Logout_RetroModel {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("session_status")
    @Expose
    private String sessionStatus;
    @SerializedName("message")
    @Expose
    private String message;

    public String getStatus() {
        return status;
    }

    public String getSessionStatus() {
        return sessionStatus;
    }

    public String getMessage() {
        return message;
    }
}
