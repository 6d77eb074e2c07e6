/*
 * Shows a level-select screen. build() stacks background layers, fills six cards into a horizontal
 * carousel, and adds back and shop buttons plus a coin counter above them. Card taps and HUD
 * button clicks both end in onButtonClicked, which tells HUD ids apart from card indices and then
 * either scrolls to a side card or opens the centered card's level. The save data fetched in the
 * constructor feeds the card states, the high scores and the coin counter, whose shown value is
 * eased toward the saved value every frame. build() has to run before any click, because
 * levelButtons and the carousel pages are created there.
 */
package com.melvonex.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.alralor.scene.DeferredScreen;
import com.alralor.scene.GameCore;
import com.alralor.scene.GameScreen;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.HudFactory;
import com.alralor.scene.TapWindow;
import com.app.scene.actor.BitmapTextActor;
import com.app.scene.actor.PivotActor;
import com.app.scene.actor.TexStringActor;
import com.app.scene.actor.TextureRegionActor;
import com.game.entry.MainMenuScreen;
import com.vellalio.smafdz.newworld.LevelRules;
import com.vellalio.smafdz.newworld.LoadingScene;
import com.vellalio.smafdz.newworld.PlatformCalls;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.platform.PlatformNotifier;
import com.alralor.scene.platform.SaveData;
import com.game.ui.button.Button;
import com.game.ui.button.ScaleButton;

public final class LevelSelectScreen extends GameScreen {

    /**
     * One card in the carousel: index is its position in levelButtons and in carousel.pages, level
     * is the level number loaded on entry, and locked decides between entering the level and a
     * rejected tap.
     */
    final class LevelButton extends Group {
        TextureRegionActor icon;
        int index;
        int level;
        boolean locked;
        PivotActor topLabel;
        PivotActor bottomLabel;

        // 将卡片追加到滚动条末尾，并更新滚动条尺寸
        final void addToStrip() {
            setSize(140f, 230f);

            float pageW = carousel.viewWidth;
            // Position comes from the page count before this card is appended: the first card
            // lands at pageW / 2 and the second at itemSpacing + pageW / 2, so each card is
            // centered one spacing after the previous one.
            float x = carousel.pages.size * carousel.itemSpacing + pageW / 2f;

            carousel.pages.add(this);
            setPosition(x, carousel.itemY);

            carousel.addActor(this);
            // After appending, the width spans from the first card's left edge to the last card's
            // right edge; with three cards it is 2 * itemSpacing + pageW. The height is set to the
            // view width.
            carousel.setSize((carousel.pages.size - 1) * carousel.itemSpacing + pageW, pageW);

            // Children are placed relative to the card center, with both labels stacked below the
            // icon.
            HudFactory.placeActor(this, this.icon, 0f, 0f);
            HudFactory.placeActor(this, this.topLabel, 0f, -62f);
            HudFactory.placeActor(this, this.bottomLabel, 0f, -88f);
            
            // 按下与抬起的位移不超过 8 像素时才视为点击，避免拖动时误触
            addListener(new InputListener() {
                float startX;
                float startY;

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    startX = event.getStageX();
                    startY = event.getStageY();
                    // Returning true claims the touch, so this listener also receives touchUp.
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    float dx = event.getStageX() - startX;
                    float dy = event.getStageY() - startY;
                    // The squared distance is compared with 64 to avoid a square root: a drag of
                    // 6,6 gives 72 and is ignored, while 5,5 gives 50 and counts as a tap.
                    if (dx * dx + dy * dy - 64f > 0.0F) return; 
                    
                    onButtonClicked(LevelButton.this.index);
                }
            });
        }

