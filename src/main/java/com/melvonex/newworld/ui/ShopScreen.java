/*
 * Shop drawn over the previous screen, with a coin page and an item page. enter() loads the
 * atlases, builds both pages in pageGroup and the back button and coin counter in headerGroup,
 * slides pageGroup in and schedules timed actions, the last of which moves the header actors into
 * pageGroup. Each button reports an integer code through buttonListener to onButton, which
 * switches pages, starts coin purchases, buys items through buyBuff or shows an info sprite.
 * render draws the previous screen first and eases the shown coin total toward targetCoins, set by
 * buyBuff and grantCoins. enter must run before showPage, showPopup or render, which use what it
 * builds.
 */
package com.melvonex.newworld.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.alralor.scene.DeferredScreen;
import com.alralor.scene.GameCore;
import com.alralor.scene.GameScreen;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.GlyphFont;
import com.alralor.scene.HudFactory;
import com.alralor.scene.TapWindow;
import com.app.scene.actor.LayerGroup;
import com.app.scene.actor.PivotActor;
import com.app.scene.actor.TexStringActor;
import com.app.scene.actor.TextureRegionActor;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.SpineComponent;
import com.game.data.PoolCache;
import com.game.entry.MainMenuScreen;
import com.vellalio.smafdz.newworld.ItemConfig;
import com.vellalio.smafdz.newworld.PlatformCalls;
import com.vellalio.smafdz.newworld.SpineInfo;
import com.alralor.scene.platform.AnalyticsEvent;
import com.alralor.scene.platform.EventListener;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.platform.PlatformNotifier;
import com.alralor.scene.platform.SaveData;
import com.game.ui.button.Button;
import com.game.ui.button.ScaleButton;
import com.game.ui.button.SimpleButton;

import java.util.HashMap;
import java.util.Map;

/**
 * 商店屏幕 - Shop Screen
 *
 * 叠加在前一屏幕之上显示，包含金币页与道具页。
 */
final public class ShopScreen extends DeferredScreen
{

	/**
	 * Indexed like the coin buttons and coinAmounts; onButton reads entries 0-5 from button codes,
	 * and grantCoins reads the entry for the index it is given.
	 */
	public static final String productIds[]={
			"goods_coin_1_99",
			"goods_coin_4_99",
			"goods_coin_9_99",
			"goods_coin_19_99",
			"goods_coin_49_99",
			"goods_coin_99_99",
			"goods_sale_a_4_99",
			"goods_sale_b_4_99"
	};

	// 按钮 code 前缀常量
	private static final int BTN_PAGE_COIN    = 1;
	private static final int BTN_PAGE_BUFF    = 2;
	private static final int BTN_BACK         = 3;
	/**
	 * Codes 100-105, 150-155 and 200-205 never overlap each other or the page codes 1-3, so
	 * onButton can test the ranges in any order and recover the slot with a subtraction.
	 */
	private static final int BTN_BUY          = 100; // 购买按钮 (+ product index 0-5)
	/**
	 * The offset is the slot position, not the item id; buyBuff turns it into an item through
	 * slotOrder and into a price through bufPrices.
	 */
	private static final int BTN_BUF_BUY      = 150; // 道具购买按钮 (+ buf idx 0-5)
	private static final int BTN_BUF_INFO     = 200; // 道具信息按钮 (+ buf idx 0-5)

	/** 道具价格（金币） */
	private static final short[] bufPrices = {400, 360, 300, 300, 240, 200};

	/**
	 * Coins per product index 0-5; onPurchased calls grantCoins only for indices below this
	 * length, so product indices 6 and 7 add no coins here.
	 */
	private static final int[] coinAmounts={5000, 13000, 30000, 65000, 170000, 350000};

	/** 道具排列顺序 */
	private static final int[] slotOrder = {0, 2, 1, 4, 3, 5};

