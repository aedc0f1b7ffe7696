package com.zalviren.carbon.provider.manager.error;

import retrofit2.HttpException;

public class InternalServerErrorManager {

    /**
     * True for an HTTP 5xx answer, anywhere in the cause chain.
     */
    public static boolean checkIfServerError(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (t instanceof HttpException && ((HttpException) t).code() >= 500) return true;
        }
        return false;
    }
}
