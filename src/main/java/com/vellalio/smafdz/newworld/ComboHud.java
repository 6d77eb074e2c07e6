/*
 * Shows a kill count as a digit label with a backdrop, pops both with a bounce-scale animation
 * when the count changes, and hides them after a display period. The constructor loads digit glyph
 * fonts and combo/kill regions from sceneui.atlas and attaches one Pulse action to killLabel.
 * Calling pulse.show(kills) writes the number into killText and restarts or extends the timers,
 * which Pulse.act then advances each frame. Pulse works directly on the outer killText, killLabel
 * and killBackdrop, so show can only run after the constructor has created them.
 */
package com.vellalio.smafdz.newworld;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.GlyphFont;
import com.app.scene.actor.TexStringActor;
import com.app.scene.actor.TextureRegionActor;

/**
 * 连击 / 连杀数字的屏幕提示。
 */
public final class ComboHud {
    // These variables ----------------------------------------
    Group root;

    // Sub Actors ---------------------------------------------
    final Array<GlyphFont> digitActors = new Array<GlyphFont>(4);
    final Array<TextureRegion> comboRegions = new Array<TextureRegion>(4);
    final Array<TextureRegion> killRegions = new Array<TextureRegion>(4);

    // Data ---------------------------------------------------
    final StringBuilder comboText = new StringBuilder(3);
    final StringBuilder killText = new StringBuilder(3);

    int lastCombo = -1;
    int lastKills = -1;

    Pulse pulse = new Pulse();

    // Actors
    TexStringActor comboLabel;
    TextureRegionActor comboBackdrop;

    TexStringActor killLabel;
    TextureRegionActor killBackdrop;

    // Action Defines -----------------------------------------
    /**
     * 显示连杀数字并弹跳缩放，剩余时间用完后隐藏。
     */
    final class Pulse extends Action {
        Pulse() {
        }

        /**
         * Used as the display time in seconds, not as a scale: show restores 2.2 s on a fresh or
         * restarted pulse.
         */
        final float maxScale = 0.2f + 2;
        /**
         * Length in seconds of each bounce from minScale to peakScale, and also the threshold that
         * decides whether show restarts the label bounce.
         */
        float showTime = 0.2f;

        float startScale = 2;
        float minScale = 0.3f;
        float peakScale = 1.2f;

        /**
         * A value of -1 marks idle. act turns -1 into 0 on its first frame without adding that
         * frame's delta, so a bounce starts exactly at minScale. This timer drives killLabel's
         * scale, while killTimer drives killBackdrop's.
         */
        float comboTimer = -1;
        float killTimer = -1;

        float remaining;
        boolean active = false;

        final void show(int kills) {
            killText.setLength(0);
            killText.append(kills);

            // killTimer below 0 means the pulse is idle, so the display time starts over at 2.2 s.
            if (killTimer < 0){
                remaining = maxScale;
            }else {
                // While the label is still bouncing, the bounce time it has left is added; for
                // example, comboTimer 0.05 adds 0.15 s. Once comboTimer reaches showTime, the max
                // with 0 adds nothing here.
                remaining += Math.max(0, showTime - comboTimer);
                // Once the label's bounce has reached showTime, a new count
                // restarts the bounce and the full display time.
                if (comboTimer >= showTime) {
                    comboTimer = 0;
                    remaining  = maxScale;
                    killLabel.setScale(minScale);
                }
            }

            // Visibility is switched on here and is switched off only by act, when remaining drops
            // below zero.
            active = true;
            killLabel.setVisible(true);
            killBackdrop.setVisible(true);
        }

        @Override
        public final boolean act(float delta) {
            if (active) {
                if (killTimer < showTime) {
                    if (killTimer < 0) {
                        killTimer = 0;
                    }else {
                        killTimer += delta;
                    }

                    // The progress killTimer / showTime is capped at 1, so the frame that pushes
                    // the timer past 0.2 s lands exactly on peakScale 1.2 before this branch stops
                    // running.
                    float scale = Interpolation.bounceOut.apply(minScale, peakScale, Math.min(1, killTimer / showTime));
                    killBackdrop.setScale(scale);
                }

                if (comboTimer < showTime) {
                    if (comboTimer < 0) {
                        comboTimer = 0;
                    }else {
                        comboTimer += delta;
                    }
                    float scale = Interpolation.bounceOut.apply(minScale, peakScale, Math.min(1, comboTimer / showTime));
                    killLabel.setScale(scale);
                }

                // remaining counts down while the bounces run as well, so an uninterrupted show
                // hides everything 2.2 s after it started.
                remaining -= delta;
                if (remaining < 0) {
                    killLabel.setVisible(false);
                    killBackdrop.setVisible(false);

                    // Restoring the -1 sentinel and minScale makes the next show start from the
                    // idle state.
                    killTimer = comboTimer = -1;
                    active = false;

                    killLabel.setScale(minScale);
                    killBackdrop.setScale(minScale);
                }
            }
            // Returning false keeps the action attached to killLabel for good, so every show
            // reuses this same Pulse.
            return false;
        }
    }

    // Utils --------------------------------------------------
    /**
     * 返回第一个大于 value 的边界下标；都不大于时返回 bounds.length；value 不为正时返回 -1。
     */
    static int tierIndex(int[] bounds, int value) {
        // Example with bounds {10, 20, 30}: 5 gives 0, 15 gives 1, and 30 or 35 give 3, because a
        // value equal to a bound is not below it; 0 and negative values give -1.
        if (value > 0) {
            for (int i = 0; i < bounds.length; i++) {
                if (value < bounds[i]) {
                    return i;
                }
            }
            return bounds.length;
        }
        else {
            return -1;
        }
    }

    final static void popIn(Actor target) {
        // Setting the start scale directly makes the 0.4 s bounceOut always run from 0.3 to 1.2,
        // whatever scale the actor had before.
        target.setScale(0.3f);
        target.addAction(Actions.scaleTo(1.2f, 1.2f, 0.4f, Interpolation.bounceOut));
    }

    public ComboHud(){
        final char[] tags = {'1', '2', '3'};

        final TextureAtlas atlas = GeomUtil.loadAtlas("sceneui.atlas");
        // Each tag c adds a glyph font from the regions prefixed "et"+c, plus the "combo"+c and
        // "kills"+c regions, so the three arrays line up by index.
        for (int i =0;i<tags.length;i++) {
            final char c = tags[i];

            GlyphFont actor = new GlyphFont();
            actor.loadGlyphs(atlas, "et"+c);
            digitActors.add(actor);

            comboRegions.add(atlas.findRegion("combo"+c));
            killRegions.add(atlas.findRegion("kills"+c));
        }

        // Both labels use the first glyph font and receive the StringBuilder objects themselves,
        // not String snapshots; show rewrites killText in place.
        comboLabel = new TexStringActor(digitActors.first(), comboText);
        // The backdrops start with no region.
        comboBackdrop = new TextureRegionActor(null);

        killLabel = new TexStringActor(digitActors.first(), killText);
        killBackdrop = new TextureRegionActor(null);

        // Pulse is attached once here and advances whenever killLabel.act runs.
        killLabel.addAction(pulse);
    }
}