	/**
	 * Filled by enter with bgShop.atlas then shop.atlas; findRegion searches both, so no region
	 * lookup works before enter.
	 */
	TextureAtlas[] atlases;
	/**
	 * One texel of maskPlane, which createMask stretches across the whole 800x480 screen.
	 */
	TextureRegion maskRegion;
	TextureRegionActor shopBackground;

	/**
	 * Adds no members; one instance per page is stored in pages, and showPage keeps at most one
	 * attached to pageGroup at a time.
	 */
	static final class ShopPage extends LayerGroup {
	}

	// ── 页面组 ──
	final Group headerGroup = new Group();   // 顶部层（返回按钮、金币计数器）

	/**
	 * Holds the background, both tab buttons and the current page; it slides in from y 480 and
	 * later receives every header actor from flushHeader.
	 */
	final Group pageGroup = new Group();

	// ── 道具信息弹窗（点击关闭）──
	final Group inputBlocker = new Group();

	/**
	 * Touchable full-screen mask created in enter but left detached; the info popup adds it to the
	 * item page and CloseListener removes it.
	 */
	TextureRegionActor dimmer;

	/** 页面编号 → 页面 */
	Map<Integer, ShopPage> pages = new HashMap<>();
	/**
	 * Page attached to pageGroup; null until the first showPage call.
	 */
	ShopPage currentPage;

	// ── 道具页缓存的 Actor ──
	TextureRegionActor[] iconActors = new TextureRegionActor[6];
	/**
	 * The icon, value background and label arrays are indexed by slot position; onButton raises
	 * their entries above the dimmer and populatePopup copies them.
	 */
	TextureRegionActor[] valueBgActors = new TextureRegionActor[6]; // bufValueBg
	Button[] infoButtons = new Button[6];
	TexStringActor[] valueLabels = new TexStringActor[6];

	// ── Header 元素 ──
	Button backButton;
	TexStringActor coinCounter;

	// ── Popup 新手引导的道具指示 ──
	FingerGuide popup;
	Button.OnClickListener popupListener;
	/**
	 * Slot position of the popup in progress, read by onPopupAction when the guided buy is tapped.
	 */
	int popupIndex;

	// ── 金币计数器 ──
	long targetCoins;
	/**
	 * displayedCoins is what the counter shows; smoothedCoins keeps the fractional part of the
	 * easing so repeated 10% steps are not lost to truncation.
	 */
	long displayedCoins;
	double smoothedCoins;
	/**
	 * Optional; exitScreen runs it after switching screens when it is non-null.
	 */
	Runnable onClose;
	/**
	 * Save data for coins and boosters, fetched once in the constructor.
	 */
	final SaveData platform;
	/**
	 * Shared by every button; the int passed to onClick is the code given to setListener.
	 */
	Button.OnClickListener buttonListener = new Button.OnClickListener() {
		@Override
		public final void onClick(Button Button, int value) {
			onButton(value);
		}
	};

	/** 道具在商店中的位置，没有时返回 -1 */
	public static int slotIndexOf(int item) {
		// Linear search of slotOrder {0,2,1,4,3,5}: item 2 gives position 1, item 4 gives 3.
		for (int i = 0; i < slotOrder.length; i++) {
			if (slotOrder[i] == item)
				return i;
		}
		return -1;
	}

	private TextureRegionActor createImage(String name) {
		return new TextureRegionActor(findRegion(name));
	}

	public ShopScreen(GameCore game)
	{
		super(game);
		platform = Platform.getInstance().getSaveData();
	}

	static void noop() {
	}

	// ── 遮罩 ──
	private TextureRegionActor createMask() {
		TextureRegionActor m = new TextureRegionActor(maskRegion);
		// Sized to the full screen with the pivot at the origin and tinted black at 65% alpha.
		m.setSize(800, 480);
		m.setPivot(0, 0);
		m.setColor(0f, 0f, 0f, 0.65f);
		return m;
	}

