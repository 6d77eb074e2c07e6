/*
 * Timed character status effects: a base class holding a duration, a timer and integer values,
 * with heal, reward, shield and stimulant variants. apply is the entry point when an effect is
 * placed on an EffectHolder, and update is the periodic hook; the base apply only zeroes the
 * timer. Shield and stimulant effects pass both calls to a behavior object. Its onApply resets the
 * timer through applySuper, reads offsets and scale from the owner's char-data part, and creates
 * an actor that follows an Anchor. Its onTick takes that actor down.
 */
package com.vellalio.smafdz.newworld;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.SkeletonActor;
import com.app.scene.action.FrameAnimationAction;
import com.app.scene.actor.TextureRegionActor;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.platform.Platform;

/**
 * 角色状态，Buf，debuf，无敌等效果
 */
public class StatusEffect {
    float duration = 0;
    float timer;
    /**
     * Holds the varargs array as passed; getValue reads only its first element.
     */
    int[] values = null;

    /**
     * 效果值
     */
    public final int getValue() {
        // Needs at least one value. The no-arg constructor leaves values null, and RewardEffect
        // and StimulantEffect pass none, so calling this on them throws.
        return values[0];
    }

    public void update() {
    }

    public StatusEffect(){
    }

    /**
     * Create an status effect
     */
    public StatusEffect(float duration, int ... value) {
        this.duration = duration;
        // Java passes varargs as an array, so a caller that hands in an existing int[] shares it
        // with this effect.
        this.values = value;
    }

    /**
     * 重置计时器
     * @param holder
     */
    public void apply(EffectHolder holder) {
        // Subclasses that override apply without calling super, such as RewardEffect, leave the
        // timer untouched. ShieldEffect and StimulantEffect reach this method through applySuper.
        timer = 0;
    }

    public final static class ActorAnchor implements Anchor {
        Actor actor;
        /**
         * Reads the actor's position on every call, so a follower tracks the actor as it moves,
         * and update has nothing to refresh.
         */
        public ActorAnchor(Actor a){
            this.actor = a;
        }

        @Override
        public final float getX() {
            return actor.getX();
        }

        @Override
        public final float getY() {
            return actor.getY();
        }

        @Override
        public final void update() {
        }
    };

    /**
     * Both followers call update before reading getX and getY, so an implementation can refresh
     * cached coordinates there.
     */
    public static abstract interface Anchor {
        float getX();
        float getY();

        void update();
    }

    public static abstract interface EffectListener {
        /**
         * @param effect 生效的效果
         * @param holder 效果容器
         */
        public void onApply(StatusEffect effect, EffectHolder holder);

        /**
         * Shield and stimulant behaviors use this to take down the actor their onApply created.
         */
        public void onTick();
    }

    public final static class HpHealEffect extends StatusEffect {
        /**
         * The number is a percentage of max HP, and the duration is 0.
         */
        public HpHealEffect(int hpPoints) {
            super(0, hpPoints);
        }

        @Override
        public final void apply(EffectHolder holder) {
            super.apply(holder);

            ComponentActor owner = holder.getOwner();
            if (owner == null) return;

            HpComponent hp = (HpComponent)owner.getPart("hp");
            if (hp==null) return;

            // Integer arithmetic truncates: max HP 333 at 10 percent heals 33, and max HP 500 at
            // 20 percent heals 100.
            int healHp = hp.getMaxHp() * values[0] / 100;
            int targetHp = hp.getHp() + healHp;
            hp.applyHpChange(healHp);


            // 效果
            ValueComponent valueComponent;
            // HP has already changed at this point, so a null char-data value skips only the
            // visual.
            valueComponent = (ValueComponent)owner.getPart("char-data");
            CharData data = (CharData)valueComponent.value;
            if (data == null) return;

            // hpScale is given in percent: the default 100 gives 1.0, and 150 gives 1.5.
            final float scale = data.getInt("hpScale", 100) / 100f;
            int xxOffx = data.getInt("hpOffx", 0);
            int xxOffy = data.getInt("hpOffy", 0);

            final float x = owner.getX() + xxOffx;
            final float y = owner.getY() + xxOffy;

            SpineInfo spineInfo;

            spineInfo = Platform.getInstance().getGameData().getSpine("BufHp");
            Actor buf = EffectFactory.createEffect(spineInfo, "animation");
            buf.setPosition(x, y);
            buf.setScale(scale);
            // The spine is added to the owner's parent group, at the owner's position plus the
            // offsets.
            owner.getParent().addActor(buf);
        }
    }

