/*
 * Checks what the back key does at each level of the UI: over an overlay, on the menu, on other
 * screens and inside a running level. The menu's settings panel and exit dialog are checked by
 * their presence in the stage, and screen changes through the class of the current screen. The
 * order matters, as each back press acts on the state the one before left.
 */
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 21: the back key pops the top overlay, leaves a screen, pauses a level and opens the menu's exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {
    /**
     * After the screen changes, 0.3 s of frames run before the next tap.
     */
    private static void backTo(GameHost game, Class<?> screen) throws Exception {
        game.back();
        assertTrue(game.until(3, () -> screen.isInstance(game.screen())));
        game.run(0.3f);
    }

    @Test
    public void backPopsLeavesPausesAndAsksBeforeExit() throws Exception {
        GameHost.assumeNativeLibraries();
        GameHost game = GameHost.start("FM=false,tutT=false");
        assertTrue(game.until(12, () -> game.screen() instanceof MainMenuScreen));
        game.run(0.5f);
        MainMenuScreen menu = (MainMenuScreen) game.screen();

        game.tap(70, 150).run(0.4f);
        assertNotNull(game.find(SettingsUI.class));
        game.back();
        assertNull("back closes the settings", game.find(SettingsUI.class));
        // The exit dialog may not exist yet; if it does, it must not be shown, as this back press
        // only closed the settings.
        assertTrue(menu.exitDialog == null || menu.exitDialog.getParent() == null);

        game.back();
        // With no overlay left, back on the menu shows the exit dialog instead of leaving.
        assertNotNull("back on the menu asks before leaving", menu.exitDialog.getParent());
        game.back();
        assertNull("and back again closes the dialog", menu.exitDialog.getParent());
        game.back();
        // Opens the dialog again and answers No at its button position.
        game.tap(640, 180).run(0.2f);  // its No button
        assertNull(menu.exitDialog.getParent());
        assertSame(menu, game.screen());

        game.tap(400, 185);
        assertTrue(game.until(3, () -> game.screen() instanceof MapScreen));
        backTo(game, MainMenuScreen.class);
        // Coming back from the map builds a new menu screen rather than reusing the old one.
        assertNotSame(menu, game.screen());
        game.tap(70, 70);
        assertTrue(game.until(3, () -> game.screen() instanceof ShopScreen));
        backTo(game, MainMenuScreen.class);
        game.tap(400, 115);
        assertTrue(game.until(3, () -> game.screen() instanceof LevelSelectScreen));
        backTo(game, MainMenuScreen.class);

        game.tap(400, 185);
        assertTrue(game.until(3, () -> game.screen() instanceof MapScreen));
        game.run(0.3f);
        game.tap(400, 240);  // level 1, past its briefing
        // No overlays means the briefing is gone and play has begun.
        assertTrue(game.until(12, () -> game.screen() instanceof TowerScreen && game.screen().overlays.size == 0));
        game.back();
        assertTrue(game.until(2, () -> game.find(PauseUI.class) != null));
        // The pause panel is given time to open before back closes it.
        game.run(0.6f);
        game.back();
        assertTrue(game.until(2, () -> game.find(PauseUI.class) == null));
        assertTrue(game.screen() instanceof TowerScreen);
    }
}
