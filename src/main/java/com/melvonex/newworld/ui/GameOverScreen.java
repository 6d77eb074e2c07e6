/*
 * Shows the end-of-level popup for one of three results, stored in result: 1 is a win, 2 is a loss
 * and 3 is a score layout. showAfterDelay (wins and losses) and ResultCallback (score layout) each
 * run a setup method and then finishLevel. Every setup method stores the VarStore, builds the
 * shared layout, adds its titles and button row, and starts the bounce-in. onShown then plays the
 * star animation. For a win, the end of that animation opens the rate prompt and re-enables touch.
 * Button ids from the rows are routed through onButtonPressed, and the AdManager calls back into
 * doGameOverNext and doGameOverRetry.
 */
package com.melvonex.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.i0;
import com.esotericsoftware.spine.m;
import com.esotericsoftware.spine.p;
import com.esotericsoftware.spine.u;
import com.ralvora.pipi.AdManager;
import com.ralvora.pipi.GameEventListener;
import com.alralor.scene.DeferredScreen;
import com.alralor.scene.GameCore;
import com.alralor.scene.GameScreen;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.GlyphFont;
import com.alralor.scene.HudFactory;
import com.alralor.scene.ThreePartSprite;
import com.app.scene.actor.BitmapTextActor;
import com.app.scene.actor.EffectActor;
import com.app.scene.actor.TextureRegionActor;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.SpineComponent;
import com.vellalio.smafdz.newworld.GameScene;
import com.vellalio.smafdz.newworld.ItemConfig;
import com.vellalio.smafdz.newworld.LevelRules;
import com.vellalio.smafdz.newworld.LevelScreen;
import com.vellalio.smafdz.newworld.LoadingScene;
import com.vellalio.smafdz.newworld.MissionTracker;
import com.vellalio.smafdz.newworld.PlatformCalls;
import com.vellalio.smafdz.newworld.Samples;
import com.vellalio.smafdz.newworld.SpineInfo;
import com.alralor.scene.platform.AnalyticsEvent;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.platform.PlatformNotifier;
import com.alralor.scene.platform.SaveData;
import com.game.ui.button.Button;
import com.game.ui.button.ScaleButton;
import com.game.ui.button.SimpleButton;
import com.game.utils.StackUtils;

import java.util.Set;

public final class GameOverScreen extends TimedPopup implements StackUtils.Stackable, GameEventListener {
    /**
     * Set by buildLayout to ui.atlas, so buildLayout must run before any title, button or star
     * icon is taken from it.
     */
    TextureAtlas atlas;
    TextureRegion background;
    /**
     * 1 for a win, 2 for a loss, 3 for the score layout; onButtonPressed, onShown and finishLevel
     * all branch on it.
     */
    int result;
    /**
     * Supplies "starN", "eScore" and the "starEvaluator" tracker to the setup code.
     */
    VarStore save;
    ComponentActor starsActor;
    SpineComponent starsAnimation;
    SpineInfo starsData;
    GlyphFont levelLabel;
    /**
     * Holds "s" plus the star count, or "fail"; it stays null after setupWithScore, so onShown
     * plays no animation and enables touch at once.
     */
    String animName = null;
    Button.OnClickListener shopListener = null;
    /**
     * Both are created on the first loss that reaches the shop hint and are then reused;
     * giveRandomReward removes the guide and clears this field.
     */
    FingerGuide shopLayer = null;

    @Override
    public void doGameOverNext() {
        GeomUtil.getGame();
        GameCore g2 = GeomUtil.getGame();
        // If the next number is above LevelRules.getScoreCap() the game goes to level select; with
        // level 10 and a cap of 10, 11 > 10 opens level select, otherwise level 11 is loaded.
        int nextLevelNo = this.level + 1;
        if (nextLevelNo > LevelRules.getScoreCap()) {
            g2.setScreen(new LevelSelectScreen(g2).build());
        } else {
            g2.setScreen(new LoadingScene(g2, nextLevelNo));
        }
    }

    @Override
    public void doGameOverRetry() {
        // Reloads the same level number through a fresh LoadingScene.
        GameCore g = GeomUtil.getGame();
        g.setScreen(new LoadingScene(g, this.level));
    }

    /**
     * The remaining listener callbacks have empty bodies, so this popup ignores those events.
     */
    @Override
    public void doPauseUI() {
    }

