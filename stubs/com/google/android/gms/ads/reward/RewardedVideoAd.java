// Stand-in for the ad service's rewarded video ad; only its destroy call is used.
package com.google.android.gms.ads.reward;

import android.content.Context;

public interface RewardedVideoAd {
    void destroy(Context context);
}
