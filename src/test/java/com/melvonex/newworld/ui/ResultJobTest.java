/*
 * Plays a level to defeat and to victory through GameHost. It checks the revive popup, the result
 * panel, the saved stars, level and coins, the music track, and the screens that the retry and
 * next buttons load. openCurrentLevel, loseUntilRevive and missionStars are shared steps: the
 * first enters the level in the middle of the map, the second waits out a defeat, and the third
 * reads the panel's star column.
 */
package com.melvonex.newworld.ui;

import com.alralor.scene.GameHost;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.platform.Platform;
import com.app.scene.actor.TextureRegionActor;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.game.entry.SoundManager;
import com.game.newworld.airplane.AirplaneLevel2;
import com.game.newworld.tower.TowerGroup;
import com.alralor.scene.newworld.kongfu.KongfuScreen;
import com.vellalio.smafdz.newworld.GameScene;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 14: after a defeat, revive for coins goes on with the level and coins short open the shop; a win shows the
 * result panel with its stars, missions and coin payout; retry and next on the result panel. Popups stand at 0.9
 * scale around the screen centre.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultJobTest {
    /**
     * Screen coordinates of the revive popup's revive and close buttons.
     */
    static final float REVIVE_X = 400, REVIVE_Y = 166, CLOSE_X = 540, CLOSE_Y = 294;
    /**
     * The result panel's retry and next buttons share one row at y 105.
     */
    static final float RETRY_X = 400, NEXT_X = 501, RESULT_ROW_Y = 105;

    static void openCurrentLevel(GameHost game) throws Exception {
        // Taps Play, then the middle of the map, which holds the current saved level.
        game.run(6).tap(400, 185).run(1).tap(400, 240);
    }

    static SoundManager sound() {
        return Platform.getInstance().getSoundManager();
    }

    /** Waits for the revive popup and for its opening animation. */
    static void loseUntilRevive(final GameHost game) throws Exception {
        // 45 is the upper limit given to until. The hero is expected to lose without any input.
        assertTrue("the revive popup opens", game.until(45, () -> game.find(ReviveUI.class) != null));
        game.run(1);
    }

    /** The star images of the mission rows on the result panel, top to bottom. */
    static List<String> missionStars(GameOverScreen panel) {
        List<String> stars = new ArrayList<String>();
        for (Actor actor : panel.getChildren()) {
            // Star images are picked by their x of 220, the panel's star column, and their order
            // follows the panel's child order.
            if (actor instanceof TextureRegionActor && actor.getX() == 220) {
                // The cast expects every such actor to show an atlas region; another region type
                // would throw ClassCastException.
                stars.add(((TextureAtlas.AtlasRegion) ((TextureRegionActor) actor).getRegion()).name);
            }
        }
        return stars;
    }

    @Test
    public void coinsShortOpenTheShopThenTheFailedResultRetries() throws Exception {
        GameHost.assumeNativeLibraries();
        final GameHost game = GameHost.start("l=4,FM=false,tutK=false,rat=true,sh=true,c=500L");
        openCurrentLevel(game);
        loseUntilRevive(game);
        final GameScene level = (GameScene) game.screen();

        // With too few coins the revive tap opens the shop instead of charging, so the coins stay
        // at 500.
        game.tap(REVIVE_X, REVIVE_Y);
        assertTrue("the shop opens", game.until(2, () -> game.screen() instanceof ShopScreen));
        assertEquals(500, game.save().getCoins());
        // Back returns to the same level screen instance, where the close tap that follows still
        // finds the revive popup.
        game.back().run(0.5f);
        assertEquals(level, game.screen());

        game.tap(CLOSE_X, CLOSE_Y);
        assertTrue("the result panel opens", game.until(4, () -> game.find(GameOverScreen.class) != null));
        assertNull(game.find(ReviveUI.class));
        game.run(2.5f);
        // A defeat saves no stars for level 3.
        assertEquals(0, game.save().getStars(3));
        assertTrue("the defeat track", sound().getMusic(1).isPlaying() && !sound().getMusic(0).isPlaying());

        // Retry loads a fresh KongfuScreen through the loading scene, which is second to last in
        // the screen history.
        game.tap(RETRY_X, RESULT_ROW_Y);
        assertTrue("the level starts again",
                game.until(5, () -> game.screen() instanceof KongfuScreen && game.screen() != level));
        assertEquals("LoadingScene", game.screens().get(game.screens().size() - 2));
    }

    @Test
    public void reviveGoesOnThenTheWinPaysStarsAndNextOpensTheNextLevel() throws Exception {
        GameHost.assumeNativeLibraries();
        final GameHost game = GameHost.start("l=2,FM=false,tutT=false,rat=true,c=1500L,s1=1");
        openCurrentLevel(game);
        loseUntilRevive(game);
        final SceneUi hud = game.find(SceneUi.class);

        // This revive is paid: 1500 coins become 500, so it costs 1000, and the HUD's progress bar
        // target goes back to 1.
        game.tap(REVIVE_X, REVIVE_Y).run(0.5f);
        assertNull(game.find(ReviveUI.class));
        assertEquals(500, game.save().getCoins());
        assertEquals(1f, hud.progressBar.target, 0f);

        final TowerGroup towers = game.find(TowerGroup.class);
        // Each poll taps 30 pixels above the first enemy that HudJobTest.enemies finds, until the
        // result panel appears or the limit of 20 runs out.
        assertTrue("the level is won", game.until(20, () -> {
            List<ComponentActor> targets = HudJobTest.enemies(towers, new ArrayList<ComponentActor>());
            if (!targets.isEmpty()) game.tap(targets.get(0).getX(), targets.get(0).getY() + 30);
            return game.find(GameOverScreen.class) != null;
        }));
        // Coins are read as the panel appears, before run(3) lets the payout land.
        long coinsAtWin = game.save().getCoins();
        GameOverScreen panel = game.find(GameOverScreen.class);
        game.run(3);
        // Complete the mission, don't revive, don't use any item: two stars; each star over the one saved before
        // pays 100 coins.
        assertEquals(2, game.save().getStars(1));
        assertEquals(3, game.save().getLevel());
        assertEquals(coinsAtWin + 100, game.save().getCoins());
        assertTrue("the win track", sound().getMusic(3).isPlaying() && !sound().getMusic(0).isPlaying());
        List<String> stars = missionStars(panel);
        // The middle mission is the one this run broke by reviving, so its star is crossed out.
        assertEquals("[starO, starX, starO]", stars.toString());

        game.tap(NEXT_X, RESULT_ROW_Y);
        assertTrue("level 2 opens", game.until(5, () -> game.screen() instanceof AirplaneLevel2));
        // The tower level's screen comes before the last loading scene in the history, so the next
        // level was loaded from it.
        assertTrue(game.screens().indexOf("TowerScreen") < game.screens().lastIndexOf("LoadingScene"));
    }
}
