/*
 * Drives the level map through GameHost taps and drags and checks the ribbon's position, its stars
 * and icons, which levels open and the coin box's saved payout. openMap and settle are the shared
 * steps: openMap taps Play from the main menu and returns the map's LevelSelect, and settle waits
 * for the ribbon to stop on a level boundary before a position is read. The ribbon's x puts level
 * n in the middle at -(n - 1) × 140, so level 6 sits at -700.
 */
package com.melvonex.newworld.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alralor.scene.GameHost;
import com.app.scene.actor.TextureRegionActor;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.game.entry.MainMenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the map's ribbon of 90 levels, dragged and snapped; locked and unlocked levels; the coin box; back. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    /**
     * Needs the main menu on screen; RateUITest reuses it to reach a level.
     */
    static LevelSelect openMap(GameHost game) throws Exception {
        game.tap(400, 185); // Play
        game.until(3, () -> game.screen() instanceof MapScreen);
        return ((MapScreen) game.screen()).levelRoad;
    }

    /**
     * The result of until is not checked here. A ribbon that never settles shows up only as a
     * failed position assertion afterwards, and a leftover scroll action or an x between two
     * levels keeps it waiting.
     */
    static void settle(GameHost game, LevelSelect road) throws Exception {
        game.until(5, () -> road.getActions().size == 0 && road.getX() % LevelSelect.LEVEL_SPACING == 0);
    }

    @Test
    public void theRibbonScrollsOpensOnlyUnlockedLevelsPaysTheCoinBoxOnceAndReturnsToTheSamePlace() throws Exception {
        GameHost.assumeNativeLibraries();
        GameHost game = GameHost.start("FM=false,l=7,s1=3,s2=2,c=100L"); // levels 1-6 playable
        game.run(6);
        LevelSelect road = openMap(game);
        assertEquals(90, road.getChildren().size);
        Actor firstStars = ((LevelSelect.LevelItem) road.getChildren().get(0)).getChildren().get(1);
        assertSame(road.starRegions[3], ((TextureRegionActor) firstStars).getRegion());
        assertEquals("level 6 is in the middle", -5 * 140, road.getX(), 0);

        // 540 is 140 right of the centre at 400, one level spacing, so the tap moves the ribbon
        // from -700 to -840.
        game.tap(540, 240); // the next level scrolls to the middle
        settle(game, road);
        assertEquals(-6 * 140, road.getX(), 0);
        game.tap(400, 240); // level 7 is locked
        game.run(1.5f);
        assertTrue(game.screen() instanceof MapScreen);

        game.tap(120, 240); // two to the left: level 5 and its coin box
        settle(game, road);
        assertEquals(-4 * 140, road.getX(), 0);
        game.tap(460, 140);
        game.until(3, () -> "600".equals(((MapScreen) game.screen()).counterLabel.getText()));
        assertEquals("600", ((MapScreen) game.screen()).counterLabel.getText());
        assertEquals(600, game.save().getCoins());
        // The box is recorded under cb5 in the saved prefs, and after the map is reopened level
        // 5's item has no unlockState.
        assertTrue(game.save().getPrefs().getBoolean("cb5", false));

        game.drag(320, 240, 600, 240); // dragged right, towards level 1, then snapped
        settle(game, road);
        float place = road.getX();
        // A 280-pixel drag to the right moves toward level 1. The test only requires a snap to a
        // whole level to the left of level 5's -560, not one exact level.
        assertTrue("moved from level 5 to " + place, place > -4 * 140 && place % 140 == 0);

        game.tap(50, 440); // back
        game.until(2, () -> game.screen() instanceof MainMenuScreen);
        road = openMap(game);
        assertEquals("the map opens where it was left", place, road.getX(), 0);
        assertNull("level 5's coin box is gone", ((LevelSelect.LevelItem) road.getChildren().get(4)).unlockState);
        // Whatever level the snap chose lies to the left of level 5, so it is one of the playable
        // ones and must lead to the loading scene. The coins stay at 600.
        game.tap(400, 240); // an unlocked level opens
        game.until(3, () -> game.screens().contains("LoadingScene"));
        assertTrue(game.screens().contains("LoadingScene"));
        assertEquals(600, game.save().getCoins());
    }

    /** Once level 90 is won (the saved level is then 92), the map opens at level 90 with every level open. */
    @Test
    public void aFinishedMapOpensAtTheLastLevelWithAllNinetyOpen() throws Exception {
        GameHost.assumeNativeLibraries();
        GameHost game = GameHost.start("FM=false,l=92");
        game.run(6);
        LevelSelect road = openMap(game);
        // Level 90 in the middle means x = -89 × 140 = -12460.
        assertEquals(-89 * 140, road.getX(), 0);
        Actor lastIcon = ((LevelSelect.LevelItem) road.getChildren().get(89)).getChildren().get(0);
        assertSame(road.unlockedIcons.get(5), ((TextureRegionActor) lastIcon).getRegion());
    }
}
