package com.evvoro.newworld.robot;

import static org.junit.Assert.assertTrue;

import com.alralor.scene.GameHost;
import com.melvonex.newworld.ui.GameOverScreen;
import com.melvonex.newworld.ui.ReviveUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: robot (map level 5) played from the menu to a win, then retried and lost. */
@RunWith(RobolectricTestRunner.class)
public class RobotJobTest {
    @Test
    public void winThenRetryAndLose() throws Exception {
        GameHost.assumeNativeLibraries();
        final GameHost game = GameHost.openLevel("l=6,FM=false,tutR=false,rat=true", RobotLevel.class);

        // Slingshot aim: press left of the middle, pull straight back 100 px and let go; the shot
        // leaves 10 degrees up at full speed and drops onto the robot coming from the right.
        RobotBattle battle = ((RobotLevel) game.screen()).robotActor;
        for (float end = game.time() + 30; game.find(GameOverScreen.class) == null && game.time() < end; ) {
            game.drag(200, 240, 100, 240).run(0.6f);
        }
        assertTrue("the robot is destroyed", !battle.robot.gameState.isAlive());
        game.assertWinSaved(5, 7);

        game.tap(400, 104); // Retry
        assertTrue(game.until(5, () -> game.screen() instanceof RobotLevel
                && ((RobotLevel) game.screen()).robotActor != battle));
        game.closeBriefing();
        // Never shooting, the player is knocked about by the robot until the clock runs out.
        assertTrue(game.until(40, () -> game.find(ReviveUI.class) != null));
        game.declineRevive();
    }
}
