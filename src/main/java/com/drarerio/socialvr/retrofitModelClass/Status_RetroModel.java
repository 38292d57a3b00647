/*
 * Base that the reply models extend, so every reply exposes status, session_status and message
 * through Gson. A missing key makes its getter return null. MainActivity's logout calls
 * equalsIgnoreCase on getStatus and then on getSessionStatus, so those keys must be present in
 * that reply.
 */
package com.drarerio.socialvr.retrofitModelClass;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The part every answer of the backend shares: status ("true", "false" or another word),
 * session_status where the session is checked, and the message shown for other words.
 */
public class Status_RetroModel {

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
