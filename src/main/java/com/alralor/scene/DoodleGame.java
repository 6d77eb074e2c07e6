/*
 * Android activity that hosts the libGDX game. It publishes itself in the static instance field
 * and forwards event type 9 to ShopScreen.onPurchased. It also schedules or cancels wall-clock
 * alarms that broadcast to MyReceiver with an id and a message.
 */
package com.alralor.scene;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.melvonex.newworld.ui.ShopScreen;
import com.alralor.scene.platform.EventListener;
import com.alralor.scene.platform.EventListener.EventData;

public class DoodleGame extends AndroidApplication implements EventListener
{
    public static DoodleGame instance;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set right after the backend's onCreate so static code can reach the running activity; it
        // keeps pointing at the last activity created.
        instance = this;
    }

    @Override
    public void onEvent(int eventType, EventData data)
    {
        switch (eventType)
        {
        case 9:
            // data.code is passed as is; MyDoodleGame overrides onEvent and handles type 9 its own
            // way.
            ShopScreen.onPurchased(data.code);
            break;
        }
    }
    /**
     * 通过PendingIntent取消一个Notification
     * @param ID
     */
    public final void cancelAlarm(final int ID)
    {
        Context activity = this;
        AlarmManager am=(AlarmManager) activity.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(activity, MyReceiver.class).setAction(MyReceiver.class.getName());

        // Only the request code and the intent's class and action have to match what setAlarm
        // used; extras are not part of the match, so this intent needs no id or msg.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pendingIntent);
    }
    /**
     * Sets the Notification alarm that cancelAlarm(ID) cancels, delay ms from now
     */
    public final void setAlarm(final int ID, final String msg, final long delay)
    {
        Context activity = this;
        AlarmManager am=(AlarmManager) activity.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(activity, MyReceiver.class).setAction(MyReceiver.class.getName())
                .putExtra("id", ID).putExtra("msg", msg);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Example: a delay of AlarmManager.INTERVAL_DAY fires one day of wall-clock time from now.
        // FLAG_CANCEL_CURRENT above drops any earlier pending intent with the same ID, so this
        // alarm carries the new msg.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
    }
}
