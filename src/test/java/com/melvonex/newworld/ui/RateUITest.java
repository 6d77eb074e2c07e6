/*
 * Checks two store hand-offs through Robolectric's record of started activities: one from the
 * menu's badge and one from the rate prompt. shows searches an actor tree for a named atlas region
 * and tells whether the badge is drawn. The test then plays a kung fu level by tapping until a
 * defeat or revive popup appears, waits for the rate prompt, and confirms that its OK button sends
 * a market link and sets the saved rate flag.
 */
package com.melvonex.newworld.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alralor.scene.GameHost;
import com.app.scene.actor.TextureRegionActor;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 15: the "more games" badge opens the developer page and goes away; after a win the rate prompt opens the store page. */
@RunWith(RobolectricTestRunner.class)
public class RateUITest {
    /** Whether the actor or one of its children shows the atlas region of that name. */
    static boolean shows(Actor actor, String region) {
        // Only an AtlasRegion carries a name, so other texture regions never match.
        if (actor instanceof TextureRegionActor && ((TextureRegionActor) actor).getRegion() instanceof TextureAtlas.AtlasRegion
            && ((TextureAtlas.AtlasRegion) ((TextureRegionActor) actor).getRegion()).name.equals(region)) return true;
        if (actor instanceof Group) {
            // Depth first, and the first matching descendant ends the search.
            for (Actor child : ((Group) actor).getChildren()) if (shows(child, region)) return true;
        }
        return false;
    }

    @Test
    public void theBadgeOpensTheDeveloperPageAndAWinPromptsToRateUntilRated() throws Exception {
        GameHost.assumeNativeLibraries();
        GameHost game = GameHost.start("FM=false,l=4,tutK=false"); // level 3 (kung fu) is in the middle of the map
        game.run(6);
        assertTrue(shows(game.screen().getStage().getRoot(), "redhat"));
        game.tap(400, 45).run(0.5f); // More games, with the badge
        // Reads and removes the next activity start Robolectric recorded, which is the one the tap
        // just caused.
        Intent page = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("/store/apps/developer", page.getData().getPath());
        assertFalse("the badge is gone", shows(game.screen().getStage().getRoot(), "redhat"));
        // With a default of true, a missing RM key fails the check, so the tap must have written
        // false.
        assertFalse(game.save().getPrefs().getBoolean("RM", true));

        MapScreenTest.openMap(game);
        game.tap(400, 240);
        game.until(4, () -> game.screens().contains("KongfuScreen"));
        // At most 400 taps, alternating between the left and right halves of the screen. The loop
        // stops as soon as a result or revive popup exists.
        for (int i = 0; i < 400 && game.find(GameOverScreen.class) == null && game.find(ReviveUI.class) == null; i++) {
            game.tap(i % 2 == 0 ? 200 : 600, 240); // punches left and right
        }
        game.until(8, () -> game.find(RateUI.class) != null);
        RateUI rate = game.find(RateUI.class);
        assertNotNull("the rate prompt follows the win", rate);
        // A touch on the prompt before it becomes touchable would not reach its button.
        game.until(2, () -> rate.getTouchable() == Touchable.enabled);
        game.tap(400, 136).run(0.5f); // OK
        Intent store = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().startsWith("market://details?id="));
        assertNull(game.find(RateUI.class));
        // With a default of false, only a written rat flag passes.
        assertTrue("no prompt after the next win", game.save().getPrefs().getBoolean("rat", false));
    }
}
