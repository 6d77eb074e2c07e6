/*
 * Starts the activity with no options, lets eight seconds of frames run and checks that the screen
 * history goes from the loading screen to the main menu. It then checks three things on the menu:
 * the hero's animation matches the one its data names, the menu track is playing, and the title
 * sound has started once.
 */
package com.game.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alralor.scene.GameHost;
import com.alralor.scene.components.SpineComponent;
import com.alralor.scene.components.Subsystem;
import com.alralor.scene.platform.Platform;
import com.badlogic.gdx.utils.IntArray;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the activity starts, shows the loading bar, then the main menu with its hero and music. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchGoesFromTheLoadingBarToTheMainMenu() throws Exception {
        GameHost.assumeNativeLibraries();
        GameHost game = GameHost.start("");
        assertEquals("LoadingScreen2", game.screens().get(0));
        game.run(8);
        // Exactly two screens have been shown, so nothing else came between the loading screen and
        // the menu.
        assertEquals("[LoadingScreen2, MainMenuScreen]", game.screens().toString());

        MainMenuScreen menu = (MainMenuScreen) game.screen();
        SpineComponent hero = (SpineComponent) menu.character.getSystemComponent(Subsystem.RENDER);
        // The animation named in the character data must match the name read back from the hero's
        // animation state.
        assertEquals(menu.characterData.getParam("animation"), hero.getAnimationState().i(0).a().f());
        SoundManager sound = Platform.getInstance().getSoundManager();
        assertTrue("the menu track plays", sound.music == sound.getMusic(2) && sound.music.isPlaying());
        // The private streamIds list is read by reflection: one entry means sound 56 has played
        // once.
        Field streams = sound.sounds[56].getClass().getDeclaredField("streamIds");
        streams.setAccessible(true);
        assertEquals("the title sound, set off at the start of the hero's animation", 1,
                ((IntArray) streams.get(sound.sounds[56])).size);
    }
}