	// 构建商店页面并播放入场动画
	public ShopScreen enter(boolean coinPage) {
		// 加载本地资源
		atlases = new TextureAtlas[2];
		atlases[0] = GeomUtil.loadAtlas("bgShop.atlas");
		atlases[1] = GeomUtil.loadAtlas("shop.atlas");
		// A 1x1 region at offset (1,1) inside maskPlane; createMask depends on it, so it must
		// exist before the masks are made.
		maskRegion = new TextureRegion(findRegion("maskPlane"), 1, 1, 1, 1);

		// 背景遮罩
		dimmer = createMask();
		dimmer.setTouchable(Touchable.enabled);
		stage.addActor(createMask());

		// 页面组 + 动态层
		stage.addActor(pageGroup);
		// Added after pageGroup so the header draws above the sliding pages.
		stage.addActor(headerGroup);

		// 商店背景
		TextureRegionActor bg = new TextureRegionActor(findRegion("shopBg"));
		bg.setPivot(0, 0);
		bg.setPosition(22, 1);
		// First child of pageGroup; showPaizi and flushHeader insert actors right after it, which
		// puts them above the background but below all other pageGroup children.
		shopBackground = bg;
		pageGroup.addActor(bg);

		// ════════ pageA: 金币购买页 ════════

		PivotActor[] tempActors = new PivotActor[6];
		// Scratch arrays refilled for each row of actors and handed on to buildBuffPage; the pages
		// keep the actors, not the arrays.
		ScaleButton[] tempButtons = new ScaleButton[6];

		{
			Group root = pageGroup;
			ShopPage page = new ShopPage();
			TextureRegionActor titleTex = createImage("titleCoin");
			trimRegion(titleTex);
			HudFactory.placeActor(page, titleTex, 153, 401);
			// Invisible tab button sized like the title and placed on pageGroup rather than the
			// page, so both tabs stay clickable whichever page is shown.
			SimpleButton simpleButton = new SimpleButton(null);
			simpleButton.setListener(buttonListener, BTN_PAGE_COIN).setValue(4);
			simpleButton.setSize(titleTex.getWidth(), titleTex.getHeight());
			HudFactory.placeActor(root, simpleButton, 153, 401);
			for (int i = 0; i < 6; i++)
				tempActors[i] = createImage("iconCoin" + i);
			HudFactory.layoutCentered(page, 400, 230, 285, tempActors[0], tempActors[1], tempActors[2]);
			HudFactory.layoutCentered(page, 400, 230, 118, tempActors[3], tempActors[4], tempActors[5]);

			for (int i = 0; i < 6; i++) {
				tempButtons[i] = new ScaleButton(findRegion("btnBuyCoin" + i));
				tempButtons[i].setListener(buttonListener, BTN_BUY + i).setValue(4);
				tempButtons[i].setPressScale(1.1f);
			}
			HudFactory.layoutCentered(page, 400, 230, 222, tempButtons[0], tempButtons[1], tempButtons[2]);
			HudFactory.layoutCentered(page, 400, 230, 55, tempButtons[3], tempButtons[4], tempButtons[5]);

			for (int i = 0; i < 6; i++)
				tempActors[i] = createImage("coinV" + i);
			HudFactory.layoutCentered(page, 400, 230, 257, tempActors[0], tempActors[1], tempActors[2]);
			HudFactory.layoutCentered(page, 400, 230, 90, tempActors[3], tempActors[4], tempActors[5]);

			TextureRegion adfree = findRegion("adfreeLabel");
			for (int i = 1; i < 6; i++)
				tempActors[i] = new TextureRegionActor(adfree);
			// Slot 0 gets no adfreeLabel: the loop starts at 1 and this clears the coinV actor
			// left in the array, so the first product's position is passed as null.
			tempActors[0] = null;
			HudFactory.layoutCentered(page, 466, 230, 322, tempActors[0], tempActors[1], tempActors[2]);
			HudFactory.layoutCentered(page, 466, 230, 155, tempActors[3], tempActors[4], tempActors[5]);
			// Pages are keyed by their tab code, so showPage can take a button code directly.
			pages.put(BTN_PAGE_COIN, page);
		}

		// ════════ pageB: 道具购买页 ════════

		buildBuffPage(tempActors, tempButtons);

		// ════════ 返回按钮 + 金币计数器 ════════

		ScaleButton back = new ScaleButton(findRegion("btnBack"));
		backButton = back;
		back.setListener(buttonListener, BTN_BACK).setValue(4);
		back.setPressScale(1.1f);
		back.setPosition(50, 440);
		headerGroup.addActor(back);

		// All three start equal so render's easing stays idle until targetCoins changes.
		targetCoins = platform.getCoins();
		displayedCoins = targetCoins;
		smoothedCoins = targetCoins;
		coinCounter = HudFactory.createCoinHud(headerGroup, atlases[1], 785);
		coinCounter.setText(HudFactory.formatThousands(targetCoins));

		// ── 默认进入目标页面 ──
		showPage(coinPage ? BTN_PAGE_COIN: BTN_PAGE_BUFF);

		// ── 页面组下滑入场 ──
		pageGroup.setY(480);
		pageGroup.setTouchable(Touchable.disabled);
		pageGroup.addAction(Actions.sequence(
				Actions.moveTo(0, 0, 0.8f, Interpolation.bounceOut),
				Actions.touchable(Touchable.enabled)
		));

		// The delayed actions run alongside the move, each timed from enter: code 39 at 0.15 s,
		// the Spine animation at 0.3 s, and flushHeader at 0.8 s, when the slide has finished.
		pageGroup.addAction(Actions.delay(0.3f, new Action() {
			@Override
			public final boolean act(float delta) {
				showPaizi();
				return true;
			}
			
		}));
		pageGroup.addAction(Actions.delay(0.8f, new Action() {
			@Override
			public final boolean act(float delta) {
				flushHeader();
				return true;
			}
			
		}));

		// Full-screen and touchable so that, once on the stage, it catches every tap while an info
		// sprite is shown.
		inputBlocker.setTouchable(Touchable.enabled);
		inputBlocker.setSize(800, 480);

		pageGroup.addAction(Actions.delay(0.15f, new Action() {

			@Override
			public final boolean act(float delta) {
				PlatformCalls.sendCode(39);
				return true;
			}
			
		}));

		return this;
	}

