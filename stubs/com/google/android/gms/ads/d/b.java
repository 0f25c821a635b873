// Stand-in for the ad service's rewarded ad helper; a(Context) destroys it.
package com.google.android.gms.ads.d;

import android.content.Context;

public interface b {
    void a(Context context);
}
