/*
 * Builds and runs the main menu. The constructor loads the background and menu atlases, places a
 * Spine character and two button columns, and either shows the column group at once or, during a
 * pending phase-1 intro, schedules animateIntro to move the play button onto the stage root. Every
 * button press, whether from the shared buttonListener or the button row's override, ends in
 * handleButton, which opens settings or the shop, switches screens or drops the badge. Each frame
 * render checks for a recent tap and then notifies the platform, pops the top overlay, or toggles
 * an ExitDialog that it builds on first use. dispose unloads the two atlases the constructor
 * loaded.
 */
package com.game.entry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.esotericsoftware.spine.e0;
import com.esotericsoftware.spine.f0;
import com.esotericsoftware.spine.i0;
import com.esotericsoftware.spine.m;
import com.esotericsoftware.spine.p;
import com.ralvora.pipi.AdManager;
import com.ralvora.pipi.GameEventListener;
import com.alralor.scene.DeferredScreen;
import com.alralor.scene.GameCore;
import com.alralor.scene.GameScreen;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.HudFactory;
import com.alralor.scene.TapWindow;
import com.app.scene.actor.LayerGroup;
import com.app.scene.actor.PivotActor;
import com.app.scene.actor.TextureRegionActor;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.SpineComponent;
import com.alralor.scene.components.Subsystem;
import com.game.data.PoolCache;
import com.vellalio.smafdz.newworld.LoadingScene;
import com.vellalio.smafdz.newworld.PlatformCalls;
import com.vellalio.smafdz.newworld.SpineInfo;
import com.melvonex.newworld.ui.DailyBonusLayer;
import com.melvonex.newworld.ui.LevelSelectScreen;
import com.melvonex.newworld.ui.MapScreen;
import com.melvonex.newworld.ui.ShopScreen;
import com.melvonex.newworld.ui.SpriteGroup;
import com.melvonex.newworld.ui.TimedPopup;
import com.alralor.scene.platform.AnalyticsEvent;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.platform.PlatformNotifier;
import com.alralor.scene.platform.SaveData;
import com.game.ui.button.Button;
import com.game.ui.button.ScaleButton;
import com.game.utils.StackUtils;

public final class MainMenuScreen extends GameScreen implements GameEventListener {

    /**
     * Title y and button-row y for ExitDialog, chosen by its act from the notifier's success flag:
     * index 0 is the title, index 1 the row of three buttons.
     */
    private static final short[] layoutYShown = {430, 45};
    private static final short[] layoutYHidden = {300, 180};

    /**
     * Plays the character's animation named by the "animation" parameter of characterData. With
     * fromMenu true it passes the name to playback.m and, only in phase 1, attaches two callbacks
     * that report to the platform. Otherwise it calls k and g in 0.4-second steps until the
     * animation's duration is reached. A duration of 1.0 gives steps at elapsed 0, 0.4 and 0.8:
     * three calls covering 1.2 seconds.
     */
    public final void playIntro(boolean fromMenu) {
        SpineComponent renderComponent = (SpineComponent) character.getSystemComponent(Subsystem.RENDER);
        final f0 skel = renderComponent.getSkeleton();
        final p playback = renderComponent.getAnimationState();

        skel.s();
        String animName = characterData.getParam("animation");

        if (fromMenu) {
            playback.m(animName, false);

            if (Platform.getInstance().getPhase() == 1) {
                // The a callback sends phase 3 and then passes this listener to playback.l.
                playback.f(new m() {

                    @Override
                    public final void a(int trackIndex, int loopCount) {
                        PlatformNotifier.sendPhase3();
                        playback.l(this);
                    }
                });

                playback.p().d(new e0(
                    animName, 0.0f, null) {

                    @Override
                    public final boolean b() {
                        PlatformCalls.sendCode(56);
                        return false;
                    }
                });
            }
        } else {
            float duration = skel.l().a(animName).a();
            playback.m(animName, false);
            for (float elapsed = 0.0f; elapsed < duration; elapsed += 0.4f) {
                float step = 0.4f;
                playback.k(step);
                playback.g(skel);
            }
            skel.u();
        }
    }