    @Override
    public void doLesLevel() {
    }

    @Override
    public void doMapLayer3() {
    }

    @Override
    public void doMapLayer4() {
    }

    @Override
    public void doShow() {
    }

    @Override
    public void doMainFirst() {
    }

    @Override
    public void doMainLess() {
    }

    /**
     * Registers with the AdManager so that the doGameOver callbacks above can reach this popup.
     */
    public GameOverScreen(int lvl) {
        super(lvl);
        setName("Game-Over");
        AdManager.postListener(this);
    }

    public final GameOverScreen setupWithScore(VarStore data, int score) {
        this.save = data;
        this.result = 3;
        // The stored "eScore" string, or "0" when none is stored, is parsed to a long;
        // Long.valueOf throws NumberFormatException on non-numeric text.
        long newHiScore = Long.valueOf(this.save.getString("eScore", "0")).longValue();
        Platform.getInstance().getSaveData().updateHighScore(score, newHiScore);
        buildLayout();
        addAt(SpriteGroup.createSprite(this.atlas, "endTitle"), 398.0f, 371.5f);
        // The shop button (id 4) becomes the third button of the row.
        addButtonRow("btnShop", 4);
        PauseUI.layoutScores(this, GeomUtil.loadAtlas("endui.atlas"), this.level, this.save, 16.0f);
        animateIn();
        return this;
    }

    public final GameOverScreen setupResult(VarStore data, boolean success) {
        this.save = data;
        this.result = success ? 1 : 2;
        // Only a win writes stars and level progress and saves; a loss leaves the save data as it
        // was.
        if (this.result != 2) {
            SaveData saveData = Platform.getInstance().getSaveData();
            saveData.updateStars(this.level, data.getInt("starN", 0));
            saveData.updateLevel(this.level);
            saveData.save();
        }
        // Must come before the title sprites, because it assigns the atlas they are read from.
        buildLayout();
        if (success) {
            addAt(SpriteGroup.createSprite(this.atlas, "successTitle"), 397.0f, 371.5f);
            // Two stars gives "s2", which onShown maps to an animation through starsData.getParam.
            this.animName = "s" + data.getInt("starN", 0);
            buildStars();
            addAt(SpriteGroup.createSprite(this.atlas, "titleComplete"), 400.0f, 316.0f);
            // A win puts btnNext (id 3) third in the row, while the loss branch below uses btnShop
            // (id 4).
            addButtonRow("btnNext", 3);
            addStarIcons();
            BitmapTextActor levelTag = createLevelLabel();
            levelTag.setScale(0.8f);
            addAt(levelTag, 400.0f, 282.0f);
        } else {
            addAt(SpriteGroup.createSprite(this.atlas, "failedTitle"), 397.0f, 373.0f);
            addAt(SpriteGroup.createSprite(this.atlas, "titleFailed"), 400.0f, 303.0f);
            addAt(SpriteGroup.createSprite(this.atlas, "failedMsg"), 400.0f, 196.0f);
            addButtonRow("btnShop", 4);
            this.animName = "fail";
            buildStars();
            BitmapTextActor levelTag2 = createLevelLabel();
            levelTag2.setScale(0.8f);
            addAt(levelTag2, 400.0f, 261.0f);
        }
        // Touch stays off until showRatePrompt runs at the end of the win animation, or until
        // onShown enables it on a loss.
        setTouchable(Touchable.disabled);
        animateIn();
        return this;
    }

    public final GameOverScreen showAfterDelay(final VarStore data, final boolean success) {
        // Music 3 plays on a win and 1 on a loss; after 1.2 seconds the layout is built and
        // finishLevel runs once, since the action returns true.
        Platform.getInstance().getSoundManager().playMusic(success ? 3 : 1);
        addAction(Actions.delay(1.2f, new Action() {
            @Override
            public boolean act(float delta) {
                GameOverScreen.this.setupResult(data, success);
                GameOverScreen.this.finishLevel();
                return true;
            }
        }));
        return this;
    }

