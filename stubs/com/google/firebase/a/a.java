// Stand-in for the analytics service; it writes each event to the log under the tag "Analytics".
package com.google.firebase.a;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class a {
    public static a a(Context context) {
        return new a();
    }

    public void a(String event, Bundle params) {
        Log.i("Analytics", event + " " + params);
    }
}
