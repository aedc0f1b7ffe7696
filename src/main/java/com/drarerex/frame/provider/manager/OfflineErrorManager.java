package com.drarerex.frame.provider.manager;

import com.drarerex.frame.R;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.network.error.exception.NoConnectionException;
import com.drarerex.frame.provider.utils.NetworkUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Tells errors caused by a missing connection from errors of the server or the app.
 */
public final class OfflineErrorManager {

    private OfflineErrorManager() {
    }

    /**
     * @return true when the device is offline or the error, or one of its causes, is a failed
     * connection.
     */
    public static boolean isOfflineError(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (t instanceof NoConnectionException || t instanceof UnknownHostException
                    || t instanceof ConnectException || t instanceof SocketTimeoutException) {
                return true;
            }
        }
        return !NetworkUtil.isConnected();
    }

    /**
     * @return the no-connection message for an offline error, otherwise the error's own message,
     * or a generic one when it has none.
     */
    public static String getErrorMessage(Throwable throwable) {
        if (isOfflineError(throwable)) {
            return ResourceHelper.getString(R.string.no_connection_message);
        }
        String message = throwable.getMessage();
        return message != null && !message.isEmpty() ? message : ResourceHelper.getString(R.string.frame_error_generic);
    }
}
