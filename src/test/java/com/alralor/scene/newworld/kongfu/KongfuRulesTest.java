/*
 * Walks the game from the main menu into the kung fu level and, while the mission briefing keeps
 * it paused, calls the level's attack methods directly to check damage, facing and reach of hits
 * both ways. The spawn helper takes a thug from the level's own spawner, registers and places it,
 * and hp reads a thug's health. Only at the end is the briefing closed, so that a lethal blow can
 * end play and bring up the revive offer.
 */
package com.alralor.scene.newworld.kongfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alralor.scene.GameHost;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.SpineComponent;
import com.game.entry.MainMenuScreen;
import com.melvonex.newworld.ui.MapScreen;
import com.melvonex.newworld.ui.ReviveUI;
import com.melvonex.newworld.ui.WarningScreen;
import com.vellalio.smafdz.newworld.CharComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The kung fu rules of hits (kfHero: light 10, heavy 20; kfThug: hp 50, attackRadius 90), checked on the level the
 * game opens while its mission briefing holds it still.
 */
@RunWith(RobolectricTestRunner.class)
public class KongfuRulesTest {
    /**
     * The fighter must be added to level.enemies, since that is the list the defeat check at the
     * end of the first part reads. The position and facing are set after the actor is in the
     * effect layer.
     */
    static ComponentActor spawn(KongfuLevel level, float x, boolean facingLeft) {
        ComponentActor actor = level.spawner.advance(10);
        level.enemies.add(actor.getComponent(KungfuFighter.class));
        level.effectLayer.addActor(actor);
        actor.setX(x);
        CharComponent.getRenderComponent(actor).getSkeleton().f(facingLeft);
        return actor;
    }

    static int hp(ComponentActor enemy) {
        return enemy.getComponent(KungfuFighter.class).health.getHp();
    }

    @Test
    public void punchesHitTheFacingSideAndBlowsHitTheHero() throws Exception {
        GameHost.assumeNativeLibraries();
        final GameHost game = GameHost.start("l=4,FM=false,tutK=false");
        assertTrue(game.until(12, () -> game.screen() instanceof MainMenuScreen));
        // One second of frames, then the menu's Play button.
        game.run(1).tap(400, 185);
        assertTrue(game.until(3, () -> game.screen() instanceof MapScreen));
        game.tap(400, 240);
        // The level's warning screen is its mission briefing; the level is read only once it is
        // up.
        assertTrue(game.until(10, () -> game.find(WarningScreen.class) != null));
        KongfuLevel level = ((KongfuScreen) game.screen()).getFighter();
        // The damage checks below depend on this: hits are dealt by direct calls while nothing in
        // the level moves on its own.
        assertTrue("the briefing holds the level", level.paused);
        KungfuPlayer hero = level.getHero();
        SpineComponent heroSpine = CharComponent.getRenderComponent(hero.getOwner());

        // A thug 70 px left of the hero: only punches thrown to the left reach it.
        ComponentActor thug = spawn(level, 330, false);
        // With the thug at 330 and the hero 70 px to its right, only the flipped hero faces it.
        hero.setFlipped(false);
        level.attackNearby(heroSpine, false);
        assertEquals("a punch to the right misses a thug on the left", 50, hp(thug));
        hero.setFlipped(true);
        level.attackNearby(heroSpine, false);
        // 50 - 10 = 40.
        assertEquals("a light punch takes lightPower", 40, hp(thug));
        level.attackNearby(heroSpine, true);
        // The true flag makes it the heavy punch: 40 - 20 = 20.
        assertEquals("the heavy last punch takes heavyPower", 20, hp(thug));
        thug.setX(250);
        level.attackNearby(heroSpine, false);
        // The thug is now 150 px from the hero, so this punch misses.
        assertEquals("150 px away is out of reach", 20, hp(thug));
        thug.setX(330);
        level.attackNearby(heroSpine, false);
        // Two light punches at 70 px: 20 - 10 - 10 = 0, which removes the thug.
        level.attackNearby(heroSpine, false);
        assertFalse("the thug is down", level.enemies.contains(thug.getComponent(KungfuFighter.class), true));
        assertEquals("and counted", 1, level.scoreCounter.getCount());

        // A thug's blow reaches the hero within its attackRadius, facing him.
        ComponentActor second = spawn(level, 470, true);
        KungfuFighter fighter = second.getComponent(KungfuFighter.class);
        level.tryAttack(fighter, 6, 1);
        // A blow of 6 leaves the hero at 94.
        assertEquals(94, hero.health.getHp());
        CharComponent.getRenderComponent(second).getSkeleton().f(false);
        level.tryAttack(fighter, 6, 1);
        assertEquals("a blow to the other side misses", 94, hero.health.getHp());
        CharComponent.getRenderComponent(second).getSkeleton().f(true);
        // 520 - 400 = 120 px, more than the 90 px attackRadius.
        second.setX(520);
        level.tryAttack(fighter, 6, 1);
        assertEquals("120 px away is beyond attackRadius", 94, hero.health.getHp());

        // With the briefing closed, a lethal blow ends play and brings the revive offer.
        game.run(0.5f).tap(400, 240);
        assertTrue(game.until(3, () -> game.find(WarningScreen.class) == null));
        second.setX(470);
        // 100 damage is more than the 94 the hero has left.
        level.tryAttack(fighter, 100, 1);
        assertFalse(hero.health.isAlive());
        assertEquals(3, level.phase);
        assertTrue(game.until(3, () -> game.find(ReviveUI.class) != null));
    }
}