    final void showRatePrompt() {
        // Called from the end of the win animation. It may show an unlock message, offer the rate
        // dialog while the save says the game is unrated, and always ends by re-enabling touch.
        if (LevelRules.canUnlockNext()) {
            UnlockMessage msg = new UnlockMessage();
            addActor(msg);
            msg.playUnlockAnimation();
        }
        final SaveData saveData = Platform.getInstance().getSaveData();
        if (!saveData.isRated()) {
            RateUI rateUi = new RateUI() {
                @Override
                protected void onDismissed() {
                    // Dismissing the dialog marks the game rated, so later calls skip this block
                    // once isRated reports true.
                    super.onDismissed();
                    saveData.markRated();
                }
            };
            GameScene scene = GameScene.current();
            // With no current scene the dialog is not built, but touch is still enabled below.
            if (scene != null) {
                rateUi.show2();
                Stage stage = scene.getStage2();
                TextureAtlas rateAtlas = GeomUtil.loadAtlas("rate.atlas");
                // A 1x1 piece of maskPlane is stretched over the 800x480 area and tinted
                // darkColor, darkening everything behind the dialog.
                Actor mask = new RateUI.FullSizeMask(rateUi, new TextureRegion(rateAtlas.findRegion("maskPlane"), 1, 1, 1, 1));
                mask.setSize(800.0f, 480.0f);
                mask.setColor(ItemConfig.darkColor);
                rateUi.addAt(mask, 400.0f, 240.0f);
                GeomUtil.loadAtlas("ui.atlas");
                rateUi.addAt(SpriteGroup.createSprite(GeomUtil.loadAtlas("shop.atlas"), "uiBg2"), 400.0f, 240.0f);
                rateUi.addAt(SpriteGroup.createSprite(rateAtlas, "rateme"), 400.0f, 355.0f);
                TextureRegionActor[] stars = new TextureRegionActor[5];
                TextureAtlas.AtlasRegion starReg = rateAtlas.findRegion("xingxing");
                for (int i = 0; i < 5; i++) {
                    stars[i] = new TextureRegionActor(starReg);
                }
                rateUi.addCentered(80.0f, 210.0f, stars);
                Button closeBtn = new SimpleButton(rateAtlas.findRegion("btnX"));
                Button okBtn = new ScaleButton(rateAtlas.findRegion("OK")).setPressScale(1.2f);
                // Both buttons share the dialog's listener and are told apart by id: 2 for close,
                // 1 for OK.
                Button.OnClickListener listener = rateUi.getButtonListener();
                closeBtn.setListener(listener, 2);
                okBtn.setListener(listener, 1);
                rateUi.addAt(okBtn, 400.0f, 125.0f);
                rateUi.addAt(closeBtn, 646.0f, 405.0f);
                rateUi.addAt(SpriteGroup.createSprite(rateAtlas, "message"), 400.0f, 285.0f);
                rateUi.setName("rate-layer");
                stage.addActor(rateUi);
            }
        }
        setTouchable(Touchable.enabled);
    }

    private void addStarIcons() {
        // Adds one row per tracker entry, starting at y 238 and stepping down 42, so three entries
        // sit at 238, 196 and 154. Bars go in first, then the icons and checks, then each entry
        // draws its own content, which puts later passes on top.
        MissionTracker tracker = this.save.getObject("starEvaluator", MissionTracker.class);
        int count = tracker.size();
        ThreePartSprite bar = ThreePartSprite.create(this.atlas.findRegion("starMsgBg"), 7, 7);
        float y = 238.0f;
        for (int i = 0; i < count; i++) {
            EffectActor proc = new EffectActor(bar);
            proc.setWidth(411.0f);
            // Every bar is 411 wide with its progress fixed at half.
            proc.setProgress(0.5f);
            HudFactory.placeActor(this, proc, 400.0f, y);
            y -= 42.0f;
        }
        TextureAtlas.AtlasRegion frameReg = this.atlas.findRegion("blockBg");
        TextureRegionActor f1 = new TextureRegionActor(frameReg);
        TextureRegionActor f2 = new TextureRegionActor(frameReg);
        TextureRegionActor f3 = new TextureRegionActor(frameReg);
        // Exactly three blockBg frames are laid out at x 568 on the same 42-unit steps, whatever
        // the tracker size.
        HudFactory.layoutRow(this, 568.0f, 238.0f, -42.0f, f1, f2, f3);
        TextureAtlas.AtlasRegion starOn = this.atlas.findRegion("starO");
        TextureAtlas.AtlasRegion starOff = this.atlas.findRegion("starX");
        TextureAtlas.AtlasRegion checkOn = this.atlas.findRegion("check");
        float y2 = 238.0f;
        for (int i2 = 0; i2 < count; i2++) {
            // A met entry gets starO and a check mark at x 568; an unmet entry gets starX and no
            // check.
            boolean met = tracker.get(i2).isMet(tracker);
            TextureAtlas.AtlasRegion icon = met ? starOn : starOff;
            TextureRegionActor iconActor = new TextureRegionActor(icon);
            TextureRegionActor checkActor = met ? new TextureRegionActor(checkOn) : null;
            HudFactory.placeActor(this, iconActor, 220.0f, y2);
            if (checkActor != null) {
                HudFactory.placeActor(this, checkActor, 568.0f, y2);
            }
            y2 -= 42.0f;
        }
        float cy = 238.0f;
        for (int i3 = 0; i3 < count; i3++) {
            // Each entry draws itself at its row's y, after the icons have been added.
            tracker.get(i3).draw(this, cy);
            cy -= 42.0f;
        }
    }