    /**
     * Created by render the first time it is needed and then reused; whether it has a parent is
     * how render tells if it is on screen.
     */
    ExitDialog exitDialog;
    /**
     * Holds buttonRow and is added to the stage only when no phase-1 intro is pending, so during
     * the intro the regular buttons stay off screen.
     */
    Group contentGroup = new LayerGroup();
    Button playButton;
    /**
     * Null when "RM" was false at construction or after dismissBadge; dismissBadge checks for
     * null, so the preference is written at most once per badge.
     */
    TextureRegionActor redHatBadge;
    SpriteGroup buttonRow;
    TextureRegion redHatRegion;
    Button endlessButton;
    SpineInfo characterData;
    SaveData prefs;
    ComponentActor character;
    /**
     * Shared by buttons that register with an id; it forwards the id to handleButton, the same
     * path as buttonRow's onButtonPressed.
     */
    Button.OnClickListener buttonListener = new Button.OnClickListener() {

        @Override
        public final void onClick(Button button, int id) {
            handleButton(id);
        }
    };

    @Override
    public final void render(float delta) {
        super.render(delta);

        // A recent tap is handled in this order: if the notifier is enabled and no exit dialog is
        // shown, only phase 5 is sent; otherwise an open overlay is popped; otherwise the exit
        // dialog is toggled, unless a phase-1 intro is pending.
        if (TapWindow.consumeRecentTap()) {
            if (PlatformNotifier.isEnabled()
                && (exitDialog == null || exitDialog.getParent() == null)) {
                PlatformNotifier.sendPhase5();
            } else if (overlays.size > 0) {
                ((StackUtils.Stackable) overlays.peek()).onPop(this);
            } else {
                Platform platform = Platform.getInstance();
                if (!platform.isIntroPending()
                    || platform.getPhase() != 1) {
                    if (exitDialog == null) {
                        exitDialog = new ExitDialog().setup();
                    }
                    // A null parent means the dialog was never shown or was removed by close, so
                    // it is added again; otherwise this tap closes it.
                    if (exitDialog.getParent() == null) {
                        PlatformNotifier.sendPhase4();
                        stage.addActor(exitDialog);
                    } else {
                        exitDialog.close();
                    }
                }
            }
        }
    }

    @Override
    public final void dispose() {
        super.dispose();
        // Matches the two loadAsset calls in the constructor; hello.atlas is unloaded separately,
        // by handleButton case 8.
        GeomUtil.unloadAsset("bgMain.atlas");
        GeomUtil.unloadAsset("mainScreen.atlas");
    }

    @Override
    public final void show() {
        super.show();
        PlatformNotifier.send(30);
        PlatformNotifier.sendPhase2();
    }

    @Override
    public void doGameOverNext() {}
    @Override
    public void doGameOverRetry() {}
    @Override
    public void doLesLevel() {}
    /**
     * Same navigation as button id 4, to the map at the platform's current level, but without
     * setting pendingMainAction or posting an interstitial.
     */
    @Override
    public void doMainFirst() {
        GameCore game = this.game;
        game.setScreen(new MapScreen(game).showLevel(Platform.getInstance().getCurrentLevel()));
    }
    @Override
    public void doMainLess() {
        LevelSelectScreen levelSelect = new LevelSelectScreen(this.game);
        levelSelect.build();
        this.game.setScreen(levelSelect);
    }
    @Override
    public void doMapLayer3() {}
    @Override
    public void doMapLayer4() {}
    @Override
    public void doPauseUI() {}
    @Override
    public void doShow() {}

    /**
     * Sends the report and analytics event even if the badge is already gone, but only removes a
     * badge that exists. Saving "RM" as false stops the constructor from creating the badge on
     * later launches.
     */
    final void dismissBadge() {
        PlatformNotifier.send(8);
        AnalyticsEvent.ofSuccess("VIEW", "show_more");
        if (redHatBadge != null) {
            redHatBadge.remove();
            redHatBadge = null;
            prefs.getPrefs().putBoolean("RM", false);
            prefs.save();
        }
    }

