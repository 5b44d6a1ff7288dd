/*
 * Gives the same answer as NetworkUtils.isNetworkAvailable for the given context.
 */
package com.elrivan.sjsolutionz.utils;

import android.content.Context;

import com.elrivan.sjsolutionz.network.utils.NetworkUtils;

public class AppUtils {
    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
