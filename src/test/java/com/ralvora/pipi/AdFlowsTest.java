package com.ralvora.pipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.alralor.scene.GameHost;
import com.game.entry.MainMenuScreen;
import com.melvonex.newworld.ui.LevelSelectScreen;
import com.melvonex.newworld.ui.MapScreen;
import com.melvonex.newworld.ui.PauseUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 20: with ads that never load, the menu's interstitials and the free-play count before a level end where the
 * game goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFlowsTest {
    @Test
    public void interstitialsAndTheFreePlayPromptLetTheGameGoOn() throws Exception {
        GameHost.assumeNativeLibraries();
        // Two plays counted: the next one would offer the reward ad if one had loaded.
        SharedPreferences ads = RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0);
        ads.edit().putInt("CountGame", 2).commit();
        GameHost game = GameHost.start("FM=false,tutT=false");
        assertTrue(game.until(12, () -> game.screen() instanceof MainMenuScreen));
        game.run(0.5f);

        game.tap(400, 115);  // Endless: interstitial, then the endless select
        assertTrue(game.until(3, () -> game.screen() instanceof LevelSelectScreen && AdManager.pendingMainAction == 0));
        game.back();
        assertTrue(game.until(3, () -> game.screen() instanceof MainMenuScreen));
        game.run(0.3f);
        game.tap(400, 185);  // Play: interstitial, then the map
        assertTrue(game.until(3, () -> game.screen() instanceof MapScreen && AdManager.pendingMainAction == 0));
        game.run(0.3f);

        game.tap(400, 240);  // level 1: counted, no reward ad to offer, so it starts
        assertTrue(game.until(5, () -> game.screens().contains("TowerScreen")));
        assertEquals(3, ads.getInt("CountGame", 0));

        game.run(5);         // past the briefing
        game.back();         // pause
        assertTrue(game.until(2, () -> game.find(PauseUI.class) != null));
        game.run(0.6f);
        game.tap(299, 102);  // back to the map: counted again (the count starts over)
        assertTrue(game.until(3, () -> game.screen() instanceof MapScreen));
        assertEquals(0, ads.getInt("CountGame", -1));
    }
}