	/**
	 * Builds a pooled Spine actor from the ShopPaizi data, places it in headerGroup at (410, 480)
	 * and passes the animation state a callback whose a method moves the actor into pageGroup.
	 */
	final void showPaizi() {
		ComponentActor actor = PoolCache.obtainComponent();
		SpineInfo info = Platform.getInstance().getGameData().getSpine("ShopPaizi");
		final SpineComponent pair = PoolCache.obtainMeter(Platform.getInstance().loadSkeletonData(info, true));
		pair.setBatch(Platform.getInstance().getPolygonBatch());
		actor.addComponent(pair);

		final com.esotericsoftware.spine.p trackState = pair.getAnimationState();
		final com.esotericsoftware.spine.m completionListener = new com.esotericsoftware.spine.m() {
            @Override
            public final void a(int trackIndex, int count)
            {
            	trackState.l(this);
            	// addActorAfter detaches the actor from its current parent first, so this works
            	// whether it is still in headerGroup or already moved by flushHeader.
            	ShopScreen.this.pageGroup.addActorAfter(shopBackground, actor);
				ShopScreen.noop();
            }
        };
		pair.getAnimationState().m(info.getParam("animation"), false);
		pair.getAnimationState().f(completionListener);
		headerGroup.addActor(actor);
		actor.setPosition(410, 480);
	}

