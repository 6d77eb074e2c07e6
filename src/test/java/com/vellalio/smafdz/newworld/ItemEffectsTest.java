/*
 * Drives EffectHolder by hand at a fixed 1/30 s step, with libGDX's frame time replaced for the
 * test. It checks how shield, stimulant and value effects change the hits taken by an HpComponent
 * on the same actor. Ends replaces the effects' pictures and counts how often each effect ends,
 * which shows when a timed effect stops and that clearing ends each remaining one once.
 * Gdx.graphics is swapped before each test and put back after it, so other tests keep the real
 * one.
 */
package com.vellalio.smafdz.newworld;

import com.alralor.scene.components.ComponentActor;
import com.app.scene.actor.TextureRegionActor;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The timed effects the items put on a hero (EffectHolder, StatusEffect, HpComponent): the shield blocks hits for
 * ItemConfig's shield time, the stimulant ends after its time, an armour value cuts hits by its percent.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemEffectsTest {
    /**
     * One frame at 30 frames a second.
     */
    static final float STEP = 1 / 30f;
    Graphics graphics;

    /** The behaviour of a shield or stimulant without its picture: counts its ends. */
    static final class Ends implements StatusEffect.ShieldBehavior, StatusEffect.StimulantBehavior {
        int count;

        /**
         * Resets the effect's timer so that it counts from when it is applied.
         */
        public void onApply(StatusEffect effect, EffectHolder holder) {
            effect.timer = 0;
        }

        /**
         * The test reads each call as one end of the effect.
         */
        public void onTick() {
            count++;
        }

        public TextureRegionActor getActor() {
            return null;
        }
    }

    /** EffectHolder times its effects by libGDX's frame time. */
    @Before
    public void frameTime() {
        graphics = Gdx.graphics;
        // Every other Graphics method returns null, so any of them with a primitive return type
        // would throw NullPointerException when called.
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class[] {Graphics.class},
                (proxy, method, args) -> method.getName().equals("getDeltaTime") ? STEP : null);
    }

    @After
    public void restore() {
        Gdx.graphics = graphics;
    }

    /**
     * Runs round(seconds / STEP) frames: 0.2 s is 6 frames, and a time under half a step runs
     * none.
     */
    static void run(EffectHolder effects, float seconds) {
        for (int frames = Math.round(seconds / STEP); frames > 0; frames--) effects.update(STEP);
    }

    @Test
    public void effectsLastTheirTimeAndShieldAndArmourCutHits() {
        ComponentActor hero = new ComponentActor();
        HpComponent hp = new HpComponent(100);
        hero.addComponent(hp);
        EffectHolder effects = new EffectHolder();
        hero.addComponent(effects);

        Ends shield = new Ends();
        effects.addEffect(new StatusEffect.ShieldEffect(ItemConfig.getEffectTime(3), shield));
        // The shield blocks the hit, so the hp stays 100.
        hp.applyHpChange(-30);
        assertEquals(100, hp.getHp());
        run(effects, ItemConfig.getEffectTime(3) - 0.1f);
        hp.applyHpChange(-30);
        assertEquals(100, hp.getHp());
        assertEquals(0, shield.count);
        // The 0.2 s carries the run past the shield's time, so the shield ends once and is
        // removed; the next hit takes the full 30.
        run(effects, 0.2f);
        assertEquals(1, shield.count);
        assertNull(effects.findEffect(StatusEffect.ShieldEffect.class));
        hp.applyHpChange(-30);
        assertEquals(70, hp.getHp());

        Ends stimulant = new Ends();
        effects.addEffect(new StatusEffect.StimulantEffect(ItemConfig.getEffectTime(4), stimulant));
        // With this value effect a 30 hit takes 15, bringing the hp from 70 down to 55.
        effects.addEffect(new StatusEffect.ValueEffect(100, 50));
        run(effects, ItemConfig.getEffectTime(4) - 0.1f);
        assertEquals(0, stimulant.count);
        run(effects, 0.2f);
        assertEquals(1, stimulant.count);
        hp.applyHpChange(-30);
        assertEquals(55, hp.getHp());
        // Healing 100 from 55 stops at the 100 the HpComponent was made with.
        hp.applyHpChange(100);
        assertEquals(100, hp.getHp());

        // Ending all (the hero dies) ends each remaining effect once.
        effects.addEffect(new StatusEffect.ShieldEffect(ItemConfig.getEffectTime(3), shield));
        effects.clearEffects();
        // Ten more seconds end nothing a second time: the count goes from 1 to 2 only through
        // clearEffects. A 30 hit then takes the full 30 again, so the value effect is gone too.
        run(effects, 10);
        assertEquals(2, shield.count);
        hp.applyHpChange(-30);
        assertEquals(70, hp.getHp());
    }
}
