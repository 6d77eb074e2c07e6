/*
 * Checks that player progress outlasts a restart, in two ways. The first test changes settings,
 * buys a booster, claims a level's coin box and starts the robot level through taps, then starts a
 * new host and reads the save and the menu music. The second test drives SaveData directly on the
 * "savedata" preferences, saves, and loads a second SaveData from the same preferences to compare
 * every value.
 */
package com.alralor.scene.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.alralor.scene.GameHost;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.game.entry.MainMenuScreen;
import com.game.entry.SoundManager;
import com.melvonex.newworld.ui.MapScreen;
import com.melvonex.newworld.ui.ShopScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 18: what the player changes is saved and comes back on a new start of the activity. */
@RunWith(RobolectricTestRunner.class)
public class ProgressSavedTest {
    @Test
    public void settingsBoostersCoinsAndTutorialSurviveANewStart() throws Exception {
        GameHost.assumeNativeLibraries();
        GameHost game = GameHost.start("l=7,FM=false");
        assertTrue(game.until(12, () -> game.screen() instanceof MainMenuScreen));
        game.run(0.5f);
        // Taps are followed by short runs so that each panel has opened before the next tap.
        game.tap(70, 150).run(0.5f);          // settings
        game.tap(538, 296).run(0.2f);         // music off
        game.tap(621, 388).run(0.3f);         // close
        game.tap(70, 70);                     // shop (coin page)
        assertTrue(game.until(3, () -> game.screen() instanceof ShopScreen));
        game.run(1);
        game.tap(264, 401).run(0.2f);         // boosters page
        game.tap(170, 222).run(0.2f);         // first booster, 400 coins
        game.tap(50, 440);                    // back to the menu
        assertTrue(game.until(3, () -> game.screen() instanceof MainMenuScreen));
        game.tap(400, 185);                   // Play: the map at level 6
        assertTrue(game.until(3, () -> game.screen() instanceof MapScreen));
        game.tap(260, 240).run(0.8f);         // level 5 to the centre
        game.tap(460, 140).run(0.3f);         // its coin box: 500 coins
        game.tap(400, 240);                   // play level 5 (robot, first time: tutorial)
        assertTrue(game.until(5, () -> game.screens().contains("RobotLevel")));
        // A fresh save has 500 coins; 500 - 400 for the booster + 500 from the coin box = 600.
        assertEquals(600, game.save().getCoins());

        // No options this time, so whatever this start shows comes from the preferences the first
        // run wrote.
        GameHost again = GameHost.start("");
        SaveData save = again.save();
        assertEquals(600, save.getCoins());
        assertEquals(1, save.getBoosterCount(0));
        assertFalse(save.isMusicOn());
        assertTrue(save.isRewardClaimed(5));
        // Starting level 5 already consumed this tutorial, so asking again returns false.
        assertFalse("the robot tutorial is not shown again", save.consumeTutorial(4));
        assertEquals(7, save.getLevel());
        assertTrue(again.until(12, () -> again.screen() instanceof MainMenuScreen));
        SoundManager sound = Platform.getInstance().getSoundManager();
        // The music setting carries over: the menu track, music 2, does not start.
        assertFalse("the menu stays silent", sound.getMusic(2).isPlaying());
    }

    /** Every value SaveData writes is read back by a new load of the same preferences. */
    @Test
    public void saveKeysReadBack() {
        // Mode 0 is Android's private mode; both loads below read the same preferences object.
        SharedPreferences shared = RuntimeEnvironment.getApplication().getSharedPreferences("savedata", 0);
        // Loading from empty preferences gives the defaults checked next.
        SaveData save = new SaveData().load(new AndroidPreferences(shared));
        assertEquals("a fresh save", 500, save.getCoins());
        assertEquals(2, save.getLevel());
        save.setCoins(1234);
        save.updateStars(3, 2);
        // The lower score of 1 does not replace the 2 already kept for level 3.
        save.updateStars(3, 1);
        save.updateLevel(3);
        save.addBooster(2);
        // Booster 2 is added twice, so two are counted.
        save.addBooster(2);
        save.addBooster(5);
        // Booster 5 is added and used again, leaving 0.
        save.useBooster(5);
        save.updateHighScore(4, 900);
        // 800 is lower than the 900 kept, so the high score stays 900.
        save.updateHighScore(4, 800);
        save.setMusicOn(false);
        save.setSoundOn(false);
        save.setNotificationOn(false);
        save.markRated();
        // Consuming marks the tutorial as seen, which the reload must return.
        save.consumeTutorial(2);
        save.markRewardClaimed(5);
        save.consumeFirstPassed(3);
        save.consumeFirstWon(92);
        // Written before the second load, so that load reads everything set above.
        save.save();

        SaveData back = new SaveData().load(new AndroidPreferences(shared));
        assertEquals(1234, back.getCoins());
        assertEquals(5, back.getLevel());
        assertEquals(2, back.getStars(3));
        // Only level 3 has stars, so the total equals its 2.
        assertEquals(2, back.getTotalStars());
        assertEquals(2, back.getBoosterCount(2));
        assertEquals(0, back.getBoosterCount(5));
        assertEquals(900, back.getHighScore(4));
        assertFalse(back.isMusicOn() || back.isSoundOn() || back.isNotificationOn());
        assertTrue(back.isRated());
        assertFalse(back.consumeTutorial(2));
        // Tutorial 3 was never consumed, so this first call returns true.
        assertTrue(back.consumeTutorial(3));
        assertTrue(back.isRewardClaimed(5));
        assertFalse(back.isRewardClaimed(10));
        assertFalse(back.consumeFirstPassed(3));
        assertTrue(back.consumeFirstPassed(4));
        assertFalse(back.consumeFirstWon(92));
        assertTrue(back.consumeFirstWon(93));
    }
}
