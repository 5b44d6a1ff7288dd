/*
 * Callback pair for a network call: a result object or an error message.
 */
package com.elrivan.sjsolutionz.network.interfaces;

public interface NetworkManagerInterface {
    void onSuccess(Object result);

    void onFailure(String errMsg);
}
