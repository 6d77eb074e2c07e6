/*
 * Calls the receiver's onReceive directly with an alarm intent carrying an id and a message. It
 * then fetches the notification posted under that id from the shadowed NotificationManager and
 * checks its text, its small icon and that its content intent opens StickActivity.
 */
package com.alralor.scene;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 22: the receiver posts the daily-bonus notification with the message the alarm carries. */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
    @Test
    public void postsTheNotificationWithTheMessageItIsGiven() {
        Context context = RuntimeEnvironment.getApplication();
        Intent alarm = new Intent(context, MyReceiver.class).setAction(MyReceiver.class.getName())
                .putExtra("id", 2).putExtra("msg", "Daily Bonus is ready, come and Fight!");
        new MyReceiver().onReceive(context, alarm);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id matches the "id" extra of 2, so the receiver posts under the id the alarm
        // carries.
        Notification posted = shadowOf(manager).getNotification(2);
        assertEquals("Daily Bonus is ready, come and Fight!", shadowOf(posted).getContentText().toString());
        assertEquals(R.mipmap.push100, posted.getSmallIcon().getResId());
        // The pending intent's saved intent names the activity the notification opens.
        assertEquals(StickActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
