// Stand-in for androidx.core's NotificationCompat.Builder (obfuscated name), for MyReceiver; hands on to
// android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class q$d {
    /** The notification being built; its icon is set directly. */
    public final Notification o = new Notification();
    private final Notification.Builder builder;

    public q$d(Context context) {
        builder = new Notification.Builder(context);
    }

    public q$d a(PendingIntent contentIntent) {
        builder.setContentIntent(contentIntent);
        return this;
    }

    public q$d b(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public q$d a(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    public Notification a() {
        builder.setSmallIcon(o.icon);
        return builder.build();
    }
}
