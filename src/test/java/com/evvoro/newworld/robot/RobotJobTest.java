package com.evvoro.newworld.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alralor.scene.GameHost;
import com.game.entry.MainMenuScreen;
import com.melvonex.newworld.ui.GameOverScreen;
import com.melvonex.newworld.ui.MapScreen;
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
        final GameHost game = GameHost.start("l=6,FM=false,tutR=false,rat=true");
        assertTrue(game.until(12, () -> game.screen() instanceof MainMenuScreen));
        game.run(1).tap(400, 185);
        assertTrue(game.until(3, () -> game.screen() instanceof MapScreen));
        game.tap(400, 240);
        assertTrue(game.until(5, () -> game.screen() instanceof RobotLevel));
        game.closeBriefing();

        // Slingshot aim: press left of the middle, pull straight back 100 px and let go; the shot
        // leaves 10 degrees up at full speed and drops onto the robot coming from the right.
        RobotBattle battle = ((RobotLevel) game.screen()).robotActor;
        for (float end = game.time() + 30; game.find(GameOverScreen.class) == null && game.time() < end; ) {
            game.drag(200, 240, 100, 240).run(0.6f);
        }
        assertTrue("the robot is destroyed", !battle.robot.gameState.isAlive());
        assertTrue(game.until(5, () -> game.find(GameOverScreen.class).findActor("btnNext") != null));
        game.run(2.5f);
        int stars = game.save().getStars(5);
        assertTrue("stars saved", stars > 0);
        assertTrue("100 coins paid for each new star, saved: " + game.save().getCoins(),
                game.save().getCoins() >= 500 + 100 * stars);
        assertEquals("the next level is open", 7, game.save().getLevel());

        game.tap(400, 104); // Retry
        assertTrue(game.until(5, () -> game.screen() instanceof RobotLevel
                && ((RobotLevel) game.screen()).robotActor != battle));
        game.closeBriefing();
        // Never shooting, the player is knocked about by the robot until the clock runs out.
        assertTrue(game.until(40, () -> game.find(ReviveUI.class) != null));
        long coins = game.save().getCoins();
        game.run(1).tap(539.5f, 294);
        assertTrue(game.until(3, () -> game.find(GameOverScreen.class) != null
                && game.find(GameOverScreen.class).findActor("btnShop") != null));
        assertEquals("the defeat panel pays nothing", coins, game.save().getCoins());
    }
}