	/**
	 * Moves every header actor into pageGroup right after the background, so from then on they
	 * move and draw with pageGroup.
	 */
	final void flushHeader() {
		Array<Actor> hl = headerGroup.getChildren();
		// A copy is needed because addActorAfter removes each actor from headerGroup, which would
		// shift the live child list under the loop.
		Array<Actor> pl = new Array(hl.size);

		stage.getRoot();

		for (int i = 0; i < hl.size; i++) {
			pl.add(hl.get(i));
		}
		
		// Inserting in reverse keeps the original order: with children A, B, inserting B then A
		// after the background gives background, A, B.
		for(int i=pl.size;--i>=0;){
			Actor com = (Actor) pl.get(i);
			pageGroup.addActorAfter(shopBackground, com);
		}
		headerGroup.clear();
	}

	/**
	 * Cuts the last pixel row off the actor's region, so a 120x40 region becomes 120x39; a null
	 * region is set back as null.
	 */
	private static void trimRegion(TextureRegionActor textureRegionActor) {
		TextureRegion region = textureRegionActor.getRegion();
		if (region == null) {
			region = null;
		} else {
			region = new TextureRegion(region, 0, 0, region.getRegionWidth(), region.getRegionHeight() - 1);
		}
		textureRegionActor.setRegion(region);
	}

	// ── 道具页 ──
	private ShopPage buildBuffPage(PivotActor[] tempActors, ScaleButton[] tempButtons) {
		// Built like the coin page; the cached arrays and the buy button names are indexed by slot
		// position.
		Group root = pageGroup;
		ShopPage page = new ShopPage();
		TextureRegionActor titleTex = createImage("titleItem");
		trimRegion(titleTex);
		HudFactory.placeActor(page, titleTex, 264, 401);
		SimpleButton simpleButton = new SimpleButton(null);
		simpleButton.setListener(buttonListener, BTN_PAGE_BUFF).setValue(4);
		simpleButton.setSize(titleTex.getWidth(), titleTex.getHeight());
		HudFactory.placeActor(root, simpleButton, 264, 401);
		// 道具图标
		for (int i = 0; i < 6; i++) {
			// Slot i shows item slotOrder[i], so slot 1 shows item 2.
			String ItemName = ItemConfig.getItemName(slotOrder[i]);
			iconActors[i] = createImage("icon" + ItemName);
			tempActors[i] = iconActors[i];
			// Icons, value backgrounds and labels are not touchable, so they do not take taps.
			tempActors[i].setTouchable(Touchable.disabled);
		}
		HudFactory.layoutCentered(page, 400, 230, 297, tempActors[0], tempActors[1], tempActors[2]);
		HudFactory.layoutCentered(page, 400, 230, 130, tempActors[3], tempActors[4], tempActors[5]);

		// 购买按钮
		for (int i = 0; i < 6; i++) {
			String ItemName = ItemConfig.getItemName(slotOrder[i]);
			tempButtons[i] = new ScaleButton(findRegion("btnBuy" + ItemName));
			tempButtons[i].setListener(buttonListener, BTN_BUF_BUY + i);
			tempButtons[i].setPressScale(1.1f);
			// populatePopup finds the buy button by this name.
			tempButtons[i].setName("buyBtn" + i);
		}
		HudFactory.layoutCentered(page, 400, 230, 222, tempButtons[0], tempButtons[1], tempButtons[2]);
		HudFactory.layoutCentered(page, 400, 230, 55, tempButtons[3], tempButtons[4], tempButtons[5]);

		// 信息按钮
		for (int i = 0; i < 6; i++) {
			// infoButtons keeps these; reusing tempButtons does not affect the buy buttons, which
			// are already on the page.
			infoButtons[i] = tempButtons[i] = new ScaleButton(findRegion("info"));
			tempButtons[i].setListener(buttonListener, BTN_BUF_INFO + i);
			tempButtons[i].setValue(4);
			tempButtons[i].setPressScale(1.05f);
		}
		HudFactory.layoutCentered(page, 481, 230, 335, tempButtons[0], tempButtons[1], tempButtons[2]);
		HudFactory.layoutCentered(page, 481, 230, 168, tempButtons[3], tempButtons[4], tempButtons[5]);

		// valueBg（道具页用 bufValueBg）
		TextureRegion valueBg = findRegion("bufValueBg");
		for (int i = 0; i < 6; i++) {
			valueBgActors[i] = new TextureRegionActor(valueBg);
			tempActors[i] = valueBgActors[i];
			tempActors[i].setTouchable(Touchable.disabled);
		}
		HudFactory.layoutCentered(page, 448, 230, 255, tempActors[0], tempActors[1], tempActors[2]);
		HudFactory.layoutCentered(page, 448, 230, 88, tempActors[3], tempActors[4], tempActors[5]);

		// Value 标签（道具拥有数量）
		GlyphFont labelFont = new GlyphFont();
		// Loads glyphs for the count labels from the shop atlas.
		labelFont.loadGlyphs(atlases[1], "b");
		for (int i = 0; i < 6; i++) {
			int idx = slotOrder[i];
			// Counts are read by item id but stored at the slot position, matching how buyBuff
			// updates them.
			int count = platform.getBoosterCount(idx);
			valueLabels[i] = new TexStringActor(labelFont, String.valueOf(count));
			valueLabels[i].setScale(0.95f);
			valueLabels[i].setTouchable(Touchable.disabled);
		}
		// Same layout values as the value backgrounds, so each count sits on its background.
		HudFactory.layoutCentered(page, 448, 230, 255, valueLabels[0], valueLabels[1], valueLabels[2]);
		HudFactory.layoutCentered(page, 448, 230, 88, valueLabels[3], valueLabels[4], valueLabels[5]);

		pages.put(BTN_PAGE_BUFF, page);
		return page;
	}

