// Stand-in for the ad service's listener: a() loaded, a(int) failed with an error code, b() opened,
// c() closed, d() the user tapped the ad and left the app.
package com.google.android.gms.ads;

public class a_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
