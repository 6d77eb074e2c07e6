/*
 * Adds a BufBomb effect to the main menu's stage and checks that it stays attached while its
 * animation runs and is detached once the animation has finished.
 */
package com.vellalio.smafdz.newworld;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.alralor.scene.GameHost;
import com.alralor.scene.components.ComponentActor;
import com.game.entry.MainMenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A one-shot effect plays its animation through and is taken away when the animation completes. */
@RunWith(RobolectricTestRunner.class)
public class EffectFactoryTest {
    @Test
    public void anEffectLeavesWhenItsAnimationCompletes() throws Exception {
        GameHost.assumeNativeLibraries();
        GameHost game = GameHost.start("FM=false");
        game.run(8);
        MainMenuScreen menu = (MainMenuScreen) game.screen();
        ComponentActor blast = EffectFactory.createEffectByName("BufBomb", "animation"); // 1 s long
        menu.getStage().addActor(blast);
        // 0.8 s is short of the 1 s animation; 0.5 s more brings it to 1.3 s, past the end.
        game.run(0.8f);
        assertNotNull("still playing", blast.getParent());
        game.run(0.5f);
        assertNull("gone once complete", blast.getParent());
    }
}