	// 按钮点击分发
	final void onButton(int code) {
		// Codes that fall in no range are ignored.
		if (code == BTN_BACK) {
			exitScreen();
			return;
		}

		if (code == BTN_PAGE_COIN || code == BTN_PAGE_BUFF) {
			showPage(code);
			return;
		}

		// ── 金币购买 ──

		if (code >= BTN_BUY && code <= BTN_BUY + 5) {
			int index = code - BTN_BUY;
			// Hands the product index to the platform event listener as event 9 and logs the
			// click; no coins are added here.
			Platform platformInstance = Platform.getInstance();
			EventListener.EventData order = platformInstance.getEventData();
			order.code = index;
			platformInstance.getEventListener().onEvent(9, order);
			AnalyticsEvent.ofCharge("charge_click", productIds[index]);
			return;
		}

		// ── 道具购买 ──

		if (code >= BTN_BUF_BUY && code <= BTN_BUF_BUY + 5) {
			buyBuff(code);
			return;
		}

		// ── 道具信息 ──

		if (code >= BTN_BUF_INFO && code <= BTN_BUF_INFO + 5) {
			// Shows sprite info<index> from infos.atlas inside inputBlocker, dims the item page
			// and keeps the tapped slot visible above the dimmer.
			int index = code - BTN_BUF_INFO;
			System.out.println("show info " + index);
			TextureAtlas atlas = GeomUtil.loadAtlas("infos.atlas");
			// Drops the sprite of any earlier info popup before adding the new one.
			inputBlocker.clear();
			inputBlocker.addListener(new CloseListener(this));
			// x depends on the column: index%3 of 0, 1, 2 gives 450, 400, 370; y is set per slot,
			// so slot 4 lands at (400, 250).
			float x = (index % 3) != 0 ? ((index % 3) != 1 ? ((index % 3) != 2 ? 0 : 370) : 400) : 450;
			float y=0;
			switch(index){
				case 0: case 2:
					y=300;
					break;
				case 1:
					y=140;
					break;
				case 3: case 5:
					y=133;
					break;
				case 4:
					y=250;
					break;
			}
			HudFactory.placeActor(inputBlocker, SpriteGroup.createSprite(atlas, "info" + index), x, y);
			// The dimmer goes on top of the item page and inputBlocker on top of the stage; the
			// three toFront calls then lift the slot's icon, value background and count above the
			// dimmer.
			pages.get(BTN_PAGE_BUFF).addActor(dimmer);
			stage.addActor(inputBlocker);
			iconActors[index].toFront();
			valueBgActors[index].toFront();
			valueLabels[index].toFront();
			return;
		}
	}

