/*
 * Three status effects that attach a visual actor to a fighter and keep it on one of the fighter's
 * physics bodies every frame. Each one reads pixel offsets and a percentage scale from the
 * fighter's skeleton-data timeline properties. It then turns the body's world position into stage
 * coordinates as offset plus position times the screen's unit scale. The shield and stimulant
 * behaviours call applySuper on the passed effect before building their actor, and remove that
 * actor in onTick. The HP buff heals a share of max HP and adds a spine effect that follows the
 * torso.
 */
package com.game.newworld.boxing;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.alralor.scene.CustomProperties;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.LevelData;
import com.alralor.scene.SkeletonActor;
import com.app.scene.action.FrameAnimationAction;
import com.app.scene.actor.TextureRegionActor;
import com.vellalio.smafdz.newworld.ActorLayer;
import com.vellalio.smafdz.newworld.EffectFactory;
import com.vellalio.smafdz.newworld.EffectHolder;
import com.vellalio.smafdz.newworld.GameScene;
import com.vellalio.smafdz.newworld.HpComponent;
import com.vellalio.smafdz.newworld.SpineFactory;
import com.vellalio.smafdz.newworld.SpineInfo;
import com.vellalio.smafdz.newworld.StatusEffect;
import com.alralor.scene.platform.Platform;

public final class BoxingEffects {

    /**
     * Keeps the body, unit scale and actor between calls; shield is assigned only in onApply, so
     * onTick and getActor depend on onApply having run to completion first.
     */
    public static final class ShieldEffect
            implements StatusEffect.ShieldBehavior {
        LevelData host;
        Body body;
        float scale;
        TextureRegionActor shield;

        @Override
        public void onApply(StatusEffect effect, EffectHolder holder) {
            Fighter fighter = (Fighter) holder.getOwner();
            // With no owner the method returns before body or shield is set; a non-Fighter owner
            // fails the cast above instead.
            if (fighter == null) return;

            body = fighter.getUpperBody();
            ((StatusEffect.ShieldEffect) effect).applySuper(holder);
            // Property names are read from the fighter's timeline; offsets default to 0 and the
            // scale percentage to 100.
            host = fighter.skeletonData;
            CustomProperties props = host.getTimeline();
            int offsetX = CustomProperties.getInteger(props, "shieldOffx",
                    Integer.valueOf(0));
            int offsetY = CustomProperties.getInteger(props, "shieldOffy",
                    Integer.valueOf(0));
            int percent = CustomProperties.getInteger(props, "shieldScale",
                    Integer.valueOf(100));
            // A percentage of 150 gives a factor of 1.5, and the default 100 gives 1.0.
            float shieldScale = percent / 100.0F;
            // The cast requires the current screen to be a BoxingScreen; with unit scale 4, a body
            // at (10, 5) and offsets (3, 0), the shield sits at (43, 20).
            BoxingScreen arena = (BoxingScreen) GeomUtil.getGame().getCurrentScreen();
            scale = arena.getUnitScale();

            // Follows the fighter's upper body every frame
            shield = new TextureRegionActor(null) {
                @Override
                public void act(float delta) {
                    super.act(delta);
                    // The field is read on every frame, so setting body to null freezes the shield
                    // at its last position instead of failing.
                    Body attached = ShieldEffect.this.body;
                    if (attached != null) {
                        Vector2 bodyPos = attached.getPosition();
                        float targetX = offsetX
                                + bodyPos.x * ShieldEffect.this.scale;
                        float targetY = offsetY
                                + bodyPos.y * ShieldEffect.this.scale;
                        setPosition(targetX, targetY);
                    }
                }
            };

            // The initial position uses the same formula as act, so the shield is in place on the
            // first frame before any act runs.
            Vector2 startPos = body.getPosition();
            shield.setPosition(offsetX + startPos.x * scale,
                    offsetY + startPos.y * scale);
            shield.setScale(shieldScale);
            TextureAtlas atlas = GeomUtil.loadAtlas("bomb.atlas");
            // Frames are collected as wudi1, wudi2 and so on until the first missing index, so a
            // gap in numbering ends the sequence early.
            Array<TextureRegion> frames = new Array(4);
            TextureAtlas.AtlasRegion region;
            for (int i = 1; (region = atlas.findRegion("wudi" + i)) != null; i++) {
                frames.add(region);
            }
            // A repeat count of -1 loops the frame animation until onTick clears the actions.
            shield.addAction(Actions.repeat(-1, new FrameAnimationAction(
                    frames)));

            // When the fighter sits inside an ActorLayer, the shield goes to that layer's parent;
            // with no parent group the shield is built but never shown.
            Group parent = fighter.getParent();
            if (parent instanceof ActorLayer) {
                parent = parent.getParent();
            }
            if (parent != null) {
                parent.addActor(shield);
            }
        }

        @Override
        public void onTick() {
            // Clearing stops the looping frames first, then the shield fades to transparent over
            // 0.15 seconds and detaches itself from its parent.
            shield.clearActions();
            SequenceAction action = Actions.sequence(Actions.alpha(0.0F, 0.15F),
                    Actions.removeActor());
            shield.addAction(action);
        }

        @Override
        public TextureRegionActor getActor() {
            return shield;
        }
    }

    /**
     * One-shot heal plus a following spine effect; getValue() supplies the heal percentage applied
     * in apply.
     */
    public static final class HpBufEffect extends StatusEffect {
        float offsetX;
        float offsetY;
        float scale;

        public HpBufEffect(int duration) {
            super(0.0F, duration);
        }