    /**
     * Runs 0.8 seconds after construction in the phase-1 intro case, when contentGroup was never
     * added. playButton is taken out of buttonRow and placed on the root at (400, 170). It bounces
     * from half size to full in 0.2 seconds, waits 2 seconds, then pulses between scale 1.0 and
     * 1.1 every 2 seconds forever (repeat count -1). Its listener id becomes 8, so a tap takes the
     * first-message path instead of opening the map.
     */
    final void animateIntro() {
        Button btn = playButton;
        btn.remove();
        Group root = stage.getRoot();
        HudFactory.placeActor(root, btn, 400.0f, 170.0f);
        btn.setScale(0.5f);
        RepeatAction pulse = Actions.repeat(-1, Actions.sequence(
            Actions.scaleTo(1.0f, 1.0f, 2.0f),
            Actions.scaleTo(1.1f, 1.1f, 2.0f)
        ));
        btn.addAction(Actions.sequence(
            Actions.scaleTo(1.0f, 1.0f, 0.2f, Interpolation.bounceOut),
            Actions.delay(2.0f),
            pulse
        ));
        btn.setListener(buttonListener, 8);

        // hello.atlas is loaded here and unloaded by handleButton case 8 once the loading scene's
        // stage acts, so it stays loaded until the screen has changed.
        TextureAtlas helloAtlas = GeomUtil.loadAtlas("hello.atlas");
        TextureRegionActor welcomeImg = new TextureRegionActor(
            helloAtlas.findRegion("welcome"));
        TextureRegionActor messageImg = new TextureRegionActor(
            helloAtlas.findRegion("message"));

        HudFactory.placeActor(root, welcomeImg, 400.0f, 105.0f);
        HudFactory.placeActor(root, messageImg, 400.0f, 50.0f);

        // Both images start at half size and grow to full size while their alpha goes to 1 over
        // 0.2 seconds. Each image gets its own action instance because an action runs on one actor
        // at a time.
        welcomeImg.setScale(0.5f);
        messageImg.setScale(0.5f);
        welcomeImg.dim();
        messageImg.dim();

        final ParallelAction fadeIn1 = Actions.parallel(
            Actions.alpha(1.0f, 0.2f),
            Actions.scaleTo(1.0f, 1.0f, 0.2f)
        );
        final ParallelAction fadeIn2 = Actions.parallel(
            Actions.alpha(1.0f, 0.2f),
            Actions.scaleTo(1.0f, 1.0f, 0.2f)
        );
        welcomeImg.addAction(fadeIn1);
        messageImg.addAction(fadeIn2);
    }

    /**
     * Ids are 1 settings, 3 shop, 4 play, 5 badge, 7 endless, and 8 the intro play button; other
     * ids do nothing.
     */
    final void handleButton(int id) {
        switch (id) {
            case 1:
                stage.addActor(new com.melvonex.newworld.ui.SettingsUI().build());
                break;
            case 3:
                DeferredScreen.attachScreen(new ShopScreen(this.game).enter(true));
                break;
            case 4:
                // pendingMainAction is set before the interstitial is posted; this case uses 1 and
                // case 7 uses 2.
                AdManager.pendingMainAction = 1;
                AdManager.postInterstitialShow();
                GameCore game = this.game;
                game.setScreen(
                    new MapScreen(game).showLevel(Platform.getInstance().getCurrentLevel()));
                break;
            case 5:
                dismissBadge();
                break;
            case 7:
                AdManager.pendingMainAction = 2;
                AdManager.postInterstitialShow();
                LevelSelectScreen levelSelect = new LevelSelectScreen(this.game);
                levelSelect.build();
                this.game.setScreen(levelSelect);
                break;
            case 8:
                prefs.consumeFirstMessage();
                GameScreen loadingScene = new LoadingScene(this.game, 1);
                this.game.setScreen(loadingScene);
                // The action is added to the new screen's stage and returns true, so it runs once,
                // on that stage's first act after this screen has been replaced.
                loadingScene.getStage().addAction(new Action() {

                    @Override
                    public final boolean act(float delta) {
                        GeomUtil.unloadAsset("hello.atlas");
                        return true;
                    }
                });
                break;
        }
    }

