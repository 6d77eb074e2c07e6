package com.alralor.scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs the game from StickActivity for run.seconds of game time, with the taps of
 * run.taps ("t:x,y" a tap at stage coordinates, "t:back", "t:drag:x1,y1,x2,y2", separated by ';') and the saved
 * progress of run.prefs, printing each screen change and at the end the saved progress. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void run() throws Exception {
        GameHost.assumeNativeLibraries();
        float seconds = Float.parseFloat(System.getProperty("run.seconds", "10"));
        GameHost game = GameHost.start(System.getProperty("run.prefs", ""));
        for (String step : System.getProperty("run.taps", "").split(";")) {
            if (step.trim().isEmpty()) continue;
            String[] part = step.trim().split(":");
            game.run(Float.parseFloat(part[0]) - game.time());
            if (part[1].equals("back")) {
                System.out.printf("%6.2f s  back%n", game.time());
                game.back();
            } else if (part[1].equals("drag")) {
                String[] p = part[2].split(",");
                System.out.printf("%6.2f s  drag %s%n", game.time(), part[2]);
                game.drag(Float.parseFloat(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3]));
            } else {
                String[] p = part[1].split(",");
                System.out.printf("%6.2f s  tap %s%n", game.time(), part[1]);
                game.tap(Float.parseFloat(p[0]), Float.parseFloat(p[1]));
            }
        }
        game.run(seconds - game.time());
        System.out.println("saved: " + game.progress());
    }
}