    // 道具购买（按钮与引导弹窗共用）
    private void buyBuff(int code) {
        // The index is the slot position; item and price both come from it, so slot 1 buys item 2
        // for 360 coins.
        int index = code - BTN_BUF_BUY;
        System.out.println("buy buf idx = " + index);
        int item = slotOrder[index];
        short price = bufPrices[index];

        // Not enough coins: sends code 3 and switches to the coin page without changing any data.
        if (price > platform.getCoins()) {
            PlatformCalls.sendCode(3);
            showPage(BTN_PAGE_COIN);
            return;
        }

        PlatformCalls.sendCode(30);
        // Coins go down before the booster is added; addBooster returns the new count used for the
        // label.
        platform.addCoins(-price);
        int count = platform.addBooster(item);
        // save runs only when tryMarkShared returns false.
        if (!platform.tryMarkShared()) {
            platform.save();
        }

        valueLabels[index].setText(String.valueOf(count));
        // Updating targetCoins lets render ease the counter down to the new balance.
        targetCoins = platform.getCoins();


        AnalyticsEvent.of("ITEM", "item_buy", ItemConfig.getItemName(item));
    }

	// ── 页面切换 ──
	private void showPage(int pageId) {
		// Unknown ids and the page already shown change nothing; otherwise the old page is removed
		// and the new one added as pageGroup's last child, so it draws above the background and
		// tabs.
		ShopPage page = pages.get(pageId);
		if (currentPage != page && page != null) {
			if (currentPage != null)
				currentPage.remove();
			currentPage = page;
			pageGroup.addActor(page);
		}
	}


	// 道具引导弹窗
	final void showPopup(int idx) {
        // The FingerGuide and its listener are created on first use and reused after that; the
        // listener routes code 0 to a buy and code 1 to closing.
        popupIndex = idx;
        if (popup == null)
        {
            popup = new FingerGuide();
            popup.setSize(800, 480);
        }

        if (popupListener == null)
        {
            popupListener = new Button.OnClickListener()
            {
                @Override
                public final void onClick(Button button, int action)
                {
                    onPopupAction(action);
                }
            };
        }

        stage.addActor(popup);
        popup.fadeIn();
        // Slot actors are copied in 0.9 s after the fade-in starts.
        popup.addAction(Actions.delay(0.9f, new Action()
                {
                    @Override
                    public final boolean act(float delta)
                    {
                    	populatePopup(idx);
                        return true;
                    }
                    
                }));
    }

    /**
     * Copies the slot's icon, value background, count and buy button into the popup; the copied
     * button calls popupListener with code 0, and playTapAt uses the original button's position
     * within the item page.
     */
    final void populatePopup(int idx) {
		popup.addActor(FingerGuide.copyRegionActor(iconActors[idx]));
		popup.addActor(FingerGuide.copyRegionActor(valueBgActors[idx]));
		popup.addActor(FingerGuide.copyLabel(valueLabels[idx]));

		Actor buyButton = pages.get(BTN_PAGE_BUFF).findActor("buyBtn" + idx);
		Button btn = FingerGuide.copyButton((ScaleButton)buyButton);
        btn.setListener(popupListener, 0);
		popup.addActor(btn);
		popup.playTapAt(buyButton.getX(), buyButton.getY());
	}
    
    
	final void onPopupAction(int action) {
		switch (action) {
			case 0:
				// 购买当前道具
				popup.reset();
				// Buys through the same path as the buy button, so a shortage sends the user to
				// the coin page too.
				buyBuff(BTN_BUF_BUY + popupIndex);
				
			    // Then points at a copy of the back button, which reports code 1.
			    Button btn = FingerGuide.copyButton(backButton);
	            btn.setListener(popupListener, 1);
				popup.addActor(btn);
				popup.playTapAt(backButton.getX(), backButton.getY());
				break;
			case 1:
				// 关闭
				if (popup != null) {
					// popup is set to null after the first close, so another code 1 does nothing.
					popup.clear();
					popup.remove();
					popup.dispose();
					popup = null;
					exitScreen();
				}
				break;
		}
	}

