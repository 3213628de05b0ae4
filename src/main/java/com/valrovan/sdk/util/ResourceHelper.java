/*
 * Turns a resource name and type into an id with Resources.getIdentifier against the context's own
 * package. This lets SDK code find layouts, views, strings, drawables and styles merged into the
 * host app without compile-time R fields. getInstance(Context) creates or updates one shared
 * helper holding the application context, and the no-argument getInstance returns it, or null
 * before that call. with(Context) instead builds a separate helper on exactly the context it is
 * given.
 */
package com.valrovan.sdk.util;

import android.content.Context;

/**
 * Looks the SDK's resources up by name in the running app's package.
 */
public class ResourceHelper {

    private static ResourceHelper instance;
    private Context context;

    private ResourceHelper(Context context) {
        this.context = context;
    }

    /**
     * The helper set up by getInstance(Context).
     */
    public static ResourceHelper getInstance() {
        return instance;
    }

    public static synchronized ResourceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceHelper(context.getApplicationContext());
        } else {
            // A later call only swaps the context, so anyone already holding the shared instance
            // resolves against the new context from then on.
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public static ResourceHelper with(Context context) {
        return new ResourceHelper(context);
    }

    public Context getContext() {
        return context;
    }

    private int get(String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists, so every lookup
        // here yields 0 instead of throwing.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getLayoutId(String name) {
        return get(name, "layout");
    }

    public int getLayout(String name) {
        return getLayoutId(name);
    }

    public int getViewId(String name) {
        return get(name, "id");
    }

    public int getId(String name) {
        return getViewId(name);
    }

    public int getStringId(String name) {
        return get(name, "string");
    }

    public int getDrawableId(String name) {
        return get(name, "drawable");
    }

    public int getDrawable(String name) {
        return getDrawableId(name);
    }

    public int getStyleId(String name) {
        return get(name, "style");
    }
}
