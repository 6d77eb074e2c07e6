/*
 * Builds the player robot as a CharComponent on its own ComponentActor, wires touch input and
 * reacts to damage messages. The constructor adds char data, spine data, the character renderer
 * and a body hit box, sets up the idle animation, and attaches a RobotTouchListener that update
 * drives each frame while the robot is alive. onMessage handles codes 60 to 63: depending on
 * LevelRules.isScoreCapped for fireMode, it either spends HP through playFireAnimation or plays a
 * hit reaction, then reports the HP fraction on channel 2. Fields such as angle, aimSpeed, aimSlot
 * and tmpPos are shared with the touch listener, bone listener and trail drawer in this package.
 */
package com.evvoro.newworld.robot;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.p;
import com.esotericsoftware.spine.p0;
import com.alralor.scene.CameraHolder;
import com.alralor.scene.ChannelDispatcher;
import com.app.scene.actor.TextureRegionActor;
import com.alralor.scene.components.Component;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.RectHitComponent;
import com.alralor.scene.components.SpineComponent;
import com.vellalio.smafdz.newworld.CharComponent;
import com.vellalio.smafdz.newworld.CharData;
import com.vellalio.smafdz.newworld.Cooldown2;
import com.vellalio.smafdz.newworld.Config;
import com.vellalio.smafdz.newworld.GameScene;
import com.vellalio.smafdz.newworld.HpComponent;
import com.vellalio.smafdz.newworld.LevelRules;
import com.vellalio.smafdz.newworld.PlatformCalls;
import com.vellalio.smafdz.newworld.Samples;
import com.vellalio.smafdz.newworld.SpineFactory;
import com.vellalio.smafdz.newworld.SpineInfo;
import com.vellalio.smafdz.newworld.SpriteDef;
import com.vellalio.smafdz.newworld.ValueComponent;

public final class RobotActor extends CharComponent implements ChannelDispatcher.ChannelListener {
    /**
     * minRange and maxRange are fixed here at 300 and 600; context keeps the Config so getPower
     * can read "power" later.
     */
    public RobotActor(Config data) {
        super(data.getCharacterData());
        this.minRange = 300;
        this.maxRange = 600;
        this.fireState = new FireState();

        this.context = data;

        ComponentActor char_actor = new ComponentActor() {
            // Returns the actor for any point while it is touchable, so the whole actor receives
            // touches without a bounds test.
            public final Actor hit(float x, float y, boolean touchable) {
                return this.getTouchable() == Touchable.enabled ? this : null;
            }
        };
        SpineInfo spineInfo = this.getSpineData();

        char_actor.setTouchable(Touchable.enabled);
        char_actor.addComponent(this);
        CharData char_data = this.getCharData();
        char_actor.addComponent((Component) new ValueComponent(char_data, "char-data"));
        char_actor.addComponent((Component) new ValueComponent(spineInfo, "spine-data"));
        char_actor.addComponent(SpineFactory.createCharacter(char_data));
        RectHitComponent bodyrect = new RectHitComponent();
        // getScaledWidth reads the same box width that is given here as the third value.
        bodyrect.setBounds(char_data.boxX, char_data.boxY, char_data.boxWidth, char_data.boxHeight);
        char_actor.addComponent(bodyrect);

        SpineComponent renderer = CharComponent.getRenderComponent(char_actor);
        renderer.getSkeleton().m(spineInfo.getCodeD());
        renderer.getSkeleton().t();
        renderer.setAnimation(spineInfo.getParam("idle"));

        // The listener has to exist before the deferred action below, which attaches this same
        // instance to the HUD button.
        this.inputHandler = new RobotTouchListener(this);
        this.getOwner().addListener(this.inputHandler);

        // Returning true ends the action after its first act, so the HUD "moveBack" button gets
        // the listener once, on the first frame. The action casts the current scene to RobotLevel
        // and needs that HUD extra to exist.
        this.getOwner().addAction(new Action() {
            public final boolean act(float delta) {
                {RobotLevel gs = (RobotLevel) GameScene.current();
                    RobotActor.this.getOwnerRow();
                    TextureRegionActor btn = (TextureRegionActor) gs.getHud().getExtra("moveBack", TextureRegionActor.class);
                    btn.setTouchable(Touchable.enabled);
                    btn.addListener(inputHandler);}
                return true;
            }
        });
    }

