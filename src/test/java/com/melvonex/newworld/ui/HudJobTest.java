package com.melvonex.newworld.ui;

import com.alralor.scene.GameHost;
import com.alralor.scene.components.ComponentActor;
import com.app.scene.actor.TexStringActor;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.game.newworld.tower.Tower;
import com.game.newworld.tower.TowerGroup;
import com.vellalio.smafdz.newworld.HpComponent;
import com.vellalio.smafdz.newworld.LevelScreen;
import com.vellalio.smafdz.newworld.MissionTracker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 12: the in-level HUD's items, counters and missions, played on tower level 7 (bomb, ice, heal; "don't use bomb"). */
@RunWith(RobolectricTestRunner.class)
public class HudJobTest {
    static final float BOMB = 320, ICE = 400, HEAL = 480, ROW_Y = 40;

    /** The living enemies on screen (ComponentActors of the tower group that carry a Tower). */
    static List<ComponentActor> enemies(Actor actor, List<ComponentActor> found) {
        if (actor instanceof ComponentActor && ((ComponentActor) actor).getComponent(Tower.class) != null) {
            HpComponent hp = (HpComponent) ((ComponentActor) actor).getPart("hp");
            if (hp != null && hp.getHp() > 0 && actor.getX() > 0 && actor.getX() < 800) found.add((ComponentActor) actor);
        } else if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) enemies(child, found);
        }
        return found;
    }

    /** The combo number: the visible digit label that LevelScreen.positionUi puts on the HUD stage's root. */
    static String comboShown(LevelScreen level) {
        for (Actor actor : level.getStage2().getRoot().getChildren()) {
            if (actor instanceof TexStringActor && actor.isVisible() && actor.getX() == 190) return ((TexStringActor) actor).getText();
        }
        return null;
    }

    @Test
    public void itemsCountDownAndCountersAndMissionsShow() throws Exception {
        GameHost.assumeNativeLibraries();
        final GameHost game = GameHost.start("l=8,FM=false,tutT=false,rat=true,b0=2,b1=2,b2=2");
        game.run(6).tap(400, 185).run(1).tap(400, 240);
        assertTrue(game.until(10, () -> game.screen() instanceof LevelScreen && game.find(SceneUi.class) != null));
        final LevelScreen level = (LevelScreen) game.screen();
        final SceneUi hud = game.find(SceneUi.class);
        MissionTracker missions = level.getInventory();
        MissionTracker.Condition noBomb = missions.get(2);
        assertEquals("don't use bomb", noBomb.describe());
        assertEquals(3, game.find(ButtonRow.class).getButtonCount());
        TexStringActor enemiesLeft = hud.getExtra("headValue", TexStringActor.class);
        assertEquals("3", enemiesLeft.getText());

        // Heal once the tower is hurt: its bar rises, a heal is spent, and it is not counted as a bomb.
        assertTrue("the tower is hurt", game.until(30, () -> hud.progressBar.target < 0.8f));
        float hurt = hud.progressBar.target;
        game.tap(HEAL, ROW_Y).run(0.2f);
        assertEquals(1, game.save().getBoosterCount(2));
        assertTrue(hud.progressBar.target > hurt);
        assertTrue(noBomb.isMet(missions));

        // Ice freezes the enemies on screen and shows the ice.
        game.tap(ICE, ROW_Y).run(0.2f);
        assertEquals(1, game.save().getBoosterCount(1));
        assertNotNull(level.getStage2().getRoot().findActor("ice-actor"));
        TowerGroup towers = game.find(TowerGroup.class);
        List<ComponentActor> frozen = enemies(towers, new ArrayList<ComponentActor>());
        assertFalse(frozen.isEmpty());
        for (ComponentActor enemy : frozen) assertEquals(0f, enemy.getTimeScale(), 0f);

        // Two quick kills show combo 2 and count down the enemies left.
        assertTrue("combo 2 shows", game.until(8, () -> {
            if ("2".equals(comboShown(level))) return true;
            List<ComponentActor> targets = enemies(towers, new ArrayList<ComponentActor>());
            if (!targets.isEmpty()) game.tap(targets.get(0).getX(), targets.get(0).getY() + 30);
            return false;
        }));
        assertTrue(Integer.parseInt(enemiesLeft.getText()) < 3);

        // The bomb is spent, counted against "don't use bomb", then cools down: a second tap spends nothing.
        game.tap(BOMB, ROW_Y).run(0.2f);
        assertEquals(1, game.save().getBoosterCount(0));
        assertFalse(noBomb.isMet(missions));
        game.tap(BOMB, ROW_Y).run(0.2f);
        assertEquals(1, game.save().getBoosterCount(0));
    }
}