    public final static class RewardEffect extends StatusEffect {
        public RewardEffect(float duration) {
            super(duration);
        }

        @Override
        public final void update() {
            // Each update dispatches event 132 to the current scene's event queue and does nothing
            // when no scene is current.
            GameScene gs = GameScene.current();
            if (gs == null) return;

            gs.getEventQueue().dispatch(null, 132);
        }

        /**
         * The timer is left untouched, because the base apply is not called.
         */
        @Override
        public final void apply(EffectHolder holder) {}
    }

    public static class ValueEffect extends StatusEffect {
        public ValueEffect(float duration, int value) {
            super(duration, value);
        }
    }

    public final static class ShieldBehaviorImpl implements ShieldBehavior {
        /**
         * Can be set with setAnchor before onApply; otherwise onApply falls back to following the
         * owner.
         */
        Anchor anchor;
        TextureRegionActor actor;


        @Override
        public final void onTick() {
            // Does nothing if onApply created no actor. clearActions also stops the repeating frame
            // animation before the 0.15 s fade and removal.
            if (actor == null) return;
            actor.clearActions();

            SequenceAction action = Actions.sequence(
                    Actions.alpha(0f, 0.15f),
                    Actions.removeActor()
            );
            actor.addAction(action);
        }

        public final void setAnchor(Anchor anchor) {
            this.anchor = anchor;
        }

        @Override
        public final TextureRegionActor getActor() {
            return actor;
        }

        @Override
        public final void onApply(StatusEffect effect, EffectHolder holder) {
            ComponentActor owner = holder.getOwner();
            if (owner == null) return;

            // Requires a ShieldEffect; any other StatusEffect throws ClassCastException here. The
            // timer is reset before the char-data checks, so an owner without char-data still gets
            // the reset.
            ShieldEffect shield = (ShieldEffect)effect;
            shield.applySuper(holder);

            // The anchor is kept across applies, so a second onApply reuses the first one.
            if (anchor == null) anchor = new ActorAnchor(owner);

            ValueComponent valueComponent = (ValueComponent)owner.getPart("char-data");

            CharData data = (CharData)valueComponent.value;
            if (data == null) return;

            // 内部类使用的偏移与缩放
            final int offx = data.getInt("shieldOffx", 0);
            final int offy = data.getInt("shieldOffy", 0);

            final float scale = data.getInt("shieldScale", 100) / 100f;

            // Overriding draw moves the shield to the anchor just before each draw, so it follows
            // the owner without an action of its own.
            this.actor = new TextureRegionActor(null) {
                @Override
                public final void draw(SpriteBatch batch, float parentAlpha) {
                    ShieldBehaviorImpl.this.anchor.update();
                    setPosition(ShieldBehaviorImpl.this.anchor.getX() + offx, ShieldBehaviorImpl.this.anchor.getY() + offy);
                    Anchor current = ShieldBehaviorImpl.this.anchor;
                    super.draw(batch, parentAlpha);
                }
            };
            final TextureRegionActor actor = this.actor;
            // The initial position matches what draw computes, for any code that reads it before
            // the first draw.
            actor.setPosition(anchor.getX() + offx, anchor.getY() + offy);
            actor.setScale(scale);

            /*
             * make animation effects here...
             */
            TextureAtlas atlas = GeomUtil.loadAtlas("bomb.atlas");
            Array<TextureRegion> regions = new Array<TextureRegion>(4);

            // Frames wudi1, wudi2 and so on are collected until a name is missing; if none exist,
            // the animation gets an empty list.
            int i = 1;
            while(true) {
                TextureAtlas.AtlasRegion ar = atlas.findRegion("wudi" + i++);
                if (ar == null) break;
                regions.add(ar);
            }
            actor.addAction(Actions.repeat(-1, new FrameAnimationAction(regions)));

            Group stage = owner.getParent();
            // 如果是ActorLayer，加到它的父节点
            if (stage instanceof ActorLayer) stage = stage.getParent();
            // With no parent group, the shield actor is created but added nowhere.
            if (stage != null) stage.addActor(actor);
        }
    }

