/*
 * A ProgressAsyncTask whose background step performs the call and returns either the parsed T or
 * an ApiError; onPostExecute tells them apart and calls the matching callback method. Every task
 * joins the static runningTasks list in onPreExecute. It leaves the list when it finishes, when it
 * is cancelled, or when stopAllHttpTask cancels it.
 */
package com.valrovan.sdk.oknet;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrovan.sdk.common.ProgressAsyncTask;
import com.valrovan.sdk.common.ResultCallback;
import com.valrovan.sdk.exception.ApiError;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs one request (an okhttp3 Request) to the SDK's server and parses its JSON answer into T with Gson. An answer
 * whose code is not 0, a failed call or an unreadable answer reaches onError as an ApiError.
 */
public class OkHttpAsyncTask<T> extends ProgressAsyncTask<Object, Void, Object> {

    /**
     * One client is shared by all tasks, so connections are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Guarded by synchronizing on the list itself, because tasks are added, removed and swept from
     * different calls.
     */
    private static final List<OkHttpAsyncTask<?>> runningTasks = new ArrayList<>();

    private final ResultCallback<T> callback;
    private final Class<T> responseType;
    /**
     * Kept here as well as in the superclass so that stopAllHttpTask can read it.
     */
    private boolean cancelAble;

    public OkHttpAsyncTask(ResultCallback<T> callback, Class<T> responseType, Context context) {
        this(callback, responseType, context, true);
    }

    public OkHttpAsyncTask(ResultCallback<T> callback, Class<T> responseType, Context context, boolean cancelAble) {
        super(context);
        this.callback = callback;
        this.responseType = responseType;
        setCancelAble(cancelAble);
    }

    @Override
    public void setCancelAble(boolean cancelAble) {
        super.setCancelAble(cancelAble);
        this.cancelAble = cancelAble;
    }

    /**
     * Cancels every running task that is cancellable; the others go on.
     */
    public static void stopAllHttpTask() {
        synchronized (runningTasks) {
            // Loops over a copy, so removing from runningTasks does not disturb the iteration.
            for (OkHttpAsyncTask<?> task : new ArrayList<>(runningTasks)) {
                if (task.cancelAble) {
                    task.cancel(true);
                    runningTasks.remove(task);
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        synchronized (runningTasks) {
            runningTasks.add(this);
        }
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected Object doInBackground(Object... requests) {
        Request request = (Request) requests[0];
        // try-with-resources closes the response and its body in every branch.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // A non-2xx status never reaches the JSON step, and the URL goes into the error in
                // place of a body.
                return new ApiError(response.code(), "HTTP " + response.code(), request.url().toString(), null);
            }
            String body = response.body().string();
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            // An answer without "code" counts as success. For example, {"code":1001,"msg":"x"}
            // becomes ApiError(1001, "x") with the body kept.
            int code = json.has("code") ? json.get("code").getAsInt() : 0;
            if (code != 0) {
                String msg = json.has("msg") ? json.get("msg").getAsString() : "";
                return new ApiError(code, msg, body, null);
            }
            // Parsed from the JsonObject already built, so the body is read only once.
            return new Gson().fromJson(json, responseType);
        } catch (Exception e) {
            // Covers network failures, a body that is not a JSON object and a non-numeric code;
            // all of them become code -1.
            return new ApiError(-1, String.valueOf(e.getMessage()), request.url().toString(), e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        synchronized (runningTasks) {
            runningTasks.remove(this);
        }
        if (callback == null) {
            return;
        }
        // The result type is Object because doInBackground returns either kind.
        if (result instanceof ApiError) {
            callback.onError((ApiError) result);
        } else {
            callback.onComplete((T) result);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // No callback method is called on cancel; the task only leaves the list.
        synchronized (runningTasks) {
            runningTasks.remove(this);
        }
    }
}
