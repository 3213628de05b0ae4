/*
 * Provides one shared instance, created lazily on first get(). Its drawable lookup goes straight
 * to ResourceHelper by name.
 */
package com.valrovan.official.util;

import com.valrovan.sdk.util.ResourceHelper;

/**
 * Resource lookups by name for the ValroVan platform's views.
 */
public class ResourcesUtil {

    private static ResourcesUtil instance;

    public static synchronized ResourcesUtil get() {
        if (instance == null) {
            instance = new ResourcesUtil();
        }
        return instance;
    }

    public int getDrawable(String name) {
        return ResourceHelper.getInstance().getDrawableId(name);
    }
}
