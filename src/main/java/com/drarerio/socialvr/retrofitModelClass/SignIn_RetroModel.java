/*
 * Gson fills this from the status, user_id, session_id and message keys. It declares status and
 * message itself instead of extending Status_RetroModel, and it has no session_status. Keys that
 * are not present leave their fields null.
 */
package com.drarerio.socialvr.retrofitModelClass;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of signin.php.
 */
public class SignIn_RetroModel {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("session_id")
    @Expose
    private String sessionId;
    @SerializedName("message")
    @Expose
    private String message;

    public String getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getMessage() {
        return message;
    }
}