    public final static class StimulantBehaviorImpl implements StimulantBehavior{
        Anchor anchor;

        SkeletonActor actor;
        SpineInfo stimulant;

        @Override
        public final void onTick() {
            // Dispatches event 133, then removes the spine at once, without the fade the shield
            // uses.
            GameScene gs = GameScene.current();
            if (gs != null) {
                gs.getEventQueue().dispatch(null, 133);
            }

            if (actor != null) {
                actor.clearActions();
                actor.remove();
            }
        }

        public final void setAnchor(Anchor anchor) {
            this.anchor = anchor;
        }

        @Override
        public final void onApply(StatusEffect effect, EffectHolder holder) {
            ComponentActor owner = holder.getOwner();

            StimulantEffect stim = (StimulantEffect)effect;
            // Requires a StimulantEffect, and resets the timer before the char-data checks.
            stim.applySuper(holder);

            if (anchor == null) anchor = new ActorAnchor(owner);

            ValueComponent valueComponent = (ValueComponent)owner.getPart("char-data");
            if (valueComponent == null) return;
            CharData data = (CharData)valueComponent.value;
            if (data == null) return;

            // Offsets and scale come from the xx-prefixed char-data keys; xxScale is in percent,
            // so 100 gives 1.0.
            final int offx = data.getInt("xxOffx", 0);
            final int offy = data.getInt("xxOffy", 0);

            final float scale = data.getInt("xxScale", 100) / 100f;

            // create animations.
            this.stimulant = Platform.getInstance().getGameData().getSpine("BufStimulant");

            // act repositions after super.act, so the spine follows the anchor each frame.
            SkeletonActor buf = new SkeletonActor(SpineFactory.loadSpine(stimulant)) {
                @Override
                public final void act(float delta) {
                    super.act(delta);

                    StimulantBehaviorImpl.this.anchor.update();
                    setPosition(StimulantBehaviorImpl.this.anchor.getX() + offx, StimulantBehaviorImpl.this.anchor.getY() + offy);
                    Anchor current = StimulantBehaviorImpl.this.anchor;
                }
            };

            this.actor = buf;
            buf.setPosition(anchor.getX() + offx, anchor.getY() + offy);

            buf.setScale(scale);
            buf.getSkeleton().m(stimulant.getParam("animation"), true);

            // Added to the owner's Stage root rather than to the owner's parent, and not added at
            // all when the owner is outside a stage.
            Stage window = owner.getStage();

            if (window != null) {
                window.addActor(actor);
            }
        }
    }

    public static abstract interface StimulantBehavior extends EffectListener {
    }

    public final static class StimulantEffect extends StatusEffect {
        StimulantBehavior behavior;

        public StimulantEffect(float duration, StimulantBehavior behavior) {
            super(duration);
            this.behavior = behavior;
        }

        public StimulantEffect(float duration) {
            // Each effect made this way gets its own behavior, whose fields hold the anchor and
            // actor it created.
            this(duration, new StimulantBehaviorImpl());
        }

        @Override
        public final void update() {
            // Forwards to the behavior; the base update is not called.
            behavior.onTick();
        }

        @Override
        public final void apply(EffectHolder holder) {
            behavior.onApply(this, holder);
        }

        /**
         * Lets the behavior, which is not a subclass, run the base apply and reset the timer.
         */
        public final void applySuper(EffectHolder holder) {
            super.apply(holder);
        }
    }

    public static abstract interface ShieldBehavior extends EffectListener {
        TextureRegionActor getActor();
    }

    public static class ShieldEffect extends ValueEffect {
        ShieldBehavior behavior;

        public ShieldEffect(float duration, ShieldBehavior behavior) {
            // The value is fixed at 100, and getValue returns it.
            super(duration, 100);
            this.behavior = behavior;
        }

        public ShieldEffect(float duration) {
            this(duration, new ShieldBehaviorImpl());
        }

        @Override
        public final void update() {
            behavior.onTick();
        }

        @Override
        public final void apply(EffectHolder holder) {
            behavior.onApply(this, holder);
        }

        public final void applySuper(EffectHolder holder) {
            super.apply(holder);
        }

        public final TextureRegionActor getActor() {
            // Null until onApply has created the shield actor.
            return behavior.getActor();
        }
    }
}
