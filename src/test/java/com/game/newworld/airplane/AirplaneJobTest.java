package com.game.newworld.airplane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.alralor.scene.GameHost;
import com.melvonex.newworld.ui.GameOverScreen;
import com.melvonex.newworld.ui.ReviveUI;
import com.melvonex.newworld.ui.WarningScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 6: airplane (map level 2) won by steering into the bombers' lane with the slider and holding fire, then retried
 * and lost by letting everything through.
 */
@RunWith(RobolectricTestRunner.class)
public class AirplaneJobTest {
    @Test
    public void airplaneIsWonByShootingAndLostByLettingEverythingThrough() throws Exception {
        GameHost.assumeNativeLibraries();
        GameHost game = GameHost.start("l=3,FM=false,tutA=false,rat=true");
        game.run(6).tap(400, 185).run(1).tap(400, 240);
        assertTrue(game.until(5, () -> game.screen() instanceof AirplaneLevel2));
        game.run(0.5f).tap(400, 400); // closes the briefing
        AirplaneLevel level = ((AirplaneLevel2) game.screen()).levelActor;
        assertTrue(game.until(3, () -> game.find(WarningScreen.class) == null));
        game.drag(40, 125, 40, 284); // the slider's knob up to the lane of y 320
        for (int i = 0; i < 30 && level.getState() == AirplaneLevel.GameState.Running; i++) {
            hold(game, 650, 70, 1); // a long press on fire shoots flat
        }
        assertTrue(game.until(8, () -> game.save().getCoins() >= 800)); // 3 stars over none before: 300 coins
        assertNotNull("the result panel", game.find(GameOverScreen.class));
        assertEquals(3, game.save().getStars(2));
        assertEquals(4, game.save().getLevel());

        game.run(1).tap(400, 104.5f); // retry
        assertTrue(game.until(6, () -> game.screen() instanceof AirplaneLevel2
                && ((AirplaneLevel2) game.screen()).levelActor != level));
        game.run(0.5f).tap(400, 400);
        assertTrue(game.until(40, () -> game.find(ReviveUI.class) != null));
        game.run(1).tap(539.5f, 294); // declines the revive
        assertTrue(game.until(4, () -> game.find(GameOverScreen.class) != null));
        assertEquals(AirplaneLevel.GameState.Lose, ((AirplaneLevel2) game.screen()).levelActor.getState());
        assertEquals("the defeat saves no progress", 4, game.save().getLevel());
    }

    /** Presses at a stage point, holds for that long, lets go. */
    static void hold(GameHost game, float x, float y, float seconds) throws Exception {
        game.touch(MotionEvent.ACTION_DOWN, x, y);
        game.run(seconds);
        game.touch(MotionEvent.ACTION_UP, x, y);
        game.run(GameHost.STEP);
    }
}