    private void buildLayout() {
        TextureAtlas ui = GeomUtil.loadAtlas("ui.atlas");
        this.background = ui.findRegion("maskPlane");
        // A 1x1 region at (1,1) inside maskPlane; stretched by createFullscreenSprite, it fills
        // the screen with that one pixel's colour.
        this.background = new TextureRegion(this.background, 1, 1, 1, 1);
        this.levelLabel = new GlyphFont();
        // The level label font is built from the atlas's "lv" glyphs, plus a slash glyph from
        // "lvSlash".
        this.levelLabel.loadGlyphs(ui, "lv");
        this.levelLabel.addGlyph('/', ui.findRegion("lvSlash"));
        this.atlas = ui;
        addAt(SpriteGroup.createFullscreenSprite(this.background), 400.0f, 240.0f);
        TextureAtlas av = GeomUtil.loadAtlas("shop.atlas");
        TextureRegionActor backdrop = SpriteGroup.createSprite(av, "uiBg2");
        addAt(backdrop, 400.0f, 256.0f);
        TextureAtlas.AtlasRegion reg = this.atlas.findRegion("halfCycle");
        // Three halfCycle pieces are laid out around x 400 at y 112, behind the button row that
        // addButtonRow adds later.
        HudFactory.layoutCentered(this, 400.0f, 112.0f, 66.5f, new TextureRegionActor(reg), new TextureRegionActor(reg), new TextureRegionActor(reg));
    }

    private void buildStars() {
        // Creates a new actor at 0.8 scale on each call and binds the "Estars" skeleton to the
        // platform's polygon batch; the animation itself is started in onShown.
        this.starsActor = new ComponentActor();
        this.starsActor.setScale(0.8f);
        this.starsData = Platform.getInstance().getGameData().getSpine("Estars");
        i0 skelData = Platform.getInstance().loadSkeletonData(this.starsData, true);
        this.starsAnimation = new SpineComponent();
        this.starsAnimation.setSkeletonData(skelData);
        this.starsAnimation.setBatch(Platform.getInstance().getPolygonBatch());
        this.starsActor.addComponent(this.starsAnimation);
        this.starsAnimation.getSkeleton().t();
        addAt(this.starsActor, 400.0f, 351.0f);
    }

    private BitmapTextActor createLevelLabel() {
        Platform.getInstance();
        // The text is "LEVEL" followed by two spaces and the level number, such as "LEVEL  7".
        BitmapTextActor label = new BitmapTextActor(Platform.loadFont("font.fnt"), "LEVEL  " + this.level);
        label.setColor(0.5176471f, 0.3137255f, 0.11372549f, 1.0f);
        return label;
    }

    private GameOverScreen animateIn() {
        // A 0.4-second bounce-out; both setup methods and show2 go through this.
        showAnimated(0.4f, Interpolation.bounceOut);
        return this;
    }

    @Override
    public final TimedPopup show2() {
        return animateIn();
    }

