package com.melvonex.newworld.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;

import com.alralor.scene.GameHost;
import com.alralor.scene.MyReceiver;
import com.alralor.scene.platform.Platform;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.game.entry.MainMenuScreen;
import com.game.entry.SoundManager;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Job 17: settings from the menu; the music, sound and notification toggles change what plays and are saved.
 * Job 22: the menu sets the daily alarms while notifications are on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsUITest {
    /** The effects the game's SoundPool has played (libGDX loads them from asset descriptors, which Robolectric keeps no path of). */
    static List<?> playedEffects() throws Exception {
        Field pool = Gdx.audio.getClass().getDeclaredField("soundPool");
        pool.setAccessible(true);
        Field played = ShadowSoundPool.class.getDeclaredField("playedSounds");
        played.setAccessible(true);
        return (List<?>) played.get(shadowOf((SoundPool) pool.get(Gdx.audio)));
    }

    @Test
    public void theTogglesStopMusicEffectsAndAlarmsAndAreSaved() throws Exception {
        GameHost.assumeNativeLibraries();
        GameHost game = GameHost.start("FM=false");
        AlarmManager alarms = (AlarmManager) game.activity.getSystemService(Context.ALARM_SERVICE);
        // an alarm of another kind under the same request code as the daily bonus: nothing here touches it
        alarms.set(AlarmManager.RTC, System.currentTimeMillis() + 3600000L,
            PendingIntent.getBroadcast(game.activity, 1, new Intent("other"), PendingIntent.FLAG_IMMUTABLE));
        game.run(6);
        List<ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms(); // by time: the other one, then the menu's
        assertEquals(3, set.size());
        for (int id = 1; id <= 2; id++) {
            ShadowPendingIntent daily = shadowOf(set.get(id).operation);
            assertEquals(id, daily.getRequestCode());
            assertEquals(MyReceiver.class.getName(), daily.getSavedIntent().getComponent().getClassName());
        }
        new MyReceiver().onReceive(game.activity, shadowOf(set.get(1).operation).getSavedIntent()); // alarm 1 goes off
        Notification posted = shadowOf((NotificationManager) game.activity.getSystemService(Context.NOTIFICATION_SERVICE))
            .getNotification(1);
        assertEquals("Stickman Fight", shadowOf(posted).getContentTitle().toString());
        assertEquals("Daily Bonus is ready, come and Fight!", shadowOf(posted).getContentText().toString());
        SoundManager sound = Platform.getInstance().getSoundManager();
        assertTrue(sound.getMusic(2).isPlaying());
        game.tap(70, 150).run(0.5f); // Settings
        assertNotNull(game.find(SettingsUI.class));

        int effects = playedEffects().size();
        game.tap(538, 296).run(0.5f); // music
        assertFalse("the menu track stops", sound.getMusic(2).isPlaying());
        assertTrue("a button plays its effect", playedEffects().size() > effects);
        game.tap(538, 244).run(0.5f); // sound
        effects = playedEffects().size();
        game.tap(538, 191).run(0.5f); // notifications
        assertEquals("no effect plays", effects, playedEffects().size());
        assertEquals("the daily alarms are cancelled, the other stays", 1, shadowOf(alarms).getScheduledAlarms().size());
        game.tap(621, 388).run(0.5f); // close
        assertNull(game.find(SettingsUI.class));
        game.tap(400, 185); // Play, then back to the menu: shown again, it sets no alarm
        assertTrue(game.until(3, () -> game.screen() instanceof MapScreen));
        game.run(1).back();
        assertTrue(game.until(3, () -> game.screen() instanceof MainMenuScreen));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        Preferences saved = game.save().getPrefs();
        assertFalse(saved.getBoolean("musicOn", true));
        assertFalse(saved.getBoolean("soundOn", true));
        assertFalse(saved.getBoolean("notificationOn", true));
    }
}
