/*
 * Runs a scripted, skippable tutorial over a level screen. setLevel picks one of six step
 * implementations from the level's type, then calls that step's build and start. A step lays out
 * hint sprites from the guide atlas; four of the steps also hide the real player actor and drive
 * an animated skeleton copy in its place. Phased steps move through numbered phases on timed
 * actions, a full-screen phase button, or drag and tap gestures, and they turn on the overlay's
 * full-screen next button near the end and call dismiss in their last phase. dismiss restores the
 * hidden actor through the step's show, takes the overlay off the screen stack, opens the level's
 * end dialog and unloads the guide atlas.
 */
package com.vellalio.smafdz.newworld;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.e0;
import com.esotericsoftware.spine.f0;
import com.esotericsoftware.spine.i0;
import com.esotericsoftware.spine.p0;
import com.alralor.scene.GameScreen;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.HudFactory;
import com.alralor.scene.ThreePartSprite;
import com.app.scene.actor.EffectActor;
import com.app.scene.actor.LayerGroup;
import com.app.scene.actor.PivotActor;
import com.app.scene.actor.TexStringActor;
import com.app.scene.actor.TextureRegionActor;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.SpineComponent;
import com.game.data.LevelConfig;
import com.game.newworld.airplane.AirplaneLevel;
import com.game.newworld.airplane.AirplaneLevel2;
import com.alralor.scene.newworld.kongfu.KungfuPlayer;
import com.alralor.scene.newworld.kongfu.KongfuScreen;
import com.evvoro.newworld.robot.RobotActor;
import com.evvoro.newworld.robot.RobotLevel;
import com.brivotia.newworld.submarine.SubmarinePlayer;
import com.brivotia.newworld.submarine.SubmarineScreen;
import com.melvonex.newworld.ui.FingerGuide;
import com.melvonex.newworld.ui.LayeredBar;
import com.melvonex.newworld.ui.SpriteGroup;
import com.alralor.scene.platform.Platform;
import com.game.ui.button.Button;
import com.game.ui.button.SimpleButton;
import com.game.utils.StackUtils;

import java.util.List;

public final class TutorialOverlay extends FingerGuide implements StackUtils.Stackable {
    /**
     * The active step. It stays null when setLevel gets a type with no case, and dismiss then
     * skips the step's show.
     */
    TutorialStep step;
    int level;
    /**
     * The level screen the overlay was built for. Four steps cast it to their own screen class
     * (AirplaneLevel2, KongfuScreen, SubmarineScreen, RobotLevel), so the level given to setLevel
     * must have the type that matches this screen, or the cast throws ClassCastException.
     */
    LevelScreen game;
    /**
     * Ends the tutorial from any phase. Each phased step brings it to the front after every phase
     * change so it stays above the full-screen buttons.
     */
    SimpleButton skipButton;
    /**
     * Once enabled it covers the whole 800 by 480 stage, so any tap dismisses. It starts
     * untouchable, and only a step's last phase or a short delay in the simple steps turns it on.
     */
    SimpleButton nextButton;

    /**
     * Chooses the step from LevelRules.getLevelType: 0 enemy, 1 airplane, 2 kung fu, 3 submarine,
     * 4 robot, 5 boxing. build has to run before start, because each start or first phase uses
     * actors that build creates. Returns this for chaining, also when it dismisses at once.
     */
    public TutorialOverlay setLevel(int level) {
        this.level = level;
        guideAtlas = GeomUtil.loadAtlas(atlasName);
        int type = LevelRules.getLevelType(level);
        switch (type) {
            case 0:
                step = new EnemyStep();
                break;
            case 1:
                step = new AirplaneStep();
                break;
            case 2:
                step = new KungFuStep();
                break;
            case 3:
                step = new SubmarineStep();
                break;
            case 4:
                step = new RobotStep();
                break;
            case 5:
                step = new BoxingStep();
                break;
        }
        // A type outside 0 to 5 leaves step unset, so the tutorial closes immediately without
        // building anything.
        if (step == null) {
            dismiss();
            return this;
        } else {
            step.build();
            step.start();
        }
        return this;
    }


    /**
     * Java runs field initializers before the constructor body, so this name is already set when
     * the constructor loads the atlas.
     */
    final String atlasName = "guide.atlas";

    /**
     * Builds the parts that all steps share: the skip button, the list of arrow frames and the
     * full-screen next button. Nothing is placed on the stage here; reset() adds the two buttons,
     * and setLevel chooses a step later.
     */
    public TutorialOverlay(LevelScreen game) {
        this.game = game;
        guideAtlas = GeomUtil.loadAtlas(atlasName);
        TextureRegion skip = guideAtlas.findRegion("skip");
        skipButton = new SimpleButton(skip) {
            @Override
            public void fire() {
                dismiss();
            }
        };

        // Collects regions named arrow0, arrow1 and so on, in order, using the current list size
        // as the next index, and stops at the first missing name. An atlas holding arrow0 to
        // arrow2 yields three frames. Steps call arrowRegions.first(), which throws on an empty
        // Array, so arrow0 must exist.
        while (true) {
            TextureAtlas.AtlasRegion atlasRegion = guideAtlas.findRegion("arrow" + arrowRegions.size);
            if (atlasRegion == null) {
                break;
            }
            arrowRegions.add(atlasRegion);
        }

        // Top-right corner of the 800 by 480 layout that every position in this file assumes.
        skipButton.setPosition(730, 400);
        nextButton = new SimpleButton(null) {
            @Override
            public void fire() {
                logError();
            }
        };
        // Untouchable until a step enables it. Its 800 by 480 size, with the pivot at the origin,
        // makes it cover the whole stage.
        nextButton.setTouchable(Touchable.disabled);
        nextButton.setSize(800, 480);
        nextButton.setPivot(0, 0);
        pointer = new TextureRegionActor(null);
    }

    @Override
    public void reset() {
        super.reset();
        addActor(nextButton);
        addActor(skipButton);

        // Dims the mask to 40 percent opacity and keeps its RGB. The Color object returned by
        // getColor is changed in place.
        final Color color = getMaskActor().getColor();
        color.set(color.r, color.g, color.b, 0.4f);
    }

    /**
     * Called by the full-screen next button. It only forwards to dismiss.
     */
    final void logError() {
        dismiss();
    }

    /**
     * Shared tear-down for the skip button, the next button and each step's final phase. show runs
     * first, so the game actor that build hid is visible again before the end dialog appears.
     */
    void dismiss() {
        if (step != null) {
            step.show();
        }
        // Takes the screen from GameScene.current() rather than from the game field and casts it
        // to LevelScreen. It must therefore be called while a level screen is current.
        final LevelScreen game = (LevelScreen) GameScene.current();
        StackUtils.removeIfTop(game, this);
        game.showEndDialog();
        remove();
        // Runs after remove(), so no sprite from this atlas is still on the stage when the atlas
        // is freed.
        GeomUtil.unloadAsset("guide.atlas");
    }

    @Override
    public void onPop(GameScreen screen) {

    }

    /**
     * Contract for one kind of tutorial. build creates and places actors and hides any real game
     * actor it replaces, start begins the first phase or animation, and show makes the hidden
     * actor visible again when the tutorial ends.
     */
    interface TutorialStep {
        void show();

        void build();

        void start();
    }

    /**
     * Builds the coin-style counter HUD in the given group from the scene UI atlas. Steps set its
     * text to the spawn row count minus one.
     */
    static TexStringActor createPanelFrame(Group group) {
        return HudFactory.createCoinHud(group, GeomUtil.loadAtlas("sceneui.atlas"));
    }

    /**
     * Builds a 300 px layered bar that starts at 0, runs reversed and is aimed at 1, and places it
     * with its icon at (35, 452). The bar is built and returned even when it is not shown, so
     * SubmarineStep can still wrap it.
     */
    final LayeredBar createProgressPanel(Group group, String iconName) {
        TextureAtlas atlas = GeomUtil.loadAtlas("sceneui.atlas");
        LayeredBar bar = new LayeredBar(300.0F, 1.0F);
        bar.animateTo(0.0F);
        bar.setReversed();
        TextureAtlas barAtlas = GeomUtil.loadAtlas("sceneui.atlas");
        bar.setLayers(ThreePartSprite.create(barAtlas.findRegion("progressBg"), 18, 18),
                ThreePartSprite.create(barAtlas.findRegion("progressFg"), 14, 14));
        bar.resetOffsets();
        // submarine and robot levels of this kind show no progress bar
        boolean visible = !(LevelRules.isScoreCapped(level)
                && (LevelRules.getLevelType(level) == 3 || LevelRules.getLevelType(level) == 4));
        if (visible) {
            HudFactory.placeActor(group, bar, 35.0F, 452.0F);
        }
        bar.setTarget(1.0F);
        if (iconName != null) {
            PivotActor icon = SpriteGroup.createSprite(atlas, iconName);
            icon.setPivotX(0.35F);
            // The icon is placed only when the bar is, so the two always appear together.
            if (visible) {
                HudFactory.placeActor(group, icon, 35.0F, 452.0F);
            }
        }
        return bar;
    }

    /**
     * Reads the level's spawn table from a CSV file. The name joins the type code from
     * LevelRules.levelTypeCode with the level's count, so a code "x" and a count of 12 give
     * "cs/lvx12.csv". The level must have a config entry, because getType and getCount are called
     * on it directly.
     */
    static List<SpawnEntry> loadLevelRows(int level) {
        final LevelConfig config = Platform.getInstance().getGameData().getLevel(level);
        String p = LevelRules.levelTypeCode(config.getType().getValue());
        int count = config.getCount();
        String name = "cs/lv" + p + count + ".csv";
        return HudFactory.loadCsv(SpawnEntry.class, name);
    }


    /**
     * Shorthand for a 20 px bob.
     */
    static void bobActor(Actor actor) {
        bobActorByAmount(actor, 20);
    }

