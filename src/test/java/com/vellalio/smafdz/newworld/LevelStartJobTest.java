package com.vellalio.smafdz.newworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alralor.scene.GameHost;
import com.alralor.scene.GeomUtil;
import com.game.newworld.airplane.AirplaneLevel2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: a level opened on the map goes through the loading scene into the mode its Glv row names. */
@RunWith(RobolectricTestRunner.class)
public class LevelStartJobTest {
    @Test
    public void aLevelOpensThroughTheLoadingSceneInItsMode() throws Exception {
        GameHost.assumeNativeLibraries();
        GameHost game = GameHost.start("l=3,FM=false,tutA=false");
        game.run(6).tap(400, 185).run(1).tap(400, 240); // Play, then the current level, 2
        assertTrue(game.until(5, () -> game.screen() instanceof LevelScreen));
        assertEquals("[LoadingScreen2, MainMenuScreen, MapScreen, LoadingScene, AirplaneLevel2]", game.screens().toString());
        assertEquals(1, LevelRules.getLevelType(2)); // its Glv row: AIR
        assertEquals(2, ((AirplaneLevel2) game.screen()).level);
        assertTrue("the mode's art is loaded", GeomUtil.getAssetManager().isLoaded("bgAir.atlas"));
    }
}