        @Override
        public Actor hit(float x, float y, boolean touchable) {
            // The hit box is centered on the card's local origin rather than starting at 0,0. For
            // 140x230 it accepts x in -70..70 and y in -115..115, and it never reports a hit when
            // called with touchable false.
            if (!touchable) return null;
            float halfW = getWidth() / 2f;
            float halfH = getHeight() / 2f;
            return (x >= -halfW && x <= halfW && y >= -halfH && y <= halfH) ? this : null;
        }
    }

    /**
     * HUD button ids are passed back through onClick. 0x33 and 0x34 lie outside the card indices 0
     * to 5, so onButtonClicked can tell them apart.
     */
    private static final int BUTTON_BACK = 0x33;
    private static final int BUTTON_SHOP = 0x34;
    /**
     * Upper bound for the restored start page. It equals the last card index, so a saved page of 9
     * is clamped to 5.
     */
    private static final int MAX_ROUTES = 5;
    
    /**
     * Card i opens level i + 91, so the six cards cover levels 91 to 96.
     */
    private static final int LEVEL_OFFSET = 90;

    final String backAtlasName = "lvBack.atlas";
    final String endlessAtlasName = "endless.atlas";

    CarouselGroup carousel = new CarouselGroup();
    BitmapFont font;
    /**
     * Coin value currently shown by the counter, which updateShopScroll eases toward the saved
     * coins.
     */
    long lastTime;
    Button.OnClickListener buttonListener;
    LevelButton[] levelButtons;
    /**
     * Holds the HUD buttons and the coin counter. It is added to the stage last, so it draws above
     * the carousel.
     */
    final Group root = new Group();
    TexStringActor shopActor;
    SaveData gameData;

    /* ================= Label ================= */
    private BitmapTextActor createLabel(String text) {
        BitmapTextActor label = new BitmapTextActor(this.font, text);
        label.setScale(0.52f);
        return label;
    }

    /* ================= Init ================= */
    public LevelSelectScreen(GameCore game) {
        super(game);
        this.buttonListener = new Button.OnClickListener() {
            @Override
            public final void onClick(Button button, int index) {
                onButtonClicked(index);
            }
        };
        // Save data is fetched once here and read by build and by the per-frame coin update.
        this.gameData = Platform.getInstance().getSaveData();
    }

    /* ================= Build ================= */
    public final LevelSelectScreen build() {
        int saveData = Platform.getInstance().getLastPage();
        // A negative saved page becomes 0, and anything above 5 becomes 5.
        int startPage = MathUtils.clamp(saveData, 0, MAX_ROUTES);

        TextureAtlas atlas = GeomUtil.loadAtlas(backAtlasName);

        // The far background is a halved region stretched to the 800-wide layout and hung from its
        // top-left corner at y = 480. Actors draw in the order they are added, so this layer sits
        // at the back.
        PivotActor bg = new TextureRegionActor(GeomUtil.shrinkRegion(atlas.findRegion("farBg"), 2));
        bg.setWidth(800f);
        bg.setPivot(0.0f, 1.0f);
        bg.setPosition(0.0f, 480.0f);
        stage.addActor(bg);

        TextureRegionActor midBg = new TextureRegionActor(atlas.findRegion("midbg0"));
        stage.addActor(midBg);
        midBg.setPivotX(0.0f);
        midBg.setPosition(-1.0f, 200.0f);

        PivotActor cloud0 = new TextureRegionActor(atlas.findRegion("cloud0"));
        cloud0.setPosition(130.0f, 288.0f);
        cloud0.setPivot(0.0f, 0.0f);
        // Clouds pivot at their bottom-left corner and are turned a quarter turn clockwise.
        cloud0.setRotation(-90.0f);
        stage.addActor(cloud0);

        PivotActor cloud1 = new TextureRegionActor(atlas.findRegion("cloud1"));
        cloud1.setPosition(500.0f, 258.0f);
        cloud1.setPivot(0.0f, 0.0f);
        cloud1.setRotation(-90.0f);
        stage.addActor(cloud1);

        PivotActor lvbgActor = new TextureRegionActor(atlas.findRegion("lvbg0"));
        lvbgActor.setPivot(0.0f, 0.0f);
        stage.addActor(lvbgActor);

        PivotActor maskLayer = new TextureRegionActor(GeomUtil.shrinkRegion(atlas.findRegion("maskLayer"), 2));
        maskLayer.setPivot(0.0f, 1.0f);
        maskLayer.setPosition(0.0f, 480.0f);
        maskLayer.setWidth(800.0f);
        stage.addActor(maskLayer);

        PivotActor frontActor = new TextureRegionActor(atlas.findRegion("front"));
        stage.addActor(frontActor);
        frontActor.setPivot(0.0f, 0.0f);

        Platform.getInstance();
        // The font has to be loaded before the card loops, because createLabel builds every text
        // label from it.
        this.font = Platform.loadFont("font.fnt");
        
        this.carousel.layoutPages().withFocusScale();
        
        TextureAtlas endlessAtlas = GeomUtil.loadAtlas(endlessAtlasName);
        
        // 前 currentStar 张卡片为已解锁，其余为锁定
        int currentStar = LevelRules.getCurrentStar(this.gameData);
        LevelRules.getScoreCap();
        
        this.levelButtons = new LevelButton[6];
        
        int i = 0;
        // The first loop fills unlocked cards from index 0 and leaves i where they end, so the
        // second loop continues with the remaining locked cards.
        for (; i < currentStar; i++) {
            int levelNumber = i + LEVEL_OFFSET + 1;
            // The level type picks both the icon suffix and which high score the card shows.
            int levelType = LevelRules.getLevelType(levelNumber); 
            LevelButton stripButton = new LevelButton();
            this.levelButtons[i] = stripButton;

            // ===== 已解锁：最高分 =====
            stripButton.icon =
                    new TextureRegionActor(
                            endlessAtlas.findRegion(
                                    "endlessO" + LevelRules.levelTypeCode(levelType)
                            ));

            stripButton.topLabel =
                    new TextureRegionActor(endlessAtlas.findRegion("high"));
            stripButton.topLabel.setPivotY(0.58f);

            stripButton.bottomLabel =
                    createLabel("" + this.gameData.getHighScore(levelType));

            stripButton.level = levelNumber;
            stripButton.index = i;
            stripButton.locked = false;
        }
        for (; i < this.levelButtons.length; i++) {
            int levelNumber = i + LEVEL_OFFSET + 1;
            int levelType = LevelRules.getLevelType(levelNumber); 
            LevelButton stripButton = new LevelButton();
            this.levelButtons[i] = stripButton;

            // ===== 已锁定：解锁提示 =====
            stripButton.icon =
                    new TextureRegionActor(
                            endlessAtlas.findRegion(
                                    "endlessX" + LevelRules.levelTypeCode(levelType)
                            ));

            stripButton.topLabel =
                    createLabel("GET " + LevelRules.STAR_THRESHOLDS[i] + " STARS");

            stripButton.bottomLabel =
                    createLabel("TO UNLOCK");

            stripButton.level = levelNumber;
            stripButton.index = i;
            stripButton.locked = true;
        }
        // Cards are appended in index order, so each card's index matches its page position.
        // onButtonClicked relies on this when it compares with pageIndexAt.
        for (LevelButton c : this.levelButtons)
        	c.addToStrip();

        stage.addActor(this.carousel);
        // The carousel joins the stage before it jumps to the restored page.
        this.carousel.placeAtPage(startPage);

        TextureAtlas shopAtlas = GeomUtil.loadAtlas(backAtlasName);

        ScaleButton backBtn = createButton(shopAtlas.findRegion("btnBack"), BUTTON_BACK);
        ScaleButton shopBtn = createButton(shopAtlas.findRegion("btnShop"), BUTTON_SHOP);
        shopBtn.setPressScale(1.1f).setValue(4);

        HudFactory.placeActor(root, backBtn, 50.0f, 440.0f);
        HudFactory.placeActor(root, shopBtn, 750.0f, 440.0f);

        // Starting the shown value at the saved coins keeps the counter from animating on entry.
        this.lastTime = this.gameData.getCoins();

        TexStringActor coinCount =
                HudFactory.createCoinHud(root, GeomUtil.loadAtlas("shop.atlas"), 700.0f);

        coinCount.setText(HudFactory.formatThousands(lastTime));
        // The action returns false, so it never finishes and runs updateShopScroll on every frame.
        coinCount.addAction(new Action() {
            @Override
            public final boolean act(float delta) {
                updateShopScroll();
                return false;
            }
        });
        shopActor = coinCount;

        MapScreen.buildHud(root, gameData);
        stage.addActor(root);
        return this;
    }

    /* ================= Button ================= */
    private ScaleButton createButton(TextureRegion region, int id) {
        ScaleButton button = new ScaleButton(region);
        // The id given here comes back as index in onClick and is forwarded to onButtonClicked.
        button.setPressScale(1.1f).setValue(4);
        button.setListener(this.buttonListener, id);
        return button;
    }

    /* ================= Actions ================= */
    final void onButtonClicked(int index) {
        boolean handled;

        // HUD ids are handled first, and any other value is treated as a card index.
        switch (index) {
        case BUTTON_BACK:
            returnToMenu();
            handled = true;
            break;
        case BUTTON_SHOP:
            DeferredScreen.attachScreen(new ShopScreen(GeomUtil.getGame()).enter(false));
            handled = true;
            break;
        default:
            handled = false;
            break;
        }

        if (handled) {
            return;
        }

        if (index >= 0 && index < this.levelButtons.length) {
            LevelButton button = this.levelButtons[index];
            // 点击居中的卡片进入关卡，点击其他卡片则滚动到该卡片
            if (index == carousel.pageIndexAt(carousel.getX())) {
                if (button.locked) {
                    // A locked centered card only sends code 3 and stays on this screen.
                    PlatformCalls.sendCode(3);
                    return;
                }
                // An unlocked centered card sends code 10 and switches to a loading scene for its
                // level number.
                PlatformCalls.sendCode(10);
                game.setScreen(new LoadingScene(game, button.level));
                return;
            }
            carousel.scrollToPage(index);
            return;
        }

        // Values that are neither HUD ids nor card indices are logged and get the same code as a
        // locked card.
        int lockedIndex = index + this.levelButtons.length;
        System.out.printf("click locked index=%d, glv=%d\n", lockedIndex, 0);
        PlatformCalls.sendCode(3);
    }

    private void returnToMenu() {
        MainMenuScreen menuScreen = new MainMenuScreen(game);
        game.setScreen(menuScreen);
        menuScreen.playIntro(false);
        // The centered page is saved, so the next build reopens the carousel at the same card.
        Platform.getInstance().setLastPage(carousel.currentPage());
    }

    /* ================= Dispose ================= */
    @Override
    public final void dispose() {
        super.dispose();
        // Only the two atlases named in fields are unloaded here.
        GeomUtil.unloadAsset(this.backAtlasName);
        GeomUtil.unloadAsset(this.endlessAtlasName);
    }

    /* ================= Shop Scroll ================= */
    // 金币显示值逐帧向实际值靠拢
    final void updateShopScroll() {
        long newTime = this.gameData.getCoins();
        long oldTime = this.lastTime;

        long diff = newTime - oldTime;
        // Nothing changes once the shown value matches the saved one.
        if (diff == 0) return;

        // The shown value moves a tenth of the remaining gap per frame: shown 100 and saved 200
        // give 200 * 0.1 + 100 * 0.9 = 110.
        long blended = (long) (newTime * 0.1f + oldTime * 0.9f);
        if (oldTime != blended) {
            shopActor.setText(HudFactory.formatThousands(blended));
            lastTime = blended;
            return;
        }

        // When truncation leaves the blend equal to the old value, the value steps by one toward
        // the target. Shown 195 and saved 196 give a blend of 195.1, truncated to 195, so the
        // value becomes 196.
        long inc = diff / Math.abs(diff) + oldTime;
        lastTime = inc;
        shopActor.setText(HudFactory.formatThousands(inc));
    }

    /* ================= Render ================= */
    @Override
    public final void render(float delta) {
        super.render(delta);
        // A recent tap reported by TapWindow leaves for the menu the same way the back button
        // does, including saving the page.
        if (TapWindow.consumeRecentTap()) {
            returnToMenu();
        }
    }

    /* ================= Show ================= */
    @Override
    public final void show() {
        super.show();
        PlatformNotifier.sendPhase1();
        // Sounds with id 2 are stopped each time the screen is shown.
        Platform.getInstance()
                .getSoundManager()
                .stopSoundsWithId(2);
    }
}
