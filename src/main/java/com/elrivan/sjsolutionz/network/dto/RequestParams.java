/*
 * Holds a list of APIParameter that starts empty and can be added to in place. The setter swaps in
 * the caller's list itself rather than copying it.
 */
package com.elrivan.sjsolutionz.network.dto;

import java.util.ArrayList;

/**
 * The parameters sent with one request.
 */
public class RequestParams {
    private ArrayList<APIParameter> mParameters = new ArrayList<>();

    public ArrayList<APIParameter> getmParameters() {
        return mParameters;
    }

    public void setmParameters(ArrayList<APIParameter> mParameters) {
        this.mParameters = mParameters;
    }
}
