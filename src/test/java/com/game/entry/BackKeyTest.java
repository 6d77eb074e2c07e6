package com.game.entry;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alralor.scene.GameHost;
import com.game.newworld.tower.TowerScreen;
import com.melvonex.newworld.ui.LevelSelectScreen;
import com.melvonex.newworld.ui.MapScreen;
import com.melvonex.newworld.ui.PauseUI;
import com.melvonex.newworld.ui.SettingsUI;
import com.melvonex.newworld.ui.ShopScreen;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 21: the back key pops the top overlay, leaves a screen, pauses a level and opens the menu's exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {
    private static void runUntil(GameHost game, Callable<Boolean> done, float limit) throws Exception {
        for (float end = game.time() + limit; !done.call(); game.run(0.1f)) {
            if (game.time() > end) throw new AssertionError("not reached within " + limit + " s: " + game.screens());
        }
    }

    private static void backTo(GameHost game, Class<?> screen) throws Exception {
        game.back();
        runUntil(game, () -> screen.isInstance(game.screen()), 3);
        game.run(0.3f);
    }

    @Test
    public void backPopsLeavesPausesAndAsksBeforeExit() throws Exception {
        GameHost.assumeNativeLibraries();
        GameHost game = GameHost.start("FM=false,tutT=false");
        runUntil(game, () -> game.screen() instanceof MainMenuScreen, 12);
        game.run(0.5f);
        MainMenuScreen menu = (MainMenuScreen) game.screen();

        game.tap(70, 150).run(0.4f);
        assertNotNull(game.find(SettingsUI.class));
        game.back();
        assertNull("back closes the settings", game.find(SettingsUI.class));
        assertTrue(menu.exitDialog == null || menu.exitDialog.getParent() == null);

        game.back();
        assertNotNull("back on the menu asks before leaving", menu.exitDialog.getParent());
        game.back();
        assertNull("and back again closes the dialog", menu.exitDialog.getParent());
        game.back();
        game.tap(640, 180).run(0.2f);  // its No button
        assertNull(menu.exitDialog.getParent());
        assertSame(menu, game.screen());

        game.tap(400, 185);
        runUntil(game, () -> game.screen() instanceof MapScreen, 3);
        backTo(game, MainMenuScreen.class);
        assertNotSame(menu, game.screen());
        game.tap(70, 70);
        runUntil(game, () -> game.screen() instanceof ShopScreen, 3);
        backTo(game, MainMenuScreen.class);
        game.tap(400, 115);
        runUntil(game, () -> game.screen() instanceof LevelSelectScreen, 3);
        backTo(game, MainMenuScreen.class);

        game.tap(400, 185);
        runUntil(game, () -> game.screen() instanceof MapScreen, 3);
        game.run(0.3f);
        game.tap(400, 240);  // level 1, past its briefing
        runUntil(game, () -> game.screen() instanceof TowerScreen && game.screen().overlays.size == 0, 12);
        game.back();
        runUntil(game, () -> game.find(PauseUI.class) != null, 2);
        game.run(0.6f);
        game.back();
        runUntil(game, () -> game.find(PauseUI.class) == null, 2);
        assertTrue(game.screen() instanceof TowerScreen);
    }
}
