/*
 * Reports one request's result: onStart first, then exactly one of onComplete or onError.
 */
package com.valrovan.sdk.common;

import com.valrovan.sdk.exception.ApiError;

/**
 * Callback of one network request: onStart before it runs, then onComplete or onError.
 */
public interface ResultCallback<T> {

    void onStart();

    void onComplete(T result);

    void onError(ApiError error);
}
