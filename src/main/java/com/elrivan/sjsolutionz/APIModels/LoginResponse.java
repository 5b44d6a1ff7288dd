/*
 * Gson-mapped, serializable reply to the login request; LoginActivity reads code to decide success
 * and keeps the status text, identifier and notification id from it.
 */
package com.elrivan.sjsolutionz.APIModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginResponse implements Serializable
{
    /**
     * Fixed so Java serialization of this class stays compatible across builds that change its
     * fields.
     */
    private static final long serialVersionUID = -8021630815446338420L;
    @SerializedName("status")
    @Expose
    public String status;
    /**
     * Boxed, so it is null when the reply has no code key; LoginActivity compares it with 200.
     */
    @SerializedName("code")
    @Expose
    public Integer code;
    @SerializedName("user_id")
    @Expose
    public String userId;
    @SerializedName("identifier")
    @Expose
    public String identifier;
    @SerializedName("notification_id")
    @Expose
    public String notificationId;

    public LoginResponse() {
    }

    public LoginResponse(String status, Integer code, String userId, String identifier, String notificationId) {
        super();
        this.status = status;
        this.code = code;
        this.userId = userId;
        this.identifier = identifier;
        this.notificationId = notificationId;
    }

}
