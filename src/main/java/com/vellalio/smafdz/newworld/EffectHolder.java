/*
 * Keeps a list of timed StatusEffects on an actor and manages the ice-freeze visuals. addEffect
 * applies an effect to this holder before storing it. Each frame, update advances every timer;
 * once a timer passes its duration, it calls the effect's update and drops the effect.
 * clearEffects does the same for all effects at once. The static helpers handle the IceBlock
 * overlay component, which freezes the owner's time scale, and a stage-level spine named
 * "ice-actor" that spawnIceActor creates and playIceBreak fades out.
 */
package com.vellalio.smafdz.newworld;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.SkeletonActor;
import com.app.scene.actor.TextureRegionActor;
import com.alralor.scene.components.Behavior;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.platform.Platform;

import java.util.ArrayList;
import java.util.List;

public class EffectHolder extends Behavior {
        List<StatusEffect> effects = new ArrayList<>();

        /**
         * Freezes the actor before attaching the overlay and returns IceBlock.block, which only
         * onAdded sets.
         */
        public static Actor createIceBlock(ComponentActor actor) {
            actor.setTimeScale(0);
            IceBlock iceBlock = new IceBlock();
            actor.addComponent(iceBlock);
            return iceBlock.block;
        }

        public static void removeIceBlock(ComponentActor actor) {
            IceBlock iceBlock = actor.getComponent(IceBlock.class);
            if (iceBlock != null) {
                actor.removeComponent(iceBlock);
            }
        }

        public final void addEffect(StatusEffect effect) {
            effect.apply(this);
            effects.add(effect);
        }

        /**
         * Matches the exact runtime class, so subclasses of clazz are not found; the earliest
         * added match wins, else null.
         */
        public final <T> T findEffect(Class<T> clazz) {
            for (StatusEffect effect : effects) {
                if (effect.getClass() == clazz) {
                    return (T) effect;
                }
            }
            return null;
        }

        /**
         * Returns quietly with no current scene or no actor named "ice-actor"; the found actor is
         * cast to SkeletonActor.
         */
        public static void playIceBreak() {
            GameScene scene = GameScene.current();
            if (scene == null) return;
            Actor actor = scene.getStage2().getRoot().findActor("ice-actor");
            if (actor == null) return;
            SkeletonActor spine = (SkeletonActor) actor;
            SpineInfo data = Platform.getInstance().getGameData().getSpine("BufIce");
            com.esotericsoftware.spine.p state = spine.getSkeleton();
            state.m(data.getParam("out"),false);
            float dur = state.i(0).a().a();
            // The fade lasts dur plus 0.05 seconds, then removeActor takes the spine off the
            // stage.
            spine.addAction(Actions.sequence(Actions.alpha(0, dur + 0.05f), Actions.removeActor()));
        }

        public static Actor spawnIceActor() {
            Platform platform = Platform.getInstance();
            SpineInfo data = platform.getGameData().getSpine("BufIce");
            GeomUtil.loadAtlas(data.getCodeC());
            SkeletonActor sa = new SkeletonActor(platform.loadSkeletonData(data, false));
            sa.getState().t();
            sa.setPosition(400, 0);
           sa.getSkeleton().m(data.getParam("animation"), false);
            GameScene si = GameScene.current();
            // With no current scene the actor is still built and named but not placed on any
            // stage.
            if(si != null) {
                si.getStage2().addActor(sa);
                sa.toBack();
            }
            sa.setName("ice-actor");
            return sa;
        }

        public final void clearEffects() {
            // Ends every effect regardless of its timer, last to first, then empties the list.
            for (int i = effects.size(); --i >= 0; ) {
                effects.get(i).update();
            }
            effects.clear();
        }

    @Override
    public final void update(float delta) {
        // Uses the global frame delta rather than the delta parameter. The test is strictly
        // greater, so a zero-duration effect ends on the first frame with positive delta.
        float deltaTime = Gdx.graphics.getDeltaTime();
            // iterate backwards so expired effects can be removed in place
            for (int i = effects.size(); --i >= 0; ) {
                StatusEffect effect = effects.get(i);
                effect.timer += deltaTime;
                if(effect.timer > effect.duration){
                    effect.update();
                    effects.remove(i);
                }
            }
        }

    public static class IceBlock extends Behavior {
        TextureRegionActor block;

        @Override
        public final void update(float delta) {
        }

        @Override
        public final void onAdded() {
            super.onAdded();
            ComponentActor actor = getOwner();
            if (actor != null) {
                TextureAtlas atlas = GeomUtil.loadAtlas("bomb.atlas");
                TextureRegionActor block = new TextureRegionActor(null);
                this.block = block;
                float x = actor.getX(), y = actor.getY();
                // The owner must carry a ValueComponent named "char-data" holding CharData, as
                // CharComponent.setupEntity adds.
                ValueComponent v = (ValueComponent) actor.getPart("char-data");
                CharData data = (CharData) v.value;
                TextureAtlas.AtlasRegion region = atlas.findRegion(data.getString("iceName", "iceBlock"));
                block.setRegion(region);
                float dx = data.getInt("iceOffx", 0), dy = data.getInt("iceOffy", 0);
                x += dx;
                y += dy;
                // iceScale is a percentage: 80 gives 0.8, and a missing key gives 1.
                float scale = data.getInt("iceScale", 100) / 100f;
                block.setPosition(x, y);
                block.setScale(scale);
                block.setRotation(actor.getRotation());
                // Starts fully transparent, waits 0.6 seconds, then fades to alpha 0.6 over 0.2
                // seconds.
                block.setColor(1,1,1, 0);
                AlphaAction action = Actions.alpha(0.6f, 0.2f);
                SequenceAction seq2 = Actions.sequence(Actions.delay(0.6f), action);
                block.addAction(seq2);

                Group root = actor.getParent();
                // When the owner sits in an ActorLayer, the overlay goes to that layer's parent
                // instead.
                if(root instanceof ActorLayer) {
                    root = root.getParent();
                }
                if(root != null) {
                    root.addActor(block);
                }
            }
        }

        @Override
        public final void onRemoved() {
            final Actor block = this.block;
            // Copied into final locals before super.onRemoved so the delayed Runnable still holds
            // them; after the 0.5-second fade the owner's time scale returns to 1, ending the
            // freeze createIceBlock started.
            final ComponentActor owner = getOwner();
            if (block != null) {
                SequenceAction action = Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(new Runnable(){
                    @Override
                    public void run(){
                        if(owner != null){
                            owner.setTimeScale(1f);
                        }
                    }
                }), Actions.removeActor());
                block.addAction(action);
            }
            super.onRemoved();
        }
    }
}
