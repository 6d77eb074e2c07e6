/*
 * Turns an alarm broadcast from setAlarm into a status-bar notification. Its text is the intent's
 * msg extra, and tapping it opens StickActivity.
 */
package com.alralor.scene;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.q$d;

public class MyReceiver extends BroadcastReceiver {

    /**
     * Read by MyDoodleGame when scheduling: index 0 goes with alarm ID 1 and index 1 with ID 2.
     */
    String[] msgs = {"Daily Bonus is ready, come and Fight!",
                    "Come back Hero! The world need you to Fight!"};
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        q$d builder = new q$d(context);
        //Create a new Intent
        Intent mintent =  new Intent(context, StickActivity.class);
        //Get PendingIntent
        PendingIntent pi = PendingIntent.getActivity(context, 0, mintent, PendingIntent.FLAG_UPDATE_CURRENT);
        //Get the parameters passed in the Intent
        int ID = intent.getIntExtra("id", 0);
        // Missing extras give ID 0 and a null msg. The id becomes the notification id, so a repeat
        // of ID 1 or 2 replaces the one already shown, while the two IDs stay separate.
        String content = intent.getStringExtra("msg");

        // 设置通知内容
        builder.o.icon = R.mipmap.push100;
        builder.a(pi).b("Stickman Fight").a(content);

        //发通知
        manager.notify(ID, builder.a());
        Log.i("Notification", "onReceive");

    }

}
