/*
 * Receives a broadcast carrying a title, message and reached time, and posts one expandable
 * notification that reopens MainActivity when tapped. onReceive stores the time in reachedTime
 * before calling showChallengeNotification, which reads it both for the share text and to decide
 * whether to add a "Challenge Others" action. postNotification always posts under one fixed key,
 * so each new broadcast replaces the previous notification instead of stacking.
 */
package com.belvirex.tapper;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotificationClass extends BroadcastReceiver {
    private Context context = null;
    /**
     * -1 means no time was received; it stays -1 when the broadcast has no "time" extra, and that
     * suppresses the share action.
     */
    private int reachedTime = -1;

    public NotificationClass() {
    }

    public NotificationClass(Context context) {
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void postNotification(Context context, Notification notification) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            nm.notify("NewMessageFree", 0, notification);
        else
            nm.notify("NewMessageFree".hashCode(), notification);
    }

    public void showChallengeNotification(Context context, String title, String msg) {

        //Create share intent so we can share via other apps!
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // reachedTime is read here, so it must be set before this method runs, as onReceive does.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey I played Tapper (only for android) and reached till " + reachedTime + "s ! Think you can beat this record? :D Download it from here: " +
                "http://app.example/download and send me the screenshot when u complete.");

        NotificationCompat.Builder builder = new android.support.v7.app.NotificationCompat
                .Builder(context)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));

        if (context != null) {
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            builder.setSmallIcon(R.drawable.final_level);
            builder.setLargeIcon(icon);
        }

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle()
                .setBigContentTitle(title)
                .bigText(msg);

        if (reachedTime > 0) {
            // Only positive times get the action. With FLAG_UPDATE_CURRENT a later post reuses the
            // matching PendingIntent and refreshes its extras, so the chooser carries the newest
            // share text.
            builder.addAction(R.drawable.abc_ic_menu_share_mtrl_alpha, "Challenge Others", PendingIntent.getActivity(context, 0, Intent.createChooser(shareIntent, "Challenge Others via."), PendingIntent.FLAG_UPDATE_CURRENT));
        }

        builder.setStyle(style);
        Notification n = builder.build();
        postNotification(context, n);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String msg = intent.getStringExtra("msg");
        reachedTime = intent.getIntExtra("time", -1);
        showChallengeNotification(context, title, msg);
    }
}
