/*
 * Reports whether the active network is connected, reaching ConnectivityManager through
 * ResourceHelper's context; with no manager or no active network the answer is false.
 */
package com.drarerex.frame.provider.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarerex.frame.provider.helper.ResourceHelper;

public final class NetworkUtil {

    private NetworkUtil() {
    }

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) ResourceHelper.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
