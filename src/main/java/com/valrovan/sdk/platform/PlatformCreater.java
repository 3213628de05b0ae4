/*
 * Builds a StandInPlatform named "valrovan" for createDefaultPlatform and one named "channel" for
 * createPlatform; each call makes a new object.
 */
package com.valrovan.sdk.platform;

import com.valrovan.sdk.common.PlatformApi;

/**
 * Creates the login and pay platforms: the ValroVan platform, and the channel's own.
 */
public class PlatformCreater {

    public static PlatformApi createDefaultPlatform() {
        return new StandInPlatform("valrovan");
    }

    public static PlatformApi createPlatform() {
        return new StandInPlatform("channel");
    }
}
