/*
 * Both methods return at once, unlike the SDK, whose showAd shows an ad.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the StartApp ad SDK, which no registry here serves. It shows no ad.
 */
public class StartAppAd {
    public static void disableSplash() {
    }

    public static void showAd(Context context) {
    }
}
