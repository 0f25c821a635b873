/*
 * Shows a launch screen that clears the notification posted by NotificationClass, fills in the
 * version title, animates three views and then hands off to MainActivity. The handoff is driven by
 * the end of the subtitle fade, the longest of the three animations, so the screen stays until all
 * of them have run. appVersion is static, so the string it sets stays readable from other classes
 * after this activity finishes.
 */
package com.belvirex.tapper;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

public class SplashScreen extends AppCompatActivity {

    ImageView iconView;
    TextView titleView, subtitleView;
    public static String appVersion = "";


    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Must use the same tag and id 0 that NotificationClass passes on API 5 and later, or the
        // notification stays in place.
        notificationManager.cancel("NewMessageFree", 0);
    }

    private void showVersionTitle() {

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = "v" + pInfo.versionName;
        } catch (Exception ex) {
            appVersion = "Beta";
        }
        titleView.setText("Tapper " + appVersion);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        //Clear any pending notifications
        cancelNotification();

        iconView = (ImageView) this.findViewById(R.id.splashIco);
        titleView = (TextView) this.findViewById(R.id.ssTitle);
        subtitleView = (TextView) this.findViewById(R.id.ssSubtitle);

        //Setting the version of app
        showVersionTitle();


        // Load the animations
        Animation slide_s2 = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        Animation slide_s3 = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        Animation fadein_s1 = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        // set duration of animations
        slide_s2.setDuration(1000);
        slide_s3.setDuration(1300);
        // 1700 ms is longer than 1000 and 1300, so this fade ends last and its listener fires
        // after the icon and title have settled.
        fadein_s1.setDuration(1700);

        // set interpolators of animations
        slide_s2.setInterpolator(new DecelerateInterpolator());
        slide_s3.setInterpolator(new DecelerateInterpolator());
        fadein_s1.setInterpolator(new DecelerateInterpolator());

        // attach animations to the elements
        iconView.setAnimation(slide_s2);
        titleView.setAnimation(slide_s3);
        subtitleView.setAnimation(fadein_s1);


        fadein_s1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClass(SplashScreen.this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                // Finishing after starting MainActivity removes the splash from the back stack, so
                // Back from MainActivity does not return here.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
