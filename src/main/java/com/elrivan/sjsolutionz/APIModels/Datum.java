/*
 * Gson-mapped, serializable record for one entry of a notification list, holding its id, type,
 * message and push time as strings taken from the JSON keys named in each annotation.
 */
package com.elrivan.sjsolutionz.APIModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Datum implements Serializable
{

    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("dt_push")
    @Expose
    public String dtPush;

    public Datum() {
    }

    /**
     * Arguments run id, dtPush, type, message, which differs from the field order.
     */
    public Datum(String id, String dtPush, String type, String message) {
        super();
        this.id = id;
        this.dtPush = dtPush;
        this.type = type;
        this.message = message;
    }

}
