package com.ralvora.pipi;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.alralor.scene.GameHost;
import com.game.entry.MainMenuScreen;
import com.melvonex.newworld.ui.LevelSelectScreen;
import com.melvonex.newworld.ui.MapScreen;
import com.melvonex.newworld.ui.PauseUI;

import java.util.concurrent.Callable;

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
    private static void runUntil(GameHost game, Callable<Boolean> done, float limit) throws Exception {
        for (float end = game.time() + limit; !done.call(); game.run(0.1f)) {
            if (game.time() > end) throw new AssertionError("not reached within " + limit + " s: " + game.screens());
        }
    }

    @Test
    public void interstitialsAndTheFreePlayPromptLetTheGameGoOn() throws Exception {
        GameHost.assumeNativeLibraries();
        // Two plays counted: the next one would offer the reward ad if one had loaded.
        SharedPreferences ads = RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0);
        ads.edit().putInt("CountGame", 2).commit();
        GameHost game = GameHost.start("FM=false,tutT=false");
        runUntil(game, () -> game.screen() instanceof MainMenuScreen, 12);
        game.run(0.5f);

        game.tap(400, 115);  // Endless: interstitial, then the endless select
        runUntil(game, () -> game.screen() instanceof LevelSelectScreen && AdManager.pendingMainAction == 0, 3);
        game.back();
        runUntil(game, () -> game.screen() instanceof MainMenuScreen, 3);
        game.run(0.3f);
        game.tap(400, 185);  // Play: interstitial, then the map
        runUntil(game, () -> game.screen() instanceof MapScreen && AdManager.pendingMainAction == 0, 3);
        game.run(0.3f);

        game.tap(400, 240);  // level 1: counted, no reward ad to offer, so it starts
        runUntil(game, () -> game.screens().contains("TowerScreen"), 5);
        assertEquals(3, ads.getInt("CountGame", 0));

        game.run(5);         // past the briefing
        game.back();         // pause
        runUntil(game, () -> game.find(PauseUI.class) != null, 2);
        game.run(0.6f);
        game.tap(299, 102);  // back to the map: counted again (the count starts over)
        runUntil(game, () -> game.screen() instanceof MapScreen, 3);
        assertEquals(0, ads.getInt("CountGame", -1));
    }
}