    /**
     * Loops forever. Over one second the actor rises by amount and shrinks to 60 percent, then
     * jumps straight back to its start at full size and full alpha. The start is read now, so the
     * actor must already be placed: an actor at (400, 400) with amount 20 cycles between y 400 and
     * y 420.
     */
    static void bobActorByAmount(Actor actor, float amount) {
        final float oy = actor.getY(), ox = actor.getX();
        actor.addAction(Actions.repeat(-1,
                Actions.sequence(
                        Actions.parallel(
                                Actions.moveTo(ox + 0, oy + amount, 1),
                                Actions.scaleTo(0.6f, 0.6f, 1)
                        ),
                        Actions.parallel(
                                Actions.moveTo(ox, oy),
                                Actions.scaleTo(1, 1),
                                Actions.alpha(1)
                        )
                )));
    }

    // 1: right, 2: left, 3: up, 4: down
    static void shiftArrows(TextureRegionActor[] arrows, byte direction) {
        // Each direction gives a 10 px drift; for example, 3 drifts by (0, +10). Any other value
        // adds no animation.
        if (direction != 1) {
            if (direction != 2) {
                if (direction != 3) {
                    if (direction != 4) {
                        return;
                    }
                    driftArrows(arrows, 0.0F, -10.0F);
                    return;
                }
                driftArrows(arrows, 0.0F, 10.0F);
                return;
            }
            driftArrows(arrows, -10.0F, 0.0F);
            return;
        }
        driftArrows(arrows, 10.0F, 0.0F);
    }

    /**
     * Gives every arrow its own endless 1.2 s loop. The arrow snaps back to where it stood at call
     * time, then moves by (dx, dy) while shrinking from full size to 80 percent. Arrows must be
     * positioned before this call, because moving them later does not change where the loop
     * starts.
     */
    private static void driftArrows(TextureRegionActor[] arrows, float dx, float dy) {
        int length = arrows.length;
        for (int i = 0; i < length; i++) {
            Actor actor = arrows[i];
            float x = actor.getX();
            float y = actor.getY();
            actor.addAction(Actions.repeat(-1,
                    Actions.parallel(
                            Actions.sequence(Actions.moveTo(x, y), Actions.moveTo(x + dx, y + dy, 1.2F)),
                            Actions.sequence(Actions.scaleTo(1.0F, 1.0F), Actions.scaleTo(0.8F, 0.8F, 1.2F)))));
        }
    }

    /**
     * Arrow animation frames read by the constructor. The initial capacity of 3 only sizes the
     * backing store.
     */
    final Array<TextureRegion> arrowRegions = new Array<TextureRegion>(3);
    TextureAtlas guideAtlas;
    TextureRegionActor pointer;

    /**
     * The simplest step: a fixed layout of enemy, attack hint, hp and counter sprites, two bobbing
     * arrows, and a finger that taps two spots in a loop. It has no phases and hides no game
     * actor, so show does nothing. The tutorial ends through the next button, which turns on 0.2 s
     * after start, or through the skip button.
     */
    final class EnemyStep implements TutorialStep {
        TextureRegionActor ballA, ballB;

        /**
         * One tap demonstration: jump to (x, 120), press down 20 px over 0.3 s, then play the base
         * tap action.
         */
        private Action moveStep(float x) {
            return Actions.sequence(
                    Actions.moveTo(x, 120),
                    Actions.moveBy(0, -20, .3f),
                    tapAction()
            );
        }

        @Override
        public void show() {

        }

        @Override
        public void build() {
            reset();
            TextureAtlas atlas = guideAtlas;
            TextureRegionActor enemyLeft = SpriteGroup.createSprite(atlas, "enemyLeft");
            HudFactory.placeActor(TutorialOverlay.this, enemyLeft, 400, 375);

            TextureRegionActor tAttack = SpriteGroup.createSprite(guideAtlas, "tAttack");
            HudFactory.placeActor(TutorialOverlay.this, tAttack, 400, 200);

            Actor hp = SpriteGroup.createSprite(atlas, "hp");
            HudFactory.placeActor(TutorialOverlay.this, hp, 45, 380);

            TexStringActor sb = createPanelFrame(TutorialOverlay.this);
            // Shows the spawn row count minus one, so a level file with 11 rows displays 10.
            sb.setText(String.valueOf(loadLevelRows(level).size() - 1));
            // Only places the progress bar and hp icon on the overlay; the returned bar is not
            // kept.
            TutorialOverlay.this.createProgressPanel(TutorialOverlay.this, "hpIcon");

            // Both pointer arrows use the first arrow frame, and start bobs them.
            ballA = new TextureRegionActor(arrowRegions.first());
            ballB = new TextureRegionActor(arrowRegions.first());
            HudFactory.placeActor(TutorialOverlay.this, ballA, 400, 400);
            HudFactory.placeActor(TutorialOverlay.this, ballB, 40, 405);
        }

        /**
         * The finger loop taps x 280 twice, waits 1 s, taps x 560 twice, waits 2 s and repeats
         * forever. A separate delayed action on the finger enables the full-screen next button 0.2
         * s in.
         */
        @Override
        public void start() {
            bobActor(ballA);
            bobActor(ballB);
            Action s1 = moveStep(280);
            Action s2 = moveStep(560);

            // Returns true, so it runs once: it enables the button on its first frame and is then
            // finished.
            Action next = new Action() {
                @Override
                public boolean act(float delta) {
                    nextButton.setTouchable(Touchable.enabled);
                    return true;
                }
            };

            final ComponentActor finger = TutorialOverlay.this.getFingerActor();
            finger.addAction(Actions.repeat(-1,
                    Actions.sequence(
                            Actions.repeat(2, s1),
                            Actions.delay(1),
                            Actions.repeat(2, s2),
                            Actions.delay(2)
                    )));
            finger.addAction(Actions.delay(0.2f,
                    next)
            );
            addActor(finger);
            addActor(nextButton);
        }
    }


    /**
     * Teaches the airplane controls. Phase 0 demonstrates dragging the control ball along its
     * track while a copy of the plane follows, and phase 3 dismisses. Each phase can be reached by
     * its timer or by the phase button. In phase 0 it can also be reached when the player finishes
     * a real drag on the control.
     */
    final class AirplaneStep implements TutorialStep {
        /**
         * Current phase, written at the end of goToPhase. The phase button adds one to it.
         */
        int phase;

        // 0: slide; 1: fire; 2: finish;

        TextureRegionActor enemyActor;
        TextureRegionActor slideHint;
        /**
         * Holds the control sprites, the counter and the plane copy. attachLayer puts it just
         * behind the skip button.
         */
        Group hintLayer = new LayerGroup();
        TextureRegionActor fireHint, fireButton;
        /**
         * The level's real plane, hidden while the copy in playerActor is shown.
         */
        ComponentActor airplaneView;
        TextureRegionActor[] upperArrows, lowerArrows;
        TextureRegionActor startArrow;
        TextureRegionActor ballActor;
        /**
         * Rest position of the control ball. topY, 177 px above homeY, is the top of the drag
         * range.
         */
        float homeX;
        float homeY, topY;
        ComponentActor playerActor;
        SpineInfo airplaneData;
        SpineComponent animator;
        /**
         * Custom hit box in the actor's local coordinates, centred on its position at the control
         * background. It spans 120 px each side horizontally and, vertically, half the lane span
         * plus 60. With minY 100 and maxY 380 that half-height is 200, so y from -200 to 200 is
         * accepted. It returns null when touchable is false.
         */
        Actor touchArea = new Actor() {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                float b = (maxY - minY) / 2.0f + 60;
                final boolean hit = x >= -120 && x <= 120 && y >= -b && y <= b;
                if (hit && touchable) {
                    return AirplaneStep.this.touchArea;
                }
                return null;
            }
        };
        float minY;
        float maxY;
        /**
         * Sized to the full screen in build, and each press moves to the next phase. In phase 0 it
         * first stops the ball's loop and removes the finger, so those demonstrations do not keep
         * running in phase 1.
         */
        Button nextStepButton = new SimpleButton(null) {
            @Override
            public void fire() {
                Actor finger = TutorialOverlay.this.getFingerActor();
                if (phase == 0) {
                    ballActor.clearActions();
                    finger.clearActions();
                    finger.remove();
                }
                goToPhase(phase + 1);
            }
        };

        /**
         * Brings back the real plane hidden in build.
         */
        @Override
        public void show() {
            airplaneView.setVisible(true);
        }