        @Override
        public void apply(EffectHolder holder) {
            super.apply(holder);
            Fighter fighter = (Fighter) holder.getOwner();
            // Without an owner or an "hp" part, nothing is healed or shown, although super.apply
            // has already run.
            if (fighter == null) return;

            HpComponent hpComponent = (HpComponent) fighter
                    .getPart("hp");
            if (hpComponent == null) return;

            int maxHp = hpComponent.getMaxHp();
            // Integer maths multiplies before dividing: max HP 250 at value 20 heals 5000/100 =
            // 50, and 99 at 10 heals 9 rather than 0.
            int healAmount = maxHp * getValue() / 100;
            hpComponent.getHp();
            hpComponent.applyHpChange(healAmount);

            LevelData host = fighter.skeletonData;
            CustomProperties props = host.getTimeline();
            int percent = CustomProperties.getInteger(props, "hpScale",
                    Integer.valueOf(100));
            float sizeScale = percent / 100.0F;
            int spawnX = CustomProperties.getInteger(props, "hpOffx",
                    Integer.valueOf(0));
            int spawnY = CustomProperties.getInteger(props, "hpOffy",
                    Integer.valueOf(0));
            // The buff is drawn at 60% of the configured size and 10 pixels below the configured y
            // offset, so the defaults give scale 0.6 and offset -10.
            float bufScale = sizeScale * 0.6F;
            float bufY = spawnY - 10;
            // The offsets go into fields because the tracking action below reads them on every
            // frame.
            offsetX = spawnX;
            offsetY = bufY;

            BoxingScreen arena = (BoxingScreen) GeomUtil.getGame().getCurrentScreen();
            scale = arena.getUnitScale();

            Vector2 bodyPos = fighter.torso.getPosition();
            float bufX = spawnX + bodyPos.x * scale;
            float bufYPos = bufY + bodyPos.y * scale;

            SpineInfo info = Platform.getInstance().getGameData().getSpine("BufHp");
            Actor bufActor = EffectFactory.createEffect(info, "animation");

            // Keeps the effect on the fighter until its torso is gone
            bufActor.addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    // The action returning true ends it, so tracking stops once torso is null;
                    // returning false keeps it running each frame.
                    Body body = fighter.torso;
                    if (body == null) {
                        return true;
                    } else {
                        Vector2 pos = body.getPosition();
                        actor.setPosition(offsetX + pos.x * scale,
                                offsetY + pos.y * scale);
                        return false;
                    }
                }
            });

            // The initial placement matches the tracking formula, so the effect does not jump on
            // its first frame.
            bufActor.setPosition(bufX, bufYPos);
            bufActor.setScale(bufScale);
            // Unlike the shield, this goes to the fighter's direct parent even when that is an
            // ActorLayer; with no parent it is never added.
            Group parent = fighter.getParent();
            if (parent != null) {
                parent.addActor(bufActor);
            }
        }
    }

    /**
     * Keeps the owner and the created actor so onTick can remove the actor later.
     */
    public static final class StimulantEffect
            implements StatusEffect.StimulantBehavior {
        Fighter owner;
        SkeletonActor effect;

        @Override
        public void onApply(StatusEffect effect, EffectHolder holder) {
            owner = (Fighter) holder.getOwner();
            ((StatusEffect.StimulantEffect) effect).applySuper(holder);
            CustomProperties props = owner.skeletonData.getTimeline();
            int offsetX = CustomProperties.getInteger(props, "xxOffx",
                    Integer.valueOf(0));
            // The y offset defaults to -55 pixels below the body, and the drawn size is 70% of the
            // configured percentage (100 gives 0.7).
            int offsetY = CustomProperties.getInteger(props, "xxOffy",
                    Integer.valueOf(-55));
            int percent = CustomProperties.getInteger(props, "xxScale",
                    Integer.valueOf(100));
            float bodyScale = percent / 100.0F;
            float scale = bodyScale * 0.7F;
            BoxingScreen arena = (BoxingScreen) GeomUtil.getGame().getCurrentScreen();
            float unitScale = arena.getUnitScale();
            Body body = owner.getUpperBody();
            SpineInfo info = Platform.getInstance().getGameData().getSpine("BufStimulant");
            // The anonymous actor captures the upper body and offsets and moves to offset plus
            // body position times unit scale after each act.
            SkeletonActor actor = new SkeletonActor(SpineFactory.loadSpine(info)) {
                final float factor = unitScale;

                @Override
                public void act(float delta) {
                    super.act(delta);
                    Vector2 pos = body.getPosition();
                    setPosition(offsetX + pos.x * factor,
                            offsetY + pos.y * factor);
                }
            };
            this.effect = actor;
            // Places the actor once before it is added, so the first frame already shows it on the
            // body.
            Vector2 pos = body.getPosition();
            actor.setPosition(offsetX + pos.x * unitScale,
                    offsetY + pos.y * unitScale);
            actor.setScale(scale);
            actor.getSkeleton().m(info.getParam("animation"), true);
            // Added to the owner's stage root, not its parent group; if the owner is on no stage
            // the actor is never shown.
            Stage stage = owner.getStage();
            if (stage != null) {
                stage.addActor(actor);
            }
        }

        @Override
        public void onTick() {
            // First notifies the current scene's event queue, only when a scene exists, then
            // removes the actor.
            GameScene scene = GameScene.current();
            if (scene != null) {
                scene.getEventQueue().dispatch(null, 133);
            }

            Actor actor = effect;
            // effect is null if onApply never reached its assignment; in that case only the event
            // is sent.
            if (actor != null) {
                actor.clearActions();
                actor.remove();
            }
        }
    }
}