    @Override
    protected final void onButtonPressed(Button button, int id) {
        GameCore g = GeomUtil.getGame();
        // Code 4 is sent for every press, before the id is checked.
        PlatformCalls.sendCode(4);
        switch (id) {
            case 1:
                // With id 1 (menu): a win opens the map at the next level (level 5 becomes 6), a
                // loss opens it at the same level, and the score layout opens level select.
                int navLevel = this.level;
                if (this.result == 1 || this.result == 2) {
                    if (this.result == 1) {
                        navLevel++;
                    }
                    MapScreen mapScreen = new MapScreen(g);
                    g.setScreen(mapScreen.showLevel(navLevel));
                    return;
                } else if (this.result == 3) {
                    LevelSelectScreen lvScreen = new LevelSelectScreen(g);
                    lvScreen.build();
                    g.setScreen(lvScreen);
                    return;
                } else {
                    return;
                }
            case 2:
                // Retry (2) and next (3) only set AdManager.gameState and count a play; neither
                // changes the screen here.
                AdManager.gameState = 2;
                AdManager.countGamePlay();
                return;
            case 3:
                AdManager.gameState = 3;
                AdManager.countGamePlay();
                return;
            case 4:
                // Shop (4) hands a new shop screen, entered with false, to DeferredScreen.
                ShopScreen shop = new ShopScreen(g);
                DeferredScreen.attachScreen(shop.enter(false));
                return;
            default:
                return;
        }
    }

    private void addButtonRow(String nextFilename, int nextAction) {
        // Only the third button is named after its region, which lets finishLevel find "btnShop"
        // by name.
        Actor nxBtn = createButton(ScaleButton.class, this.atlas, nextFilename, nextAction);
        nxBtn.setName(nextFilename);
        // Menu and retry always take ids 1 and 2, and the caller's button goes last.
        Actor[] items = {createButton(ScaleButton.class, this.atlas, "btnMenu", 1), createButton(ScaleButton.class, this.atlas, "btnRetry", 2), nxBtn};
        addCentered(112.0f, 89.5f, items);
    }

    @Override
    protected final void onShown() {
        if (this.animName != null) {
            p stream = this.starsAnimation.getAnimationState();
            // The animation is looked up by animName and played without looping (false).
            stream.m(this.starsData.getParam(this.animName), false);
            // Only a win attaches the listener. On completion it sends code 7 and opens the rate
            // prompt; on events "star1" to "star3" it sends codes 47 to 49.
            if (this.result != 2) {
                stream.f(new m() {
                    @Override
                    public void a(int trackIndex, int loopCount) {
                        super.a(trackIndex, loopCount);
                        PlatformCalls.sendCode(7);
                        GameOverScreen.this.showRatePrompt();
                    }

                    @Override
                    public void a(u event) {
                        String eventName = event.a().a();
                        int numberCode = -1;
                        if (eventName.equals("star1")) {
                            numberCode = 47;
                        } else if (eventName.equals("star2")) {
                            numberCode = 48;
                        } else if (eventName.equals("star3")) {
                            numberCode = 49;
                        }
                        // Event names other than star1 to star3 leave the code at -1, so nothing
                        // is sent.
                        if (numberCode >= 0) {
                            PlatformCalls.sendCode(numberCode);
                        }
                    }
                });
            } else {
                setTouchable(Touchable.enabled);
            }
        } else {
            setTouchable(Touchable.enabled);
        }
        if (this.result == 1) {
            // The bonus applies only to a win, and the cast needs the current scene to be a
            // LevelScreen; without a scene no bonus is given.
            LevelScreen lvScreen = (LevelScreen) GameScene.current();
            if (lvScreen == null) {
                return;
            }
            // Each star over the target is paid out as 100 coins
            int resultErgs = this.save.getInt("starN", 0);
            int target = lvScreen.getTarget();
            // With starN 3 and a target of 1, the excess is 2, so 200 coins are added; the sample
            // holds the coin count before and after, in minTime and maxTime, and is dispatched
            // with 1.
            int excess = resultErgs - target;
            if (excess > 0) {
                Samples.Sample sample = lvScreen.obtainEvent();
                SaveData save = Platform.getInstance().getSaveData();
                sample.minTime = save.getCoins();
                save.addCoins(excess * 100);
                sample.maxTime = save.getCoins();
                lvScreen.getEventQueue().dispatch(sample, 1);
            }
        }
    }

    @Override
    public final Actor hit(float x, float y, boolean touchable) {
        Actor actor = super.hit(x, y, touchable);
        // If no child is hit, the popup returns itself, so touches anywhere on it never reach
        // actors beneath.
        return actor == null ? this : actor;
    }