        /**
         * Creates every hint actor once; goToPhase later attaches and arranges them. The real
         * plane is hidden and replaced by a skeleton copy at the same position and scale. The copy
         * is loaded from the "pAirPlayer" spine data and loops its idle animation.
         */
        @Override
        public void build() {
            // 构建提示信息
            slideHint = SpriteGroup.createSprite(guideAtlas, "tSlide");
            fireHint = SpriteGroup.createSprite(guideAtlas, "tFire");

            enemyActor = SpriteGroup.createSprite(guideAtlas, "enemyLeft");

            startArrow = new TextureRegionActor(arrowRegions.first());

            // One arrow per loaded frame. The lower set uses the same frames flipped vertically.
            upperArrows = new TextureRegionActor[arrowRegions.size];
            for (int i = 0; i < upperArrows.length; i++) {
                upperArrows[i] = new TextureRegionActor(arrowRegions.get(i));
            }

            lowerArrows = new TextureRegionActor[arrowRegions.size];
            for (int i = 0; i < lowerArrows.length; i++) {
                lowerArrows[i] = new TextureRegionActor(arrowRegions.get(i));
                lowerArrows[i].enableFlipY();
            }

            // control
            TextureAtlas atlas = GeomUtil.loadAtlas("sceneui.atlas");
            Actor controlBg = SpriteGroup.createSprite(atlas, "controlBg");
            TextureRegionActor controlBall = SpriteGroup.createSprite(atlas, "controlBall");
            TextureRegionActor controlFire = SpriteGroup.createSprite(atlas, "controlFire");

            // Centres the control background on y 240 and places the ball above it. For a 100 by
            // 200 background, oy is 140, h is 50 and the ball's y is 140 + 50 + 5 = 195.
            float oy = 240 - controlBg.getHeight() / 2.0f;
            float h = controlBg.getWidth() / 2;
            float ballDy = oy + h + 5;
            float ball = controlBg.getWidth();
            controlBg.setPosition(40, 240);
            controlBall.setPosition(40, ballDy);
            controlFire.setPosition(650, 70);
            hintLayer.addActor(controlBg);
            hintLayer.addActor(controlBall);
            hintLayer.addActor(controlFire);

            // add sprites
            TexStringActor hudScoreTarget = HudFactory.createCoinHud(hintLayer, atlas);
            // The counter shows the spawn row count minus one, as in EnemyStep.
            hudScoreTarget.setText(String.valueOf(loadLevelRows(level).size() - 1));


            fireButton = controlFire;
            ballActor = controlBall;
            homeX = controlBall.getX();
            homeY = controlBall.getY();
            topY = homeY + 177;
            // The touch area has no size, so only its custom hit box decides which touches it
            // takes. Its origin is the position of the control background.
            touchArea.setPosition(controlBg.getX(), controlBg.getY());

            // create airplane move example
            airplaneView = ((AirplaneLevel2) TutorialOverlay.this.game).getLevelActor().getTarget();
            airplaneData = Platform.getInstance().getGameData().getSpine("pAirPlayer");
            i0 skeletonData = Platform.getInstance().loadSkeletonData(airplaneData, false);
            animator = new SpineComponent();
            animator.setSkeletonData(skeletonData);
            animator.setListener(Platform.getInstance().getSpineListener());
            animator.setBatch(Platform.getInstance().getPolygonBatch());

            playerActor = new ComponentActor();
            playerActor.addComponent(animator);

            f0 aps = animator.getSkeleton();
            aps.t();
            com.esotericsoftware.spine.p animationState = animator.getAnimationState();
            animationState.m(airplaneData.getParam("idle"), true);
            animator.getSkeleton().f(true);

            // The copy takes the real plane's position and x scale. The real plane stays hidden
            // until show.
            playerActor.setPosition(airplaneView.getX(), airplaneView.getY());
            playerActor.setScale(airplaneView.getScaleX());
            airplaneView.setVisible(false);
            hintLayer.addActor(playerActor);

            // Stage y values for lane positions 0 and 1. They size the touch area's hit box.
            minY = AirplaneLevel.lanePosToX(0);
            maxY = AirplaneLevel.lanePosToX(1);

            // Full-screen like the overlay's next button, but it moves to the next phase instead
            // of dismissing.
            nextStepButton.setSize(800, 480);
            nextStepButton.setPivot(0, 0);

            // Live control while phase 0 is shown. The first press stops every demonstration
            // animation and removes the finger, enemy and start arrow. After that the ball and
            // plane follow the finger, and the release moves from phase 0 to phase 1.
            touchArea.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Only one press is tracked; another touch is refused while one is held.
                    if (pointerId != -1) return false;
                    pointerId = button;
                    Actor finger = getFingerActor();
                    finger.clearActions();
                    finger.remove();
                    ballActor.clearActions();
                    playerActor.clearActions();

                    enemyActor.clearActions();
                    enemyActor.remove();
                    startArrow.clearActions();
                    startArrow.remove();
                    dragTo(event.getStageY());
                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    dragTo(event.getStageY());
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    dragTo(event.getStageY());
                    // Clears the tracked press before the phase change.
                    pointerId = -1;

                    // next step
                    goToPhase(1);
                }

                // Maps a stage y to a fraction t of the ball's track, clamped to 0..1, then moves
                // the ball to that point and the plane to the matching lane position. With homeY
                // 200 (so topY 377), a touch at y 288.5 gives t = 0.5 and a ball y of 288.5. Any
                // touch below y 200 gives t = 0, and any touch above y 377 gives t = 1.
                private void dragTo(float py) {
                    float a0 = homeY, a1 = topY;
                    float t = MathUtils.clamp((py - a0) / (a1 - a0), 0, 1);
                    float cy = a1 * t + (1 - t) * a0;
                    ballActor.setY(cy);

                    // plane view
                    playerActor.setY(AirplaneLevel.lanePosToX(t));
                }