    public MainMenuScreen(GameCore game) {
        super(game);

        // The platform is initialised before its save data is read, and both atlases are queued
        // with loadAsset before loadAtlas fetches them.
        Platform.getInstance().init();
        this.prefs = Platform.getInstance().getSaveData();

        // Presses on buttons made by buttonRow.createButton reach handleButton through this
        // override.
        buttonRow = new SpriteGroup(0) {

            @Override
            protected final void onButtonPressed(Button button, int id) {
                MainMenuScreen.this.handleButton(id);
            }
        };
        contentGroup.addActor(buttonRow);

        GeomUtil.loadAsset("bgMain.atlas", TextureAtlas.class);
        GeomUtil.loadAsset("mainScreen.atlas", TextureAtlas.class);

        PivotActor bg = SpriteGroup.createSprite(
            GeomUtil.loadAtlas("bgMain.atlas"), "mainBg");
        bg.setPivot(0.0f, 0.0f);
        HudFactory.placeActor(stage.getRoot(), bg, 0.0f, 0.0f);

        TextureAtlas atlas = GeomUtil.loadAtlas("mainScreen.atlas");

        characterData = Platform.getInstance().getGameData()
            .getSpine("EEMain");
        i0 sd = Platform.getInstance().loadSkeletonData(characterData, true);

        // The character actor and its Spine component both come from PoolCache. The component gets
        // the platform's listener and polygon batch before it is attached and placed at (400,
        // 220).
        character = PoolCache.obtainComponent();
        SpineComponent spineComp = PoolCache.obtainMeter(sd);
        spineComp.setListener(Platform.getInstance().getSpineListener());
        spineComp.setBatch(Platform.getInstance().getPolygonBatch());
        character.addComponent(spineComp);
        HudFactory.placeActor(stage.getRoot(), character, 400.0f, 220.0f);

        redHatRegion = atlas.findRegion("redhat");

        // The settings button is made by buttonRow.createButton with id 1, while the shop button
        // uses buttonListener with id 3.
        Button settingsBtn = buttonRow.createButton(ScaleButton.class, atlas, "shezhi", 1)
            .setPressScale(1.05f).setValue(4);
        Button shopBtn = new ScaleButton(atlas.findRegion("shop")).setPressScale(1.05f)
            .setListener(buttonListener, 3).setValue(4);
        SpriteGroup bottomRow = buttonRow;
        // The null entry leaves an empty slot between the shop and settings buttons in this
        // column.
        bottomRow.addColumn(70.0f, 70.0f, 40.0f, new Actor[]{shopBtn, null, settingsBtn});

        playButton = new ScaleButton(atlas.findRegion("play")).setPressScale(1.05f)
            .setListener(buttonListener, 4).setValue(4);
        final Button moreGamesBtn = new ScaleButton(atlas.findRegion("moregames")).setPressScale(1.05f)
            .setListener(buttonListener, 5).setValue(4);
        endlessButton = new ScaleButton(atlas.findRegion("endless")).setPressScale(1.05f)
            .setListener(buttonListener, 7).setValue(4);

        buttonRow.addColumn(400.0f, 45.0f, 70.0f,
            new Actor[]{moreGamesBtn, endlessButton, playButton});

        // The badge is shown by default and stays off once dismissBadge has saved "RM" as false.
        if (prefs.getPrefs().getBoolean("RM", true)) {
            redHatBadge = new TextureRegionActor(redHatRegion) {

                @Override
                public final void act(float delta) {
                    super.act(delta);
                    // Copies the button's current scale each frame, so the badge follows the press
                    // scaling of moreGamesBtn.
                    setScale(moreGamesBtn.getScaleX(), moreGamesBtn.getScaleY());
                }
            };

            // The badge sits at the button centre, shifted 6 left and 8 down. Its origin is the
            // button's corner measured from the badge, so a 100-wide button gives an origin x of
            // 50 - 6 - 100 = -44, and scaling pivots around that point.
            float x = moreGamesBtn.getWidth() / 2.0f + moreGamesBtn.getX() - 6.0f;
            float y = moreGamesBtn.getHeight() / 2.0f + moreGamesBtn.getY() - 8.0f;
            buttonRow.addAt(redHatBadge, x, y);
            redHatBadge.setOrigin(
                moreGamesBtn.getX() - x, moreGamesBtn.getY() - y);
        }

        Platform platform = Platform.getInstance();
        boolean introPending = platform.isIntroPending();
        int phase = platform.getPhase();

        // In the phase-1 intro case contentGroup stays off the stage and animateIntro runs after
        // 0.8 seconds; in every other case the regular buttons appear at once.
        if (introPending && phase == 1) {
            stage.addAction(Actions.delay(0.8f, new Action() {

                @Override
                public final boolean act(float delta) {
                    MainMenuScreen.this.animateIntro();
                    return true;
                }
            }));
        } else {
            stage.addActor(contentGroup);
        }

        if (Platform.getInstance().isBonusReady() && !DailyBonusLayer.isClaimedToday()) {
            Platform p = Platform.getInstance();
            boolean introPending2 = p.isIntroPending();
            int phase2 = p.getPhase();
            float delay = 0.0f;
            if (introPending2) {
                if (phase2 != 2) {
                    return;
                }
            } else if (phase2 == 1) {
                delay = 1.1f;
            } else {
                return;
            }

            stage.addAction(Actions.delay(delay, new Action() {

                @Override
                public final boolean act(float delta) {
                    return true;
                }
            }));
        }
    }

