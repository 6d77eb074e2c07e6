package com.game.newworld.airplane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.alralor.scene.GameHost;
import com.melvonex.newworld.ui.ReviveUI;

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
        GameHost game = GameHost.openLevel("l=3,FM=false,tutA=false,rat=true", AirplaneLevel2.class);
        AirplaneLevel level = ((AirplaneLevel2) game.screen()).levelActor;
        game.drag(40, 125, 40, 284); // the slider's knob up to the lane of y 320
        for (int i = 0; i < 30 && level.getState() == AirplaneLevel.GameState.Running; i++) {
            hold(game, 650, 70, 1); // a long press on fire shoots flat
        }
        assertEquals(3, game.assertWinSaved(2, 4)); // 3 stars over none before: 300 coins

        game.run(1).tap(400, 104.5f); // retry
        assertTrue(game.until(6, () -> game.screen() instanceof AirplaneLevel2
                && ((AirplaneLevel2) game.screen()).levelActor != level));
        game.closeBriefing();
        assertTrue(game.until(40, () -> game.find(ReviveUI.class) != null));
        game.declineRevive();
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
