/*
 * Gson-mapped, serializable reply holding a status string and a list of Datum entries under the
 * data key.
 */
package com.elrivan.sjsolutionz.APIModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NotificationResponse implements Serializable {

    @SerializedName("status")
    @Expose
    public String status;
    /**
     * Stays null when the JSON has no data key, so callers must check it before iterating.
     */
    @SerializedName("data")
    @Expose
    public List<Datum> data = null;

    public NotificationResponse() {
    }

    public NotificationResponse(String status, List<Datum> data) {
        super();
        this.status = status;
        this.data = data;
    }

}