    /**
     * Confirmation popup built by setup and shown by render; its buttons exit the app (id 1),
     * close the popup (id 2), or drop the badge and then close (id 3).
     */
    final class ExitDialog extends TimedPopup {

        Button yesButton;
        Button moreButton;
        Button noButton;
        /**
         * Frames left before act polls the notifier again. Starting at 5 and testing before the
         * decrement, the test passes only when the value is -1, so a poll happens on every seventh
         * act call.
         */
        int countdown = 5;
        /**
         * The last layout applied. It starts false, matching the hidden positions setup uses, so
         * the first poll that reports success moves the dialog.
         */
        boolean lastState;
        TextureRegionActor titleActor;
        TextureRegionActor maskActor;

        /**
         * Sends phase 5 before removing the dialog; with no parent, the next tap in render adds it
         * again.
         */
        private void close() {
            PlatformNotifier.sendPhase5();
            remove();
        }

        @Override
        protected final void onButtonPressed(Button button, int id) {
            switch (id) {
                case 1:
                    Gdx.app.exit();
                    break;
                case 2:
                    close();
                    break;
                case 3:
                    MainMenuScreen.this.dismissBadge();
                    close();
                    break;
            }
        }

        @Override
        public final void act(float delta) {
            super.act(delta);
            // Re-check the notifier state every few frames and move the dialog to match.
            if (countdown-- < 0) {
                countdown = 5;
                boolean state = PlatformNotifier.fetchData().success;
                if (state != lastState) {
                    short[] layout = state ? layoutYShown : layoutYHidden;
                    titleActor.setY(layout[0]);
                    short buttonY = layout[1];
                    yesButton.setY(buttonY);
                    moreButton.setY(buttonY);
                    noButton.setY(buttonY);
                    lastState = state;
                }
            }
        }

        /**
         * Every part comes from mainScreen.atlas. The title and buttons start in the hidden layout,
         * the one lastState (false) stands for, until act moves them to the other row.
         */
        final ExitDialog setup() {
            TextureAtlas atlas = GeomUtil.loadAtlas("mainScreen.atlas");
            maskActor = SpriteGroup.createBackdrop(atlas, "maskPlane");
            titleActor = SpriteGroup.createSprite(atlas, "exTitle");

            yesButton = createButton(ScaleButton.class, atlas, "exYes", 1);
            moreButton = createButton(ScaleButton.class, atlas, "exMore", 3);
            noButton = createButton(ScaleButton.class, atlas, "exNo", 2);

            // The mask is tinted black at 85% opacity and added first, so it is drawn behind the
            // title and buttons added after it.
            maskActor.setColor(0, 0, 0, 0.85f);
            addAt(maskActor, 400.0f, 240.0f);
            addAt(titleActor, 400.0f, layoutYHidden[0]);
            addCentered(240.0f, layoutYHidden[1], new Actor[]{yesButton, moreButton, noButton});
            return this;
        }
    }
}