    @Override
    public final void update(float deltaTime) {
        // While the robot is dead, updatePosition is skipped, so the aim cooldown stops advancing
        // and the robot does not slide.
        if (this.gameState.isAlive()) {
            this.inputHandler.updatePosition(deltaTime);
        }
    }

    /**
     * Read by every touch handler to convert stage x into view x, so it has to be assigned before
     * input arrives.
     */
    OrthographicCamera camera;

    CameraHolder.CameraState listener;

    Config context;

    /**
     * Shown while aiming and hidden by AimState.reset, which tolerates null.
     */
    Actor overlay;

    TextureRegion bulletRegion;
    int bulletIndex;
    /**
     * Pixels per second the robot slides left while backing, in RobotTouchListener.updatePosition.
     */
    int moveSpeedFactor;

    TouchState touchState = new TouchState();
    final class TouchState {
        int pointer = -1;
    }


    FireState fireState;
    /**
     * While targetIndex is negative, RobotBoneListener eases angle toward the aim value.
     */
    final class FireState {
        final float minAngle = 350f;
        final float maxAngle = 0f;
        int targetIndex = -1;
        Cooldown2 timer = new Cooldown2(0.8f).setFlag(true);
        int phase = 0;
    }
    final float minRange;
    final float maxRange;

    /** Clamps the angle within its 360° turn to [345, 360] above 270°, otherwise to [-5, 85]; whole turns are kept */
    public static float normalizeAngle(float angle) {
        float from = 0f, to = 0f;
        // Example: 730 loses two turns, leaving 10 with from at 720, so the result is 730. 300
        // clamps to 345, 100 clamps to 85, and -30 is not wrapped and clamps to -5.
        while (angle >= 360f) { angle -= 360f; from += 360f; }
        if (angle > 270f) to = MathUtils.clamp(angle, 345f, 360f);
        else to = MathUtils.clamp(angle, -5f, 85f);
        return from + to;
    }



    private void playFireAnimation(int cost, String anim) {
        // Nothing happens unless the HP change succeeds. After it, code 9 is sent, the scene is
        // disabled and the owner row's scheduleEnd receives a value read from track 0.
        if (!this.gameState.applyHpChange(-cost))
            return;
        PlatformCalls.sendCode(9);
        GameScene.current().setEnabled(false);
        SpineComponent renderComp = CharComponent.getRenderComponent(this.getOwner());
        p track0 = renderComp.getAnimationState();
        String animName = this.getSpineData().getParam(anim);
        track0.m(animName, false);
        renderComp.getSkeleton().s();
        this.getOwnerRow().scheduleEnd(track0.i(0).a().a());
    }

    /** Hit reaction with animation callback. Uses 'hitPending' flag to prevent overlapping. */
    boolean hitPending = false;
    private void playHitAnimation(String anim) {
        final RobotBattle owner = this.getOwnerRow();
        if (owner == null) return;

        // A shielded shooter is pushed 2 px left instead, and hitPending is left untouched.
        if (owner.shooter.gameState.isShielded()) {
            owner.shooter.getOwner().translate(-2f, 0f);
            return;
        }

        if (this.hitPending) return;
        // Set here and cleared only on the second step of the delayed action below, so hits that
        // arrive during the animation plus one frame are dropped.
        this.hitPending = true;

        ComponentActor agent = this.getOwner();
        if (agent == null) return;
        final SpineInfo spineData = this.getSpineData();

        final SpineComponent agentRender = CharComponent.getRenderComponent(agent);
        if (agentRender == null) return;

        com.esotericsoftware.spine.k data = agentRender.getSkeleton().l().a(spineData.getParam(anim));
        if (data == null) return;

        // The value read from the looked-up animation is used as the delay before the portal step.
        float duration = data.a();
        agentRender.getSkeleton().s();
        agentRender.getAnimationState().a(data, false);

        agentRender.getAnimationState().h(spineData.getParam("idle"), true);

        // After the animation: portal on the first step, clear hitPending on the second, finish on the third
        owner.addAction(Actions.delay(duration, new Action() {
            int step = 0;
            public boolean act(float delta) {
                if (step == 0) {
                    owner.playPortal();
                } else if (step == 1) {
                    hitPending = false;
                }
                step++;
                return step > 2;
            }
        }));

        // Every hit that gets this far takes 15 s off the countdown, as in the submarine mode.
        owner.timer.update(15.0F);
        PlatformCalls.sendCode(60);
    }