    protected final void finishLevel() {
        // Pushes this popup onto the current scene's stack and sends both notifier phases. A win
        // builds a "level_win" event; a loss, while the save is not marked shared, sets up a
        // finger guide that points at a copy of the shop button.
        GameScene gs = GameScene.current();
        if (gs != null) {
            StackUtils.push(gs, this);
        }
        PlatformNotifier.sendPhase1();
        PlatformNotifier.sendPhase2();
        if (this.result == 1) {
            AnalyticsEvent event = AnalyticsEvent.ofLevel("level_win", this.level);
            SaveData sdata = Platform.getInstance().getSaveData();
            // When consumeFirstWon returns true, the event's value becomes "level_first_win".
            if (sdata.consumeFirstWon(this.level)) {
                event.value = "level_first_win";
                return;
            }
            return;
        }
        if (this.result == 2) {
            AnalyticsEvent.ofLevel("level_fail", this.level);
            final SaveData sdata2 = Platform.getInstance().getSaveData();
            if (!sdata2.isShared()) {
                PlatformNotifier.sendPhase2();
                if (this.shopLayer == null) {
                    this.shopLayer = new FingerGuide();
                }
                // The guide is reused across calls, and reset below clears it before it is filled
                // again.
                final FingerGuide layer = this.shopLayer;
                GameScene gscene = GameScene.current();
                if (gscene == null) {
                    return;
                }
                final Stage stage = gscene.getStage2();
                // The guide joins the stage only after 1 second, and tryMarkShared runs then; it
                // is reset and filled right away, before it appears.
                stage.addAction(Actions.delay(1.0f, new Action() {
                    @Override
                    public boolean act(float delta) {
                        stage.addActor(layer);
                        sdata2.tryMarkShared();
                        return true;
                    }
                }));
                layer.reset();
                if (this.shopListener == null) {
                    this.shopListener = new Button.OnClickListener() {
                        @Override
                        public void onClick(Button button, int id) {
                            GameOverScreen.this.giveRandomReward(id);
                        }
                    };
                }
                // Copies the shop button that the loss row added; its listener sends id 0, which
                // giveRandomReward acts on.
                Button shop = FingerGuide.copyButton((ScaleButton) findActor("btnShop"));
                shop.setListener(this.shopListener, 0);
                System.out.println("shop y = " + shop.getY());
                shop.setScale(0.9f);
                // x is scaled by 0.9 about 400, the same as the new scale, so x 512 becomes 112 *
                // 0.9 + 400 = 500.8, and y is fixed at 105.
                shop.setPosition(((shop.getX() - 400.0f) * 0.9f) + 400.0f, 105.0f);
                layer.addActor(shop);
                // The finger tap is played at the copied button's position.
                layer.playTapAt(shop.getX(), shop.getY());
            }
        }
    }

    final void giveRandomReward(int code) {
        // Only code 0 acts: one item is picked at random from the current LevelScreen's selected
        // set and shown in the shop. The set needs at least one item.
        if (code == 0) {
            ShopScreen shop = new ShopScreen(GeomUtil.getGame()).enter(false);
            Set<Integer> items = ((LevelScreen) GameScene.current()).getSelected();
            Array<Integer> pool = new Array<>(items.size());
            for (Integer item : items) {
                pool.add(item);
            }
            // MathUtils.random includes both ends, so any index from 0 to size - 1 can be picked.
            Integer back = pool.get(MathUtils.random(0, pool.size - 1));
            shop.showPopup(ShopScreen.slotIndexOf(back.intValue()));
            DeferredScreen.attachScreen(shop);
            // The guide is detached and the field cleared, so the next loss builds a new one.
            if (this.shopLayer != null) {
                this.shopLayer.remove();
                this.shopLayer = null;
            }
        }
    }

    @Override
    public final void onPop(GameScreen earlier) {
    }

    /**
     * Delayed start of the score layout (result 3), as showAfterDelay starts the other results:
     * the layout is built, then finishLevel runs.
     */
    public static final class ResultCallback extends Action {
        final GameOverScreen screen;
        final VarStore data;
        /**
         * Passed on as the score argument of setupWithScore.
         */
        final int levelType;

        public ResultCallback(GameOverScreen screen, VarStore data, int levelType) {
            this.screen = screen;
            this.data = data;
            this.levelType = levelType;
        }

        @Override
        public boolean act(float delta) {
            this.screen.setupWithScore(this.data, this.levelType);
            this.screen.finishLevel();
            // Returning true ends the action after this single run.
            return true;
        }
    }
}
