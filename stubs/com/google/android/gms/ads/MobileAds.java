// Stand-in for the ad service's start-up call; the real ad service is not rebuilt here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing here, unlike the real call, which starts the ad SDK.
     */
    public static void initialize(Context context, String appId) {
    }
}
