// Stand-in for the analytics service; it writes each event to the log under the tag "Analytics".
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    public static FirebaseAnalytics getInstance(Context context) {
        // Returns a new object on each call; the real class returns one shared instance.
        return new FirebaseAnalytics();
    }

    public void logEvent(String event, Bundle params) {
        Log.i("Analytics", event + " " + params);
    }
}