                int pointerId = -1;
            });
        }

        /**
         * Resets the overlay base and inserts the hint layer just before the skip button, so the
         * skip button stays above it.
         */
        private void attachLayer() {
            reset();
            addActorBefore(skipButton, hintLayer);
        }

        /**
         * Wraps a phase change in a run action so that timers and sequences can trigger it.
         */
        private Action stepAction(final int phase) {
            return Actions.run(new Runnable() {
                @Override
                public void run() {
                    goToPhase(phase);
                }
            });
        }

        /**
         * Switches to the given phase, then records it and adds the phase button to the hint layer
         * again. It adds the live touch area in phase 0 only and raises the skip button so it
         * stays above every full-screen button.
         */
        private void goToPhase(int phase) {
            switch (phase) {
                case 0: {
                    // slide
                    attachLayer();
                    resetAnim();

                    HudFactory.placeActor(TutorialOverlay.this, slideHint, 150, 240);

                    final float ox = homeX;
                    // Stacks arrows at the ball's x, from y 375 going down and from y 100 going
                    // up, in 16 px steps. Three arrows give 375, 359, 343 and 100, 116, 132.
                    // Positions are set before shiftArrows so the drift loops start from them.
                    layoutArrows(this.upperArrows, ox, 375, -16);
                    layoutArrows(this.lowerArrows, ox, 100, 16);
                    shiftArrows(this.upperArrows, (byte) 3);
                    shiftArrows(lowerArrows, (byte) 4);

                    for (TextureRegionActor a : this.upperArrows) addActor(a);
                    for (TextureRegionActor a : this.lowerArrows) addActor(a);

                    // The finger, ball and plane each run two cycles of 2.4 s (0.8 s move, 0.4 s
                    // wait, 0.8 s back, 0.4 s wait), so they stay in step. Only the finger's
                    // sequence ends with the move to phase 1, about 4.8 s in.
                    final int repeater = 2;
                    HudFactory.placeActor(TutorialOverlay.this, startArrow, 400, 405);
                    bobActor(startArrow);
                    HudFactory.placeActor(TutorialOverlay.this, enemyActor, 400, 380);

                    final Actor fingerActor = TutorialOverlay.this.getFingerActor();
                    HudFactory.placeActor(TutorialOverlay.this, fingerActor, 40, 145);
                    fingerActor.addAction(Actions.sequence(Actions.repeat(repeater,
                            Actions.sequence(
                                    Actions.moveTo(40, 335, 0.8f),
                                    Actions.delay(.4f),
                                    Actions.moveTo(40, 145, 0.8f),
                                    Actions.delay(.4f)
                            )), stepAction(1)));
                    // The ball is put back at rest first, so the demonstration starts from homeY
                    // even after an earlier drag.
                    ballActor.setPosition(homeX, homeY);
                    SequenceAction sequenceAction = Actions.sequence(
                            Actions.moveTo(homeX, topY, 0.8f),
                            Actions.delay(.4f),
                            Actions.moveTo(homeX, homeY, 0.8f),
                            Actions.delay(.4f)
                    );
                    ballActor.addAction(Actions.sequence(Actions.repeat(repeater, sequenceAction)));
                    // The plane keeps its x and moves between y 335 and y 145 in the same rhythm
                    // as the finger.
                    float d = playerActor.getX();
                    SequenceAction act1 = Actions.sequence(
                            Actions.moveTo(d, 335, .8f),
                            Actions.delay(.4f),
                            Actions.moveTo(d, 145, .8f),
                            Actions.delay(.4f)
                    );

                    playerActor.addAction(Actions.sequence(
                            Actions.repeat(2, act1)
                    ));
                    break;
                }
                // Fire demonstration. It taps at the fire button's position, and 2 s later a
                // delayed action on the finger moves to phase 2.
                case 1: {
                    attachLayer();

                    HudFactory.placeActor(TutorialOverlay.this, fireHint, 615, 155);

                    playTapAt(fireButton.getX(), fireButton.getY());
                    getFingerActor().addAction(Actions.delay(2, stepAction(2)));
                    break;
                }
                // Clears leftover hints and loops, enables the overlay's next button and dismisses
                // 0.5 s later through phase 3. The finger is removed after 0.2 s only if it is
                // still attached, because a drag in phase 0 may already have removed it.
                case 2: {
                    nextButton.setTouchable(Touchable.enabled);
                    fireHint.remove();
                    enemyActor.remove();
                    startArrow.remove();
                    startArrow.clearActions();

                    for (TextureRegionActor a : upperArrows) {
                        a.clearActions();
                    }
                    for (TextureRegionActor a : lowerArrows) {
                        a.clearActions();
                    }
                    resetAnim();
                    Actor finger = getFingerActor();
                    if (finger.getParent() != null)
                        finger.addAction(Actions.delay(0.2f, Actions.removeActor()));
                    // This delay is queued on the overlay, not the finger, so it still runs after
                    // the finger is removed.
                    addAction(Actions.delay(0.5f, stepAction(3)));
                    break;
                }
                case 3: {
                    TutorialOverlay.this.dismiss();
                    break;
                }
            }
            this.phase = phase;
            hintLayer.addActor(nextStepButton);
            if (phase == 0) {
                TutorialOverlay.this.addActor(touchArea);
            }
            TutorialOverlay.this.skipButton.toFront();
        }

        /**
         * Places the arrows in a column at x ox, starting at startY and moving dy per arrow.
         */
        private void layoutArrows(TextureRegionActor[] arr, float ox, float startY, float dy) {
            float py = startY;
            int i = 0;
            while (i < arr.length) {
                TextureRegionActor arrow = arr[i];
                arrow.setPosition(ox, py);
                i++;
                py += dy;
            }
        }

        /**
         * Starts the sequence at phase 0. build must have run first.
         */
        @Override
        public void start() {
            goToPhase(0);
        }
    }

    /**
     * Teaches kung fu moves by having the player repeat each one: punch on the left half, punch on
     * the right half, swipe up to jump, swipe down to duck, then enable the next button and
     * dismiss. A full-screen touch area reads each gesture. A failed swipe repeats the same phase,
     * and a completed move waits for its animation hook before moving on. The real hero is hidden
     * while a skeleton copy in playerGroup stands at (400, 120).
     */
    final class KungFuStep implements TutorialStep {
        int phase;
        Actor touchArea;
        ComponentActor playerGroup;
        ComponentActor playerActor;
        SpineComponent animator;
        SpineInfo characterData;

        // jump hint
        TextureRegionActor jumpHint, jumpArrow;
        // down hint
        TextureRegionActor downHint, arrowA;
        TextureRegionActor attackLeft, attackRight;

        {
            playerGroup = new ComponentActor();
            // Its hit test falls back to the default one, so it needs the 800 by 480 size set in
            // build to receive touches.
            touchArea = new Actor() {
                @Override
                public Actor hit(float x, float y, boolean touchable) {
                    return super.hit(x, y, touchable);
                }
            };
        }

        @Override
        public void show() {
            // Brings back the hero hidden in build.
            playerActor.setVisible(true);
        }


        /**
         * Hint sprites come from the guide atlas. The copy uses the hero's own spine data and
         * scale and starts on a looping idle animation.
         */
        @Override
        public void build() {
            jumpHint = SpriteGroup.createSprite(guideAtlas, "tJump");
            downHint = SpriteGroup.createSprite(guideAtlas, "tDown");

            attackLeft = SpriteGroup.createSprite(guideAtlas, "tAttack");
            attackRight = SpriteGroup.createSprite(guideAtlas, "tAttack");

            // Both arrows use the same frame; arrowA is flipped vertically for the down hint.
            jumpArrow = SpriteGroup.createSprite(guideAtlas, "arrowB");
            arrowA = SpriteGroup.createSprite(guideAtlas, "arrowB");
            arrowA.enableFlipY();

            KongfuScreen levelScene = (KongfuScreen) TutorialOverlay.this.game;
            KungfuPlayer gameCharacter = levelScene.getFighter().getHero();
            playerActor = gameCharacter.getOwner();
            characterData = gameCharacter.getSpineData();
            i0 skeletonData = Platform.getInstance().loadSkeletonData(characterData, false);
            animator = new SpineComponent();
            animator.setSkeletonData(skeletonData);
            animator.setListener(Platform.getInstance().getSpineListener());
            animator.setBatch(Platform.getInstance().getPolygonBatch());

            playerGroup.addComponent(animator);

            animator.getSkeleton().t();
            animator.getAnimationState().m(characterData.getParam("idle"), true);


            playerGroup.setPosition(400, 120);
            playerGroup.setScale(playerActor.getScaleX());

            playerActor.setVisible(false);
            // Makes the touch area cover the whole stage from the origin.
            touchArea.setSize(800, 480);
            TutorialOverlay.this.addActor(touchArea);
            touchArea.setPosition(0, 0);
            touchArea.setTouchable(Touchable.enabled);
        }

        /**
         * Resets the overlay base and adds the character copy again.
         */
        private void attachLayer() {
            reset();
            addActor(playerGroup);
        }

        /**
         * Shows one attack hint. The sprite at (px, 240) pulses between 80 and 120 percent of its
         * size every 0.8 s, a tap plays at (px, 160), and the copy plays punch1 once with idle
         * queued after it.
         */
        private void placeActorAt(float px, TextureRegionActor actor) {
            TutorialOverlay g1 = TutorialOverlay.this;

            attachLayer();
            // UI placement
            HudFactory.placeActor(g1, actor, px, 240);
            // cursor & indicator
            actor.clearActions();
            // Actions are cleared and the scale reset before the new loop, so a repeated call
            // starts a single fresh loop from 80 percent.
            actor.setScale(0.8f);
            actor.addAction(Actions.repeat(-1,
                    Actions.sequence(
                            Actions.scaleTo(1.2f, 1.2f, 0.4f),
                            Actions.scaleTo(0.8f, 0.8f, 0.4f)
                    ))
            );
            g1.getFingerActor();
            g1.playTapAt(px, 160);

            com.esotericsoftware.spine.p animationState = this.animator.getAnimationState();
            animationState.m(characterData.getParam("punch1"), false);
            animationState.h(characterData.getParam("idle"), true);

            animator.getSkeleton().s();
        }

        /**
         * Moves to a phase, then records it, adds the touch area again and raises the skip button.
         * Phases 0 and 1 are punches whose hooks lead to phases 1 and 2. Phases 2 and 3 teach the
         * jump and down swipes, phase 4 enables the next button, and phase 5 dismisses.
         */
        private void goToPhase(int phase) {
            switch (phase) {
                case 0: {
                    // punchOrJump's first argument is the phase to enter after the punch, not the
                    // current phase.
                    punchOrJump(1, true);
                    break;
                }
                case 1: {
                    punchOrJump(2, false);
                    break;
                }
                // Jump demonstration. The hand starts at (300, 100), triggers the copy's jump with
                // idle queued, swipes up to y 300 over 0.5 s, waits 1.5 s and repeats until a real
                // release clears it.
                case 2: {
                    attachLayer();

                    final float px = 300;
                    float py = 240;
                    HudFactory.placeActor(TutorialOverlay.this, jumpArrow, px, py);
                    HudFactory.placeActor(TutorialOverlay.this, jumpHint, 400, 340);
                    Actor hand = TutorialOverlay.this.getFingerActor();
                    HudFactory.placeActor(TutorialOverlay.this, hand, px, 100);
                    resetAnim();

                    Action jump = new Action() {
                        @Override
                        public boolean act(float delta) {
                            com.esotericsoftware.spine.p animationState = animator.getAnimationState();
                            f0 aps = animator.getSkeleton();
                            animationState.m(characterData.getParam("jump"), false);
                            animationState.h(characterData.getParam("idle"), true);
                            aps.f(true);
                            aps.t();
                            return true;
                        }
                    };

                    // hand move
                    hand.addAction(Actions.sequence(
                            Actions.repeat(-1,
                                    Actions.sequence(
                                            Actions.moveTo(px, 100),
                                            jump,
                                            Actions.moveTo(px, 300, 0.5f),
                                            Actions.delay(1.5f)
                                    )
                            )
                    ));
                    // register hook
                    touchArea.clearListeners();
                    // Listeners are cleared first so that only this gesture is live. Touch down
                    // records the start point; touch up measures how far the touch moved upward.
                    touchArea.addListener(new InputListener() {
                        public boolean touchDown(InputEvent p1, float p2, float p3, int p4, int p5) {
                            // Only one press is tracked; others are refused while it is held.
                            if (this.pointerId != -1) {
                                return false;
                            }
                            this.pointerId = p5;
                            startX = p1.getStageX();
                            startY = p1.getStageY();
                            return true;
                        }

                        public void touchUp(InputEvent p1, float p2, float p3, int p4, int p5) {
                            // Vertical travel from press to release; a positive value means upward
                            // in stage coordinates.
                            final float duration = p1.getStageY() - startY;
                            KungFuStep.this.touchArea.removeListener(this);
                            Actor hand = TutorialOverlay.this.getFingerActor();
                            hand.clearActions();
                            hand.remove();
                            // Less than 30 px upward counts as a failed swipe, and the phase is
                            // rebuilt. Rebuilding also adds a fresh listener, since this one has
                            // just removed itself. A press at y 100 released at y 150 travels 50
                            // px and passes.
                            if (duration < 30) {
                                pointerId = -1;
                                goToPhase(KungFuStep.this.phase);
                                return;
                            }
                            f0 aps = animator.getSkeleton();
                            // Faces the copy according to the half of the stage where the press
                            // started, split at x 400.
                            aps.f(startX < 400);
                            aps.t();
                            String s = characterData.getParam("jump");
                            animator.getAnimationState().m(s, false);
                            animator.getAnimationState().h(characterData.getParam("idle"), true);
                            // The hook built with the jump animation name and 0.95f clears the
                            // listeners and enters phase 3 from its b() callback.
                            animator.getAnimationState().p().d(new e0(s, 0.95f, null) {
                                @Override
                                public boolean b() {
                                    KungFuStep.this.touchArea.clearListeners();
                                    goToPhase(3);
                                    return true;
                                }
                            });
                        }

                        float startX, startY;
                        int pointerId = -1;
                    });
                    break;
                }
                // Down demonstration. The hand starts 120 px above the arrow at (500, 180),
                // triggers the down animation, sweeps to 80 px below the arrow over 0.4 s, and
                // pauses 1 s on each loop.
                case 3: {
                    attachLayer();

                    final TextureRegionActor downHint = this.downHint;
                    final float px = 500;
                    final float py = 180;
                    HudFactory.placeActor(TutorialOverlay.this, arrowA, px, py);
                    HudFactory.placeActor(TutorialOverlay.this, downHint, 400, 340);
                    Actor hand = TutorialOverlay.this.getFingerActor();
                    HudFactory.placeActor(TutorialOverlay.this, hand, px, py + 120);

                    resetAnim();

                    hand.addAction(
                            Actions.sequence(
                                    Actions.repeat(-1,
                                            Actions.sequence(
                                                    Actions.moveTo(px, py + 120),
                                                    new Action() {
                                                        @Override
                                                        public boolean act(float delta) {
                                                            animator.getAnimationState().m(characterData.getParam("down"), false);
                                                            f0 s = animator.getSkeleton();
                                                            s.t();
                                                            s.f(false);
                                                            return true;
                                                        }
                                                    },
                                                    Actions.moveTo(px, py - 80, 0.4f),
                                                    Actions.delay(1)
                                            ))
                            )
                    );
                    touchArea.clearListeners();
                    touchArea.addListener(new InputListener() {
                        float startX, startY;
                        int pointerId = -1;

                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            if (pointerId != -1) {
                                return false;
                            }
                            pointerId = button;
                            startX = event.getStageX();
                            startY = event.getStageY();
                            return true;
                        }

                        @Override
                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            // Here the release must end at least 30 px below the press. A press at
                            // y 300 released at y 250 gives -50 and passes; a travel of -20
                            // repeats the phase.
                            final float delta = (event.getStageY() - startY);
                            KungFuStep.this.touchArea.removeListener(this);
                            Actor finger = TutorialOverlay.this.getFingerActor();
                            finger.clearActions();
                            finger.remove();
                            System.out.printf("down dy = %f\n", delta);
                            if (delta > -30) {
                                pointerId = -1;
                                goToPhase(KungFuStep.this.phase);
                                return;
                            }

                            f0 aps = animator.getSkeleton();
                            aps.f(startX < 400);
                            aps.t();
                            final String animation = characterData.getParam("down");
                            final com.esotericsoftware.spine.p animationState = animator.getAnimationState();
                            animationState.m(animation, false);
                            // The state listener compares the track's current animation name with
                            // "down". On a match it clears the touch listeners, enters phase 4,
                            // and queues a one-frame overlay action that calls b() on the state.
                            animationState.f(new com.esotericsoftware.spine.m() {
                                @Override
                                public void a(int trackIndex, int total) {
                                    if (animationState.i(trackIndex).a().f().equals(animation)) {
                                        touchArea.clearListeners();
                                        goToPhase(4);
                                        TutorialOverlay.this.addAction(new Action() {
                                            @Override
                                            public boolean act(float delta) {
                                                animator.getAnimationState().b();
                                                return true;
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                    break;
                }
                // Stops the attack pulses, removes the finger, enables the overlay's next button
                // and dismisses 0.5 s later through phase 5.
                case 4: {
                    attackLeft.clearActions();
                    attackRight.clearActions();
                    attachLayer();
                    TutorialOverlay.this.getFingerActor().remove();
                    nextButton.setTouchable(Touchable.enabled);
                    TutorialOverlay.this.addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            goToPhase(5);
                        }
                    })));
                    break;
                }
                case 5: {
                    TutorialOverlay.this.dismiss();
                    break;
                }
            }

            this.phase = phase;
            TutorialOverlay.this.addActor(touchArea);
            TutorialOverlay.this.skipButton.toFront();
        }


        /**
         * Sets up one punch lesson. The copy faces the chosen side, that side's hint appears at x
         * 250 (left) or x 550 (right), and a listener waits for a press on that half of the stage.
         * On release it removes the hint and plays punch1 with idle queued. A hook registered with
         * the animation name and 0.95f then clears the listeners and enters the given next phase.
         */
        private void punchOrJump(final int phase, final boolean left) {
            TextureRegionActor localSprite = left ? attackLeft : attackRight;
            final float px = left ? 250 : 550;
            f0 s = animator.getSkeleton();
            s.f(left);
            placeActorAt(px, localSprite);
            // register
            touchArea.addListener(new InputListener() {
                float startX, startY;
                int pointerId = -1;

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (pointerId == -1) {
                        startX = event.getStageX();
                        startY = event.getStageY();
                        // Accepts only a press on the lesson's half, because the test is left ==
                        // (startX < 400). For the left lesson x 300 is accepted and x 500 is
                        // refused; the right lesson is the reverse.
                        if (left == startX < 400) {
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    Actor finger = TutorialOverlay.this.getFingerActor();
                    finger.clearActions();
                    finger.remove();

                    if (left) {
                        attackLeft.remove();

                    } else {
                        attackRight.remove();
                    }
                    f0 s = animator.getSkeleton();
                    s.f(left);
                    s.t();
                    final String animation = characterData.getParam("punch1");
                    animator.getAnimationState().m(animation, false);
                    animator.getAnimationState().h(characterData.getParam("idle"), true);
                    animator.getAnimationState().p().d(
                            new e0(animation, 0.95f, null) {
                                @Override
                                public boolean b() {
                                    touchArea.clearListeners();
                                    goToPhase(phase);
                                    System.out.println("run hook alpha=1");
                                    return true;
                                }
                            });
                }
            });
        }

        @Override
        public void start() {
            goToPhase(0);
        }
    }

    /**
     * Teaches submarine movement and firing. Phase 0 shows the target with bobbing arrows for 3 s,
     * phase 1 demonstrates moving between the direction buttons and accepts a real hold, and phase
     * 2 taps the fire button. Phase 3 enables the overlay's next button, and phase 4 dismisses.
     * The real submarine is hidden, and a skeleton copy, subView, moves in its place at the
     * player's speed and stays within the stage.
     */
    final class SubmarineStep implements TutorialStep {
        int phase;
        ComponentActor subActor;
        ComponentActor subView;
        SpineInfo subData;
        TextureRegionActor[] leftArrows;
        TextureRegionActor[] rightArrows;
        TextureRegionActor[] upperArrows;
        TextureRegionActor subTarget;
        SpineComponent animator;

        /**
         * The step's own full-screen phase button. It shadows the overlay's nextButton, which
         * goToPhase adds separately through the overlay reference.
         */
        Button nextButton;
        /**
         * Positions of the direction and fire buttons, read after layout in build. baseY also
         * serves as the move area's vertical extent and as half the steering cut-off.
         */
        float leftX, rightX, baseY, fireX, fireY;
        float moveSpeed, clampWidth;
        /**
         * -1, 0 or 1. Steering sets it, and moveArea's act reads it each frame.
         */
        int direction = 0;
        Actor moveArea;

        {
            // Skips ahead one phase after stopping what the current phase still runs. In phase 1
            // it removes the arrows, the target, the demonstration moves and the hand.
            nextButton = new SimpleButton(null) {
                @Override
                public void fire() {
                    int phase = SubmarineStep.this.phase;
                    switch (phase) {
                        case 0: {
                            // The phase 0 timer is an overlay action, so clearing the overlay's
                            // actions keeps it from firing goToPhase(1) a second time.
                            TutorialOverlay.this.clearActions();
                            break;
                        }
                        case 1: {
                            leftArrows[0].remove();
                            leftArrows[1].remove();
                            subTarget.remove();
                            subView.clearActions();

                            Actor cachedHand = TutorialOverlay.this.getFingerActor();
                            cachedHand.clearActions();
                            cachedHand.remove();
                            break;
                        }
                        case 2: {
                            Actor hand = TutorialOverlay.this.getFingerActor();
                            hand.clearActions();
                            hand.remove();
                            break;
                        }
                    }
                    goToPhase(SubmarineStep.this.phase + 1);
                }
            };
            // Moves the copy each frame by delta × direction × moveSpeed, clamped so that half the
            // sub's width stays on the 800 px stage. With clampWidth 100 the x range is 50 to 750.
            // At speed 200, a 0.016 s frame with direction 1 adds 3.2 px.
            moveArea = new Actor() {
                @Override
                public void act(float delta) {
                    super.act(delta);
                    float p = delta * direction * moveSpeed;
                    float a = subView.getX() + p;
                    float g = clampWidth / 2f;
                    float x = MathUtils.clamp(a, g, 800 - g);
                    subView.setX(x);
                }

                @Override
                public Actor hit(float x, float y, boolean touchable) {
                    float xRadius = getX(), yRadius = getY();
                    final boolean hit = Math.abs(x) <= xRadius && Math.abs(y) <= yRadius;
                    if (hit && touchable) {
                        return moveArea;
                    } else {
                        return null;
                    }
                }
            };
        }

        @Override
        public void show() {
            subActor.setVisible(true);
        }

        /**
         * Builds the timer bar and icon, the direction and fire controls, a score label copied
         * from the level's HUD and the submarine copy, then wires up the move area.
         */
        @Override
        public void build() {
            reset();
            // create actors
            // level info bar Layer
            Group layerActor = TutorialOverlay.this;
            // Wraps the new progress bar's getFirst() result in an effect actor 170 px wide at
            // (380, 452).
            EffectActor tm = new EffectActor(createProgressPanel(layerActor, "timerIcon").getFirst());
            tm.setSize(170, tm.getEffect().getHeight());
            HudFactory.placeActor(TutorialOverlay.this, tm, 380, 452);


            // control
            TextureAtlas atlas = GeomUtil.loadAtlas("submarine.atlas");
            HudFactory.placeActor(TutorialOverlay.this, SpriteGroup.createSprite(atlas, "bonusIcon"), 380, 452);
            Actor dirL = SpriteGroup.createSprite(atlas, "dirL");
            Actor dirR = SpriteGroup.createSprite(atlas, "dirR");
            Actor subFire = SpriteGroup.createSprite(atlas, "subFire");
            HudFactory.layoutRowReversed(layerActor, 60, 150, 50, dirL, dirR);
            HudFactory.placeActor(layerActor, subFire, 700, 70);
            // Read after placement, so these are the final positions that the hand, arrows and
            // move area use.
            leftX = dirL.getX();
            rightX = dirR.getX();
            baseY = dirL.getY();
            fireX = subFire.getX();
            fireY = subFire.getY();

            SubmarineScreen level = (SubmarineScreen) TutorialOverlay.this.game;
            TexStringActor hudScoreTarget = FingerGuide.copyLabel(level.getHud().getExtra("subScoreTarget", TexStringActor.class));
            // Shows the score as 0 out of the level's "target" trigger, formatted in thousands,
            // with 0 as the default.
            hudScoreTarget.setText("0/" + HudFactory.formatThousands(level.levelData.getTriggerInt("target", 0)));
            layerActor.addActor(hudScoreTarget);

            // create character
            SubmarineScreen gameScene = (SubmarineScreen) TutorialOverlay.this.game;
            SubmarinePlayer gameCharacter = gameScene.getPlayer().getPlayer();
            subActor = gameCharacter.getOwner();
            subView = new ComponentActor();
            subData = gameCharacter.getSpineData();
            i0 skeletonData = Platform.getInstance().loadSkeletonData(subData, false);
            animator = new SpineComponent();
            animator.setSkeletonData(skeletonData);
            animator.setListener(Platform.getInstance().getSpineListener());
            animator.setBatch(Platform.getInstance().getPolygonBatch());

            subView.addComponent(animator);

            animator.getSkeleton().t();
            com.esotericsoftware.spine.p alpha = animator.getAnimationState();
            alpha.m(subData.getParam("idle"), true);

            subView.setPosition(subActor.getX(), subActor.getY());

            // The real sub stays hidden until show. The copy is added to the overlay with the real
            // sub's position and x scale.
            subActor.setVisible(false);
            TutorialOverlay.this.addActor(subView);
            subView.setScale(subActor.getScaleX());

            // Speed and clamp width come from the player, so the copy moves within the same limits
            // as in play.
            moveSpeed = gameCharacter.getMoveSpeed();
            clampWidth = gameCharacter.getScaledWidth();
            System.out.printf("move speed = %f, clampWidth=%f\n", moveSpeed, clampWidth);

            // Two arrows using the first frame for phase 0. The other two sets hold one arrow per
            // frame, turned 90 and -90 degrees.
            leftArrows = new TextureRegionActor[2];
            leftArrows[0] = new TextureRegionActor(arrowRegions.first());
            leftArrows[1] = new TextureRegionActor(arrowRegions.first());

            rightArrows = new TextureRegionActor[arrowRegions.size];
            for (int i = 0; i < rightArrows.length; i++) {
                rightArrows[i] = new TextureRegionActor(arrowRegions.get(i));
                rightArrows[i].setRotation(90);
            }
            upperArrows = new TextureRegionActor[arrowRegions.size];

            for (int i = 0; i < upperArrows.length; i++) {
                upperArrows[i] = new TextureRegionActor(arrowRegions.get(i));
                upperArrows[i].setRotation(-90);
            }

            subTarget = new TextureRegionActor(guideAtlas.findRegion("subTarget"));
            // The overlay's own next button stays off until phase 3. The size and pivot set below
            // belong to the step's button.
            TutorialOverlay.this.nextButton.setTouchable(Touchable.disabled);
            nextButton.setSize(800, 480);
            nextButton.setPivot(0, 0);

            // touch area
            moveArea.setPosition((leftX + rightX) / 2, baseY);
            // Touch handling for phase 1. A press stops the demonstration, removes the hand and
            // starts steering; dragging updates the direction; the release stops the copy, moves
            // to phase 2 and removes the area.
            moveArea.addListener(new InputListener() {
                int pointerId = -1;

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (pointerId != -1) {
                        return false;
                    } else {
                        pointerId = button;
                        subView.clearActions();
                        steer(event);
                        Actor finger = TutorialOverlay.this.getFingerActor();
                        finger.clearActions();
                        finger.remove();
                        return true;
                    }
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    steer(event);
                }

                private void steer(InputEvent event) {
                    // The move area sits midway between the two buttons, so touches left of that x
                    // steer left and all others steer right. A touch above twice baseY stops the
                    // copy: with baseY 150, any touch above y 300 sets direction to 0.
                    direction = event.getStageX() < moveArea.getX() ? -1 : 1;
                    if (event.getStageY() > baseY * 2) {
                        direction = 0;
                    }
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    direction = 0;
                    pointerId = -1;
                    goToPhase(2);
                    moveArea.remove();
                }
            });
        }

        /**
         * Moves to a phase, then records it, adds both full-screen buttons again, adds the move
         * area in phase 1 only and raises the skip button.
         */
        private void goToPhase(final int phase) {
            switch (phase) {
                case 0: {
                    // create hint
                    FingerGuide g1 = TutorialOverlay.this;
                    // Phase 0 hides the finger and shows the target with two arrows bobbing 20 px,
                    // placed above x 120 and x 420.
                    g1.getFingerActor().remove();
                    HudFactory.placeActor(g1, subTarget, 260, 380);
                    HudFactory.placeActor(g1, leftArrows[0], 120, 400);
                    HudFactory.placeActor(g1, leftArrows[1], 420, 400);
                    leftArrows[0].clearActions();
                    leftArrows[1].clearActions();
                    bobActorByAmount(leftArrows[0], 20);
                    bobActorByAmount(leftArrows[1], 20);

                    // A timer on the overlay; the phase button clears it if pressed first.
                    addAction(Actions.delay(3, new Action() {
                        @Override
                        public boolean act(float delta) {
                            goToPhase(1);
                            return true;
                        }
                    }));
                    break;
                }
                case 1: {
                    // hide
                    leftArrows[0].remove();
                    leftArrows[1].remove();

                    subTarget.remove();

                    // The first set starts 52 px left of the left button and steps right by 16 px;
                    // the second starts 52 px right of the right button and steps left. With leftX
                    // 60 and three arrows, the first set sits at x 8, 24 and 40. Both sets sit at
                    // baseY and then drift outward.
                    layoutArrows(rightArrows, leftX - 52, 16, baseY);
                    layoutArrows(upperArrows, rightX + 52, -16, baseY);
                    shiftArrows(rightArrows, (byte) 2);
                    shiftArrows(upperArrows, (byte) 1);

                    Group group = TutorialOverlay.this;
                    for (TextureRegionActor a : rightArrows) group.addActor(a);
                    for (TextureRegionActor a : upperArrows) group.addActor(a);

                    playHold();
                    Actor hand = TutorialOverlay.this.getFingerActor();
                    hand.setPosition(leftX, baseY);
                    TutorialOverlay.this.addActor(hand);

                    Action e = new Action() {
                        @Override
                        public boolean act(float delta) {
                            goToPhase(2);
                            return true;
                        }
                    };
                    // The hand sweeps right, left, then right, 1 s each, and then enters phase 2.
                    // The copy moves +140, -140, +140 px in step with it.
                    hand.addAction(Actions.sequence(
                            Actions.moveTo(rightX, baseY, 1),
                            Actions.moveTo(leftX, baseY, 1),
                            Actions.moveTo(rightX, baseY, 1),
                            e
                    ));
                    SequenceAction a = Actions.sequence(
                            Actions.moveBy(140, 0, 1),
                            Actions.moveBy(-140, 0, 1),
                            Actions.moveBy(140, 0, 1)
                    );
                    subView.addAction(a);

                    break;
                }
                // Stops the demonstration, removes both arrow sets, taps the fire button and
                // enters phase 3 two seconds later through the hand.
                case 2: {
                    subView.clearActions();

                    for (TextureRegionActor actor : rightArrows) {
                        actor.clearActions();
                        actor.remove();
                    }
                    for (TextureRegionActor actor : upperArrows) {
                        actor.clearActions();
                        actor.remove();
                    }

                    Actor cachedHand = TutorialOverlay.this.getFingerActor();
                    playTapAt(fireX, fireY);

                    Action e = new Action() {
                        @Override
                        public boolean act(float delta) {
                            goToPhase(3);
                            return true;
                        }
                    };
                    // The timer sits on the hand, so a later clearActions on the hand cancels it.
                    cachedHand.addAction(Actions.delay(2, e));
                    break;
                }
                // Enables the overlay's next button, removes the hand and dismisses 0.5 s later
                // through phase 4.
                case 3: {
                    TutorialOverlay.this.nextButton.setTouchable(Touchable.enabled);
                    // remove hand action
                    TutorialOverlay.this.getFingerActor().clearActions();
                    TutorialOverlay.this.getFingerActor().remove();

                    TutorialOverlay.this.addAction(Actions.delay(0.5f, new Action() {
                        @Override
                        public boolean act(float delta) {
                            goToPhase(4);
                            return true;
                        }
                    }));
                    break;
                }
                case 4: {
                    dismiss();
                    break;
                }
            }
            this.phase = phase;
            // Both buttons cover the whole stage, so the skip button is brought to the front
            // afterwards to keep receiving its taps.
            TutorialOverlay.this.addActor(nextButton);
            TutorialOverlay g1 = TutorialOverlay.this;
            g1.addActor(g1.nextButton);

            if (phase == 1) {
                TutorialOverlay.this.addActor(moveArea);
            }
            TutorialOverlay.this.skipButton.toFront();
        }

        /**
         * Places the arrows in a row at height y, starting at startX and moving dx per arrow.
         */
        private void layoutArrows(TextureRegionActor[] arr, float startX, float dx, float y) {
            float ox = startX;
            int i = 0;
            while (i < arr.length) {
                TextureRegionActor arrow = arr[i];
                arrow.setPosition(ox, y);
                i++;
                ox += dx;
            }
        }

        @Override
        public void start() {
            goToPhase(0);
        }


    }

    /**
     * Teaches robot aiming. Phase 0 points at the target and head-shot hints for 2 s, and phase 1
     * shows the move-back button and waits for a press or for 2 s. Phase 2 shows a live aim trail
     * that follows the hand or a drag on the robot, phase 3 enables the next button, and phase 4
     * dismisses. A skeleton copy replaces the real robot, and a skeleton listener turns its rotate
     * bone toward touchPoint on each update.
     */
    final class RobotStep implements TutorialStep {
        int phase;
        TextureRegionActor arrowHint;
        Group hintLayer;
        TextureRegionActor robotTargetHint;
        TextureRegionActor slideShootHint;
        ArrowTrail aimTrail;
        ComponentActor targetView, robotActor;
        TextureRegionActor rotatingArrow;
        TextureRegionActor moveBackIcon;
        RobotActor robot;
        SpineInfo robotData;
        SpineComponent animator;

        /**
         * Height above the robot copy's y where the aiming hand starts: 80 percent of the scaled
         * box height.
         */
        float hitHeight;

        TextureRegionActor backHint, headshotHint;
        Actor targetActor;

        Actor touchArea;

        /**
         * Reused scratch vector for the trail's start point, so drawing allocates nothing.
         */
        final Vector2 bonePosition = new Vector2();

        /**
         * Aim point in stage coordinates. The touch listener and the phase 2 hand follower write
         * it; the bone listener and the trail read it.
         */
        final Vector2 touchPoint = new Vector2();

        TextureRegion pointRegion;

        /**
         * Slot found by the char data's "emitSlot" name. The trail starts from its attachment.
         */
        p0 emitBone;

        SpineComponent.SkeletonListener boneCallback;

        /**
         * The step's own full-screen button; it acts only in phase 0.
         */
        Button nextButton;

        {
            hintLayer = new LayerGroup();
            touchArea = new Actor() {
                @Override
                public Actor hit(float x, float y, boolean touchable) {
                    float px = x, py = y;
                    CharData characterStats = robot.getCharData();
                    // Hit box is 80 px either side of x, from y 0 up to the robot's box height.
                    final boolean hit = Math.abs(px) <= 80 && py >= 0 && py <= characterStats.boxHeight;
                    if (touchable && hit) return touchArea;
                    return null;
                }
            };

            // Skips the 2 s wait in phase 0. Clearing arrowHint's actions drops the pending
            // stepAction(1) before moving to phase 1. Presses in other phases are ignored.
            nextButton = new SimpleButton(null) {
                @Override
                public void fire() {
                    if (phase != 0) {
                        return;
                    }
                    arrowHint.clearActions();
                    goToPhase(phase + 1);
                }
            };
        }

        /**
         * Brings back the real robot hidden in build.
         */
        @Override
        public void show() {
            targetView.setVisible(true);
        }

        @Override
        public void start() {
            goToPhase(0);
        }

        /**
         * Creates the hints, a copy of the HUD's move-back icon and the robot copy, works out the
         * aim start height, binds the bone listener, and adds the aim trail and touch area.
         */
        @Override
        public void build() {
            arrowHint = SpriteGroup.createSprite(guideAtlas, "arrow0");
            robotTargetHint = SpriteGroup.createSprite(guideAtlas, "tRobotTarget");
            slideShootHint = SpriteGroup.createSprite(guideAtlas, "tSlideShoot");

            backHint = SpriteGroup.createSprite(guideAtlas, "tBack");
            headshotHint = SpriteGroup.createSprite(guideAtlas, "tHheadshot");

            rotatingArrow = SpriteGroup.createSprite(guideAtlas, "arrowB");
            rotatingArrow.enableFlipY();
            // Turned 55 degrees; phase 0 slides it along that direction.
            rotatingArrow.setRotation(55);

            createProgressPanel(hintLayer, "timerIcon");

            // A copy of the HUD's "moveBack" icon goes into the hint layer. Phase 1 uses it as the
            // place to press.
            TextureRegionActor base = FingerGuide.copyRegionActor(((RobotLevel) TutorialOverlay.this.game).getHud()
                    .getExtra("moveBack", TextureRegionActor.class));
            moveBackIcon = base;
            hintLayer.addActor(base);

            targetActor = moveBackIcon;

            robot = ((RobotLevel) TutorialOverlay.this.game).getRobotActor().getShooter();
            targetView = robot.getOwner();
            robotActor = new ComponentActor();
            robotData = robot.getSpineData();
            i0 skeletonData = Platform.getInstance().loadSkeletonData(robotData, false);
            animator = new SpineComponent();
            animator.setSkeletonData(skeletonData);
            animator.setListener(Platform.getInstance().getSpineListener());
            animator.setBatch(Platform.getInstance().getPolygonBatch());

            robotActor.addComponent(animator);

            final f0 aps = animator.getSkeleton();
            aps.t();
            com.esotericsoftware.spine.p animState = animator.getAnimationState();
            animState.m(robotData.getParam("idle"), true);


            // The copy is placed where the real robot stands, at its x scale. The real robot is
            // hidden until show.
            robotActor.setPosition(targetView.getX(), targetView.getY());
            robotActor.setScale(targetView.getScaleX());

            targetView.setVisible(false);
            hintLayer.addActor(robotActor);

            // The copy's x at build time. The trail uses it as the horizontal origin when
            // measuring its length.
            robotX = robotActor.getX();

            // setup hit bar

            float spriteHeight = targetView.getScaleY() *
                    robot.getCharData().boxHeight;
            // For a y scale of 0.5 and a box height of 300, the scaled height is 150 and hitHeight
            // is 120.
            hitHeight = spriteHeight * 0.8f;

            // A missing "emitSlot" or "rotateBone" entry falls back to an empty name.
            String emitBoneName = robot.getCharData().getString("emitSlot", "");
            this.emitBone = animator.getSkeleton().i(emitBoneName);

            // bind callback
            final com.esotericsoftware.spine.s bone = aps.c(robot.getCharData()
                    .getString("rotateBone", ""));
            // Runs on each skeleton update but acts only while the aim trail is visible.
            // attachLayer hides the trail, and only phase 2 shows it again.
            boneCallback = new SpineComponent.SkeletonListener() {

                @Override
                public void onSkeletonUpdate(f0 state) {
                    if (!aimTrail.isVisible())
                        return;
                    state.u();
                    p0 bone1 = emitBone;
                    if (bone1 != null && bone1.d() != null) {
                        if (bone1.a() instanceof com.esotericsoftware.spine.attachments.e) {
                            com.esotericsoftware.spine.attachments.e a =
                                    (com.esotericsoftware.spine.attachments.e) bone1.a();
                            float by = bone1.d().o();
                            float current = a.l() + by;
                            float cacheTarget = touchPoint.y, cx = touchPoint.x;
                            CharData lastCharData = robot.getCharData();
                            // Touch point relative to the copy: px horizontally, and y measured
                            // from the copy's vertical middle, which is half its scaled box height
                            // above its y.
                            float px = cx - robotActor.getX();
                            float py = robotActor.getScaleY() * lastCharData.boxHeight / 2f + robotActor.getY();
                            float y = cacheTarget - py;

                            // aim the rotate bone from the robot's middle towards the touch point
                            float target = RobotActor.normalizeAngle((float) (
                                    Math.atan2(-y, -px) * 180.0 / Math.PI) + 10.0F);

                            // A touch level with the middle and to the left gives px < 0 and y =
                            // 0, so atan2 is 0 and the target is 10 after normalizeAngle; a touch
                            // to the right gives 180 + 10. The rotate bone's value then moves by
                            // target minus current: with current 30 and target 190 it grows by
                            // 160.
                            float delta = target - current;

                            float bj = bone.j();
                            bone.b(bj + delta);
                        }
                    }
                }
            };
            // Sets the bone listener on the copy's component.
            animator.setListener(boneCallback);

            // The trail reads this step's touch point, copy and slot through owner, and stays
            // hidden until phase 2.
            aimTrail = new ArrowTrail();
            aimTrail.owner = this;
            hintLayer.addActor(aimTrail);
            // hide now
            aimTrail.setVisible(false);
            TextureAtlas robotAtlas = GeomUtil.loadAtlas("robot.atlas");
            // Dot image repeated along the trail.
            pointRegion = robotAtlas.findRegion("point");

            nextButton.setSize(800, 480);
            nextButton.setPivot(0, 0);

            // Placed at the copy's feet; the initializer supplies its hit box.
            touchArea.setPosition(robotActor.getX(), robotActor.getY());
            touchArea.setTouchable(Touchable.enabled);
            // Press, drag and release all write the stage point into touchPoint, and the release
            // also moves to phase 3. The press removes the demonstrating hand, whose follower
            // action would otherwise keep overwriting touchPoint.
            touchArea.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (pointerId != -1) {
                        return false;
                    }

                    pointerId = button;
                    Actor finger = TutorialOverlay.this.getFingerActor();
                    finger.clearActions();
                    finger.remove();

                    touchPoint.set(event.getStageX(), event.getStageY());

                    return true;
                }

                int pointerId = -1;

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    touchPoint.set(event.getStageX(), event.getStageY());
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    touchPoint.set(event.getStageX(), event.getStageY());
                    pointerId = -1;
                    goToPhase(3);
                }
            });
        }

        /**
         * Resets the overlay base, adds the hint layer again and hides the trail, so the bone
         * listener idles in every phase except 2. Phase 2 shows the trail again after calling
         * this.
         */
        private void attachLayer() {
            reset();
            addActor(hintLayer);
            aimTrail.setVisible(false);
        }

        private Action stepAction(final int phase) {
            return Actions.run(new Runnable() {
                @Override
                public void run() {
                    goToPhase(phase);
                }
            });
        }

        /**
         * Moves to a phase, then records it and adds the step's full-screen button again. In phase
         * 2 it raises the touch area above that button so drags reach the robot, and it raises the
         * skip button last.
         */
        private void goToPhase(int phase) {
            switch (phase) {
                case 0: {
                    // target & arrow
                    attachLayer();

                    TextureRegionActor hint = robotTargetHint;
                    HudFactory.placeActor(TutorialOverlay.this, hint, 200, 365);
                    HudFactory.placeActor(TutorialOverlay.this, arrowHint, 40, 400);
                    bobActorByAmount(arrowHint, 35);
                    // The 2 s timer lives on arrowHint, which is how the phase button cancels it.
                    arrowHint.addAction(Actions.delay(2, stepAction(1)));

                    TextureRegionActor head = headshotHint;
                    HudFactory.placeActor(TutorialOverlay.this, head, 450, 400);


                    // Slides the arrow 20 px against the direction it points, four times. At 55
                    // degrees the angle is 145, so u0 ≈ -0.819 and v0 ≈ 0.574. Each slide goes to
                    // about (616.4, 328.5) over 0.5 s and then snaps back to (600, 340).
                    float a0 = rotatingArrow.getRotation() + 90;
                    float u0 = MathUtils.cosDeg(a0);
                    float v0 = MathUtils.sinDeg(a0);

                    int r = 4;
                    float x0 = 600;
                    float y0 = 340;
                    HudFactory.placeActor(TutorialOverlay.this, rotatingArrow, x0, y0);
                    rotatingArrow.addAction(
                            Actions.repeat(r, Actions.sequence(
                                            Actions.moveTo(x0 - u0 * 20, y0 - v0 * 20, 0.5f),
                                            Actions.moveTo(x0, y0)
                                    )
                            )
                    );

                    break;
                }
                // The touch area is taken off the stage so that only the receiver below reacts.
                // The hand hovers on the move-back icon and moves on to phase 2 after 2 s unless a
                // press comes first.
                case 1: {
                    touchArea.clearActions();
                    touchArea.remove();
                    attachLayer();
                    HudFactory.placeActor(TutorialOverlay.this, backHint, 700, 110);

                    HudFactory.placeActor(TutorialOverlay.this, targetActor, targetActor.getX(), targetActor.getY());

                    playHold();

                    final Actor hand = TutorialOverlay.this.getFingerActor();
                    HudFactory.placeActor(TutorialOverlay.this, hand, targetActor.getX(), targetActor.getY());

                    hand.addAction(Actions.delay(2, stepAction(2)));

                    // A 100 by 100 hit box centred on the icon's position. A press loops the
                    // "back" animation and removes the hand with its timer; the release returns to
                    // idle and enters phase 2.
                    final Actor receiver = new Actor() {
                        @Override
                        public Actor hit(float x, float y, boolean touchable) {
                            if (touchable && Math.abs(x) <= 50 && Math.abs(y) <= 50) return this;
                            return null;
                        }
                    };

                    receiver.addListener(new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            animator.getAnimationState().m(robotData.getParam("back"), true);
                            hand.clearActions();
                            hand.remove();
                            return true;
                        }

                        @Override
                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            animator.getAnimationState().j();
                            animator.getSkeleton().t();
                            animator.getAnimationState().m(robotData.getParam("idle"), true);
                            goToPhase(2);
                        }
                    });

                    // Raises the receiver on the overlay's next act. Without this, the full-screen
                    // button added again at the end of goToPhase would sit above it.
                    TutorialOverlay.this.addAction(new Action() {
                        @Override
                        public boolean act(float delta) {
                            receiver.toFront();
                            return true;
                        }
                    });

                    HudFactory.placeActor(TutorialOverlay.this, receiver, moveBackIcon.getX(), moveBackIcon.getY());
                    break;
                }
                // Shows the aim trail and has the hand trace a slow arc from 80 percent of the
                // robot's height, twice, before entering phase 3. A follower action copies the
                // hand's position into touchPoint every frame, so the trail and rotate bone track
                // the hand.
                case 2: {
                    attachLayer();
                    aimTrail.setVisible(true);
                    Actor hand = TutorialOverlay.this.getFingerActor();
                    float px = robotActor.getX();
                    float py = robotActor.getY() + hitHeight;
                    HudFactory.placeActor(hintLayer, hand, px, py);

                    playHold();

                    MoveToAction a0 = Actions.moveTo(px, py);
                    // Each loop moves 90 px left and 120 px down over 3 s, then 20 px right and
                    // back up over 3 s.
                    float backX = px - 90;
                    hand.addAction(Actions.sequence(
                            Actions.repeat(2, Actions.sequence(
                            a0,
                            Actions.moveTo(backX, -120 + py, 3),
                            Actions.moveTo(backX + 20, py, 3))
                    ), stepAction(3)));

                    // update touch point
                    hand.addAction(new Action() {
                        @Override
                        public boolean act(float delta) {
                            // Returns false, so it never finishes and keeps updating until the
                            // hand's actions are cleared.
                            touchPoint.set(actor.getX(), actor.getY());
                            return false;
                        }
                    });

                    // The touch area comes back in this phase so the player can take over the aim;
                    // goToPhase raises it above the full-screen button.
                    addActor(touchArea);
                    break;
                }
                // Enables the overlay's next button, hides the trail through attachLayer, and
                // dismisses 0.5 s later through phase 4.
                case 3: {
                    TutorialOverlay.this.nextButton.setTouchable(Touchable.enabled);
                    attachLayer();
                    arrowHint.clearActions();
                    TutorialOverlay.this.addAction(Actions.delay(0.5f, stepAction(4)));

                    break;
                }
                case 4: {
                    dismiss();
                    break;
                }
            }
            this.phase = phase;

            TutorialOverlay.this.addActor(nextButton);
            if (phase == 2) {
                touchArea.toFront();
            }
            TutorialOverlay.this.skipButton.toFront();
        }

        /**
         * Draws the dotted aim path from the emit slot while it is visible. act recomputes
         * trailLength from how far touchPoint is from the robot, and draw places dots from the
         * slot's start point along its angle.
         */
        final class ArrowTrail extends Actor {
            RobotStep owner;
            float trailLength;

            /**
             * The length grows with the distance between touchPoint and a point 50 px above the
             * copy's y at robotX, as min(distance / 100, 1) × 900 + 200. A distance of 50 gives
             * 650, a distance of 100 or more gives the maximum of 1100, and zero gives 200.
             */
            @Override
            public void act(float delta) {
                super.act(delta);
                Vector2 target = owner.touchPoint;
                float tx = target.x, ty = target.y;
                Actor actor = owner.robotActor;
                float h;
                if (actor == null) {
                    h = 0;
                } else {
                    float dx, dy;
                    dx = tx - owner.robotX;
                    dy = ty - actor.getY() - 50;
                    h = (float) Math.sqrt(dy * dy + dx * dx);
                    h = Math.min(h / 100, 1) * 900 + 200;
                }
                trailLength = h;
            }

            /**
             * Builds the start point from a (100, 5) offset combined with the attachment's values
             * and its bone, then shifted by the copy's position. The angle c, in degrees, is
             * bone.o() plus a.l(), and px and py are that direction scaled to trailLength.
             */
            @Override
            public void draw(SpriteBatch batch, float parentAlpha) {
                if (!isVisible()) return;
                TextureRegion point = owner.pointRegion;
                float trailLength = this.trailLength;

                Actor actor = owner.robotActor;
                f0 skeleton = owner.animator.getSkeleton();
                skeleton.o().c(actor.getScaleX(), actor.getScaleY());
                skeleton.u();
                p0 slot = owner.emitBone;
                com.esotericsoftware.spine.attachments.e a = (com.esotericsoftware.spine.attachments.e) slot.a();
                if (null != a) {
                    com.esotericsoftware.spine.s bone = slot.d();
                    owner.bonePosition.set(100, 5).scl(a.n(),
                            a.p()).rotate(a.l()).add(a.t(), a.u());
                    bone.d(owner.bonePosition);
                    owner.bonePosition.add(actor.getX(), actor.getY());
                    Vector2 vec = owner.bonePosition;
                    float a2 = vec.x, b2 = vec.y;
                    float rX = a.l();
                    float c = bone.o() + rX;
                    float px = MathUtils.cosDeg(c) * trailLength;
                    float py = MathUtils.sinDeg(c) * trailLength;
                    int width = point.getRegionWidth();
                    int height = point.getRegionHeight();
                    int px_ = width / 2;
                    int py_ = height / 2;

                    batch.setColor(Color.WHITE);

                    // at most 20 points along the falling arc, stopping at the floor
                    int remaining = 20;
                    // value runs 0.01, 0.03, 0.05 and so on, so by the time the 20 dots allowed by
                    // remaining are drawn it has reached 0.39. The value < 20 bound is not what
                    // stops the loop.
                    float value = 0.01f;
                    while (value < 20) {
                        int next = remaining - 1;
                        if (remaining <= 0) {
                            return;
                        }

                        // The horizontal position grows linearly with value from the start x. The
                        // vertical one comes from the helper, given value, -800 and the linear
                        // term py × value + b2.
                        float px2 = px * value + a2;
                        float py2 = androidx.activity.result.c.b(value, -800.0F, value, py * value + b2);
                        if (py2 <= 120) {
                            return;
                        }

                        // Draws each dot unscaled and unrotated, offset by half the region so it
                        // is centred on its point.
                        batch.draw(point, px2 - px_, py2 - py_, -px_, -py_, width, height, 1, 1, 0);
                        value += 0.02f;
                        remaining = next;
                    }
                }
            }
        }

        /**
         * Set once in build from the copy's x.
         */
        float robotX;
    }

    /**
     * A fixed boxing hint: a pulsing text sprite, the ball control background and a finger
     * circling on it. Everything happens in build, and the next button turns on 0.2 s later. start
     * and show have nothing to do, since no game actor is hidden.
     */
    final class BoxingStep implements TutorialStep {
        TextureRegionActor boxingHint, ballBg;

        @Override
        public void show() {

        }

        @Override
        public void build() {
            reset();
            TextureRegionActor base = SpriteGroup.createSprite(guideAtlas, "tBoxing");
            boxingHint = base;
            HudFactory.placeActor(TutorialOverlay.this, boxingHint, 435, 55);

            // Pulses between 102 and 98 percent of its size, one second each way, forever.
            RepeatAction a = Actions.repeat(-1, Actions.sequence(Actions.scaleTo(1.02f, 1.02f, 1),
                    Actions.scaleTo(0.98f, 0.98f, 1)));
            base.addAction(a);

            TextureAtlas localSceneuiAtlas = GeomUtil.loadAtlas("sceneui.atlas");
            base = SpriteGroup.createSprite(localSceneuiAtlas, "ballBg");
            ballBg = base;
            HudFactory.placeActor(TutorialOverlay.this, ballBg, 700, 80);
            Actor finger = TutorialOverlay.this.getFingerActor();
            // The finger is put on the ball background before its circle gesture starts, then
            // added to the overlay.
            finger.setPosition(ballBg.getX(), ballBg.getY());
            playCircle();
            addActor(finger);

            Action s1 = new Action() {
                @Override
                public boolean act(float delta) {
                    nextButton.setTouchable(Touchable.enabled);
                    return true;
                }
            };
            // Queued on the overlay, so the delay runs even though the step itself is not an
            // actor.
            addAction(Actions.delay(.2f, s1));
        }

        @Override
        public void start() {
        }
    }
}