	/**
	 * Searches both loaded atlases by name.
	 */
	private TextureRegion findRegion(String name) {
		return GeomUtil.findRegion(name, atlases);
	}

	/**
	 * Grants coins only for indices 0-5, but sends code 7 for every index.
	 */
	public static void onPurchased(int index) {
		if (index < coinAmounts.length)
		grantCoins(index);
		PlatformCalls.sendCode(7);
	}

	// 金币发放逻辑
	public static void grantCoins(int index) {
		// Static, so it runs without a shop instance; index must be 0-5, as coinAmounts has six
		// entries.
		SaveData platform=Platform.getInstance().getSaveData();
		platform.addCoins(coinAmounts[index]);

		// Every product except index 0 also calls isWtf and markWtf before saving.
		if(index > 0) {
			platform.isWtf();
			platform.markWtf();
		}
		platform.save();
		AnalyticsEvent.of("CHARGE", "charge_success", productIds[index]);
		GameScreen gameScreen=GeomUtil.getGame().getCurrentScreen();
		// If the shop is on screen, its counter eases to the new balance over the next frames.
		if(gameScreen instanceof ShopScreen) {
			ShopScreen shopScreen=(ShopScreen)gameScreen;
			shopScreen.targetCoins=shopScreen.platform.getCoins();
		}
	}

	// ── 退出商店 ──
	private void exitScreen()
	{
		// With nothing to return to, a new main menu is created and its intro played; otherwise
		// the previous screen is restored. onClose runs after either.
		GameScreen previous = getScreen();
		if (previous == null) {
			MainMenuScreen menu = new MainMenuScreen(game);
			game.setScreen(menu);
			menu.playIntro(false);
		} else {
			game.setScreen(previous);
		}
		if(onClose != null){
			onClose.run();
		}
	}

	/**
	 * Unloads the infos and bgShop atlases after the base dispose.
	 */
	@Override
	public final void dispose() {
		super.dispose();
		GeomUtil.unloadAsset("infos.atlas");
		GeomUtil.unloadAsset("bgShop.atlas");
	}

	@Override
	public final void render(float delta) {
		// Actions run before drawing, so slides and delays advance every frame.
		stage.act(delta);


		Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// The previous screen's stage is drawn first so the shop appears over it.
		GameScreen previous = getScreen();
		if (previous != null)
			previous.getStage().draw();
		stage.draw();

		if(displayedCoins!=targetCoins){
			long lastShown = displayedCoins;
			// Each frame moves 10% of the remaining gap: shown 1000 and target 600 give 960 next.
			smoothedCoins = smoothedCoins * 0.9f + targetCoins * 0.1f;
			displayedCoins = (long)smoothedCoins;
			// 单步变化很小时直接对齐目标值
			if(Math.abs(lastShown-displayedCoins)<=2) {
				displayedCoins=targetCoins;
			}
			coinCounter.setText(HudFactory.formatThousands(displayedCoins));
		}

		// A tap consumed from TapWindow also exits the shop.
		if(TapWindow.consumeRecentTap()) {
			exitScreen();
		} 
	}

	@Override
	public final void show() {
		super.show();
		PlatformNotifier.sendPhase2();
		Platform.getInstance().getSoundManager().stopSoundsWithId(2);
	}
}