    final float getScaledWidth() {
        Actor a = getOwner();
        // The width is the char data's box width times the actor's x scale. Without an actor, the
        // unscaled value is returned.
        float w = getCharData().boxWidth;
        if (a != null) w *= a.getScaleX();
        return w;
    }

    RobotTouchListener inputHandler;


    final RobotBattle getOwnerRow() {
        Actor a = this.getOwner();
        if (a == null) return null;
        // Casts the parent, so the owner must sit inside a RobotBattle; with no parent the result
        // is null.
        return (RobotBattle) a.getParent();
    }


    SpineComponent.SkeletonListener animationListener;
    TextureAtlas atlas;
    com.esotericsoftware.spine.s bodyBone;
    com.esotericsoftware.spine.s turretBone;
    com.esotericsoftware.spine.attachments.e aimAttachment;
    SpriteDef muzzle;
    p0 aimSlot;
    int tipOffsetX;
    int tipOffsetY;
    int fireMode;
    float aimSpeed;
    float angle;

    final Vector2 tmpPos = new Vector2();

    public final int getPower() { return this.context.getInt("power", 1); }
    HpComponent gameState;
    @Override
    public final boolean onMessage(int msgId, Object payload) {
        Samples.Sample damage = (Samples.Sample) payload;
        // A dead robot swallows every message and reports it handled, with no effect.
        if (!this.gameState.isAlive()) return true;

        String die = "die";
        switch (msgId) {
            case 60: {
                // Codes 60 to 62 share one rule. When isScoreCapped holds for fireMode, minCount
                // is spent as HP with "fired" for 60 or "die" otherwise. If not, a hit reaction
                // plays: "hitFire" for 60 and "hitAway" for 61 and 62.
                if (LevelRules.isScoreCapped(this.fireMode)) {
                    int dmg = damage.minCount;
                    die = "fired";
                    this.playFireAnimation(dmg, die);
                    break;
                }
                int count = damage.minCount;
                this.playHitAnimation("hitFire");
                break;
            }
            case 61: {
                if (LevelRules.isScoreCapped(this.fireMode)) {
                    int dmg = damage.minCount;
                    this.playFireAnimation(dmg, die);
                    break;
                }
                int count = damage.minCount;
                this.playHitAnimation("hitAway");
                break;
            }
            case 62: {
                if (LevelRules.isScoreCapped(this.fireMode)) {
                    int dmg = damage.minCount;
                    this.playFireAnimation(dmg, die);
                    break;
                }
                int count = damage.minCount;
                this.playHitAnimation("hitAway");
                break;
            }
            case 63: {
                // Code 63 always returns false and never reaches the HP report. It nudges the
                // shielded shooter 2 px left, or nudges this robot when the fire animation left HP
                // unchanged.
                RobotBattle room = this.getOwnerRow();
                if (room != null) {
                    Actor target;
                    if (room.shooter.gameState.isShielded()) {
                        target = room.shooter.getOwner();
                    } else {
                        if (!LevelRules.isScoreCapped(this.fireMode)) {
                            int count = damage.minCount;
                            this.playHitAnimation("hitAway");
                            return false;
                        }
                        target = this.getOwner();
                        if (target == null) return false;
                        int hpBefore = this.gameState.getHp();
                        this.playFireAnimation(damage.minCount, "die");
                        // Changed HP returns here; unchanged HP, for example from a refused or
                        // zero cost, leads to the nudge below.
                        if (hpBefore != this.gameState.getHp()) return false;
                    }
                    target.translate(-2f, 0f);
                }
                return false;
            }
            default:
                return false;
        }

        GameScene rm = GameScene.current();
        // Example: 30 HP of 120 stores 0.25 in minValue before the dispatch on channel 2.
        damage.minValue = (float) this.gameState.getHp() / this.gameState.getMaxHp();
        rm.getEventQueue().dispatch(damage, 2);
        return true;
    }
}
