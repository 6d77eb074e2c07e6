/*
 * Builds and drives the in-level HUD: a progress bar, a pause button, an eased coin counter and
 * controls that depend on the level type, then keeps them in step with game events. Setup is
 * two-step: the constructor loads the atlas, and setupScene must run next because it sets the
 * bundle and save data that initClock and the type-specific init methods read. Actors that later
 * messages must reach are stored by string key in the extras map and fetched with getExtra inside
 * onMessage. Each layout subscribes to its event codes through a one-shot action, and onMessage
 * then updates the bar, labels, icons and the ButtonRow listener.
 */
package com.melvonex.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.VisibleAction;
import com.alralor.scene.ChannelDispatcher;
import com.alralor.scene.GameScreen;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.GlyphFont;
import com.alralor.scene.HudFactory;
import com.alralor.scene.ThreePartSprite;
import com.app.scene.actor.BitmapTextActor;
import com.app.scene.actor.EffectActor;
import com.app.scene.actor.PivotActor;
import com.app.scene.actor.TexStringActor;
import com.app.scene.actor.TextureRegionActor;
import com.vellalio.smafdz.newworld.Cooldown;
import com.vellalio.smafdz.newworld.GameScene;
import com.vellalio.smafdz.newworld.ItemConfig;
import com.vellalio.smafdz.newworld.LevelRules;
import com.vellalio.smafdz.newworld.LevelScreen;
import com.vellalio.smafdz.newworld.MissionTracker;
import com.vellalio.smafdz.newworld.PlatformCalls;
import com.vellalio.smafdz.newworld.Samples.Sample;
import com.alralor.scene.platform.AnalyticsEvent;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.platform.PlatformNotifier;
import com.alralor.scene.platform.SaveData;
import com.game.ui.button.Button;
import com.game.ui.button.ScaleButton;

import java.util.HashMap;
import java.util.Map;

public final class SceneUi extends SpriteGroup implements ChannelDispatcher.ChannelListener<Sample>
{
    Map<String, Object> extras = new HashMap<String, Object>();
    ButtonRow sceneListener;
    LayeredBar progressBar;
    VarStore bundle;
    TexStringActor timeDisplay;
    Button pauseButton;
    TextureAtlas atlas;
    SaveData gameClock;
    
    /**
     * The group's name is set to "scene-ui", and the UI atlas is loaded once here for later sprite
     * lookups. The added action returns true, so it runs a single time on the first step and is
     * then removed.
     */
    public SceneUi(int glv)
    {
        super(glv);
        setName("scene-ui");
        atlas = GeomUtil.loadAtlas("sceneui.atlas");
        addAction(new Action()
        {
            public final boolean act(float delta)
            {
                SceneUi.idle();
                return true;
            }
        });
    }
    
    /**
     * Creates the coin HUD and adds a per-frame action that animates the shown total toward the
     * saved coin count. gameClock must already be set, so this is only called from setupScene and
     * the init methods it calls.
     */
    private void initClock()
    {
        TexStringActor coinLabel = HudFactory.createCoinHud(this, atlas, 730, 452, 0.76f);
        coinLabel.setText(HudFactory.formatThousands(gameClock.getCoins()));
        timeDisplay = coinLabel;
        
        // This action returns false, so it is never removed and checks the coin total every frame.
        // It keeps its own shown and smoothed values, and it does no work while they match the
        // saved count.
        addAction(new Action()
        {
            long shownCoins = gameClock.getCoins();
            double smoothCoins = gameClock.getCoins();
        
            public final boolean act(float delta)
            {
                long coins = gameClock.getCoins();
                
                if (shownCoins == coins)
                    return false;
            
                // ease the shown count toward the real one, snapping once the steps get small
                long previous = shownCoins;
                // Each frame closes 10% of the gap. Going from 1000 to 1100 coins gives 1010, then
                // 1019, then 1027.1 (shown as 1027), with the step shrinking each frame.
                // smoothCoins is not reset when the count snaps, so the next change eases on from
                // the smoothed value.
                smoothCoins = 0.9f * smoothCoins + 0.1f * coins;
                shownCoins = (long) smoothCoins;
                
                // Once a frame moves the count by 2 or less, the real value is shown. This ends
                // the slow tail the geometric easing would otherwise leave. The check works both
                // when coins rise and when they fall.
                if (Math.abs(previous - shownCoins) <= 2)
                    shownCoins = coins;
                
                timeDisplay.setText(HudFactory.formatThousands(shownCoins));
                return false;
            }
        });
    }
    
    /**
     * Must be called once after construction. It stores the bundle, reads save data, builds the
     * shared bar and pause button, then branches on the level type. Each branch adds that level's
     * controls and its own set of subscribed event codes. It returns this so it can be chained.
     */
    public final SceneUi setupScene(VarStore backing)
    {
        bundle = backing;
        gameClock = Platform.getInstance().getSaveData();
        
        // The bar is always created, even when it is not shown. initSubmarine and initMoveBack
        // attach timer actions to it, and onMessage code 2 sets its target whenever it is
        // non-null.
        LayeredBar bar = new LayeredBar(300, 1);
        progressBar = bar;
        bar.setPivotX(0);
        bar.setReversed();
        
        TextureAtlas atl = GeomUtil.loadAtlas("sceneui.atlas");
        bar.setLayers(
                ThreePartSprite.create(atl.findRegion("progressBg"), 18, 18),
                ThreePartSprite.create(atl.findRegion("progressFg"), 14, 14));
        bar.resetOffsets();
        
        // The bar is hidden only when the level's score is capped and its type is 3 or 4. Every
        // other combination shows it. Its actions only run if it is added to the group.
        boolean showProgress = !LevelRules.isScoreCapped(level) ||
                (LevelRules.getLevelType(level) != 3 && LevelRules.getLevelType(level) != 4);
        
        if (showProgress)
        {
            addAt(progressBar, 35, 452);
        }
        
        // The bundle ints are read into floats so that the fraction is not cut to zero: s0 25 with
        // S 100 animates the bar to 0.25. The defaults give 0/100, an empty bar.
        float maxScore = bundle.getInt("S", 100);
        float width = progressBar.getWidth();
        float s0 = bundle.getInt("s0", 0);
        
        progressBar.animateTo(s0 / maxScore);
        
        // The optional "flag" entry names an atlas region drawn over the bar's start. It is placed
        // only when the bar itself is shown.
        String flagMap = bundle.getString("flag", null);
        if (flagMap != null)
        {
            PivotActor flagActor = SpriteGroup.createSprite(atlas, flagMap);
            flagActor.setPivotX(0.35f);
            
            if (showProgress)
                addAt(flagActor, 35, 452);
        }
        
        // The pause button gets id 1, which onButtonPressed maps to showPauseMenu.
        Button btn = createButton(ScaleButton.class, atlas, "pause", 1);
        pauseButton = btn;
        addAt(btn, 772, 452);
        
        // Types 0 to 5 each pick a layout. Any other type throws, so new level types must be added
        // here. The event subscription sits in a one-shot action, so it happens on the group's
        // first step rather than during setup.
        switch (LevelRules.getLevelType(level))
        {
        case 0:
            initClock();
            initHeadDisplay();
            addAction(new Action()
            {
                public final boolean act(float delta)
                {
                    registerEvents(2, 160, 121, 8, 9, 1, 131, 120);
                    return true;
                }
            });
            break;
            
        case 1:
            Actor frame = SpriteGroup.createSprite(atlas, "controlBg");
            Actor button = SpriteGroup.createSprite(atlas, "controlFire");

            // The knob's hit area is a fixed box from -120 to 120 by -80 to 80 in its local
            // coordinates, larger than its sprite, so a finger near the knob still grabs it. It
            // returns null when touch is disabled.
            final TextureRegionActor knob = new TextureRegionActor(atlas.findRegion("controlBall"))
            {
                public final Actor hit(float touchX, float touchY, boolean touchable)
                {
                    if (!touchable)
                        return null;
                    final boolean inside = touchX >= -120 && touchX <= 120 && touchY >= -80 && touchY <= 80;
                    return inside ? this : null;
                }
            };
            
            float sliderHeight = frame.getHeight();
            // The knob travels inside the frame, inset by half the frame width plus 5 at each end.
            // A frame 60 wide and 300 high gives min 125, max 355 and a range of 235.
            final float sliderMinY = 240 - sliderHeight / 2 +
                frame.getWidth() / 2 + 5;
            final float sliderMaxY = sliderMinY + sliderHeight - frame.getWidth() - 10;
            final float sliderRangeY = sliderMaxY - sliderMinY;
            
            // Only the pointer from the latest touchDown drives the knob. Any other pointer's drag
            // events are ignored, and touchUp releases the knob.
            knob.addListener(new InputListener()
            {
                int activePointer = -1;
                
                public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
                {
                    activePointer = pointer;
                    return true;
                }
                
                public final void touchDragged(InputEvent event, float x, float y, int pointer)
                {
                    if (activePointer != pointer)
                        return;
                    
                    GameScene ss = GameScene.current();
                    if (ss == null)
                        return;
                    
                    // The stage Y is clamped into the track, then turned into a 0 to 1 fraction.
                    // With the 125 to 355 example, a touch at stage Y 240 gives (240 - 125) / 235,
                    // about 0.49. The fraction is sent as minValue on channel 100.
                    float stageY = event.getStageY();
                    
                    float cy = MathUtils.clamp(stageY, sliderMinY, sliderMaxY);
                    float alpha = (cy - sliderMinY) / sliderRangeY;
                    
                    knob.setY(cy);
                    
                    Sample evt = ss.obtainEvent();
                    evt.minValue = alpha;
                    ss.getEventQueue().dispatch(evt, 100);
                }
                
                public final void touchUp(InputEvent event, float x, float y, int pointer, int button)
                {
                    activePointer = -1;
                }
            });
            
            // The fire button sends event 10 on press and 11 on release. The release is only sent
            // for the same mouse button that pressed it.
            button.addListener(new InputListener()
            {
                int activeButton;
                
                public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
                {
                    activeButton = button;
                    GameScene ss = GameScene.current();
                    if (ss != null)
                    {
                        ss.getEventQueue().dispatch(null, 10);
                    }
                    return true;
                }
                
                public final void touchUp(InputEvent event, float x, float y, int pointer, int button)
                {
                    if (button != activeButton)
                        return;
                    
                    GameScene ss = GameScene.current();
                    if (ss != null)
                    {
                        ss.getEventQueue().dispatch(null, 11);
                    }
                }
            });
            
            // Only the knob and the fire button take input. The frame is decorative, so touches
            // pass through it.
            frame.setTouchable(Touchable.disabled);
            knob.setTouchable(Touchable.enabled);
            button.setTouchable(Touchable.enabled);
            
            frame.setPosition(40, 240);
            // The stored "heightAlpha" is in thousandths of the track. 500 puts the knob at min +
            // 0.5 * range, for example 125 + 117.5 = 242.5, and the default of 0 puts it at the
            // bottom.
            knob.setPosition(40, sliderMinY + bundle.getInt("heightAlpha", 0) / 1000.0f * sliderRangeY);
            button.setPosition(650, 70);
            
            addActor(frame);
            addActor(knob);
            addActor(button);
            
            initClock();
            initHeadDisplay();
            addAction(new Action()
            {
                public final boolean act(float delta)
                {
                    registerEvents(2, 160, 8, 9, 1, 131, 120, 121);
                    return true;
                }
            });
            break;

        case 2:
            initClock();
            initHeadDisplay();
            addAction(new Action()
            {
                public final boolean act(float delta)
                {
                    registerEvents(2, 160, 8, 9, 1, 131, 120);
                    return true;
                }
            });
            break;
            
        case 3:
            initSubmarine();
            break;
            
        case 4:
            initMoveBack();
            break;
            
        case 5:
            // Type 5 shows the head counter only for score-capped levels. It still subscribes to
            // 121, and onMessage skips that code when no "headValue" entry exists.
            initClock();
            if (LevelRules.isScoreCapped(level))
            {
                initHeadDisplay();
            }
            
            addAction(new Action()
            {
                public final boolean act(float delta)
                {
                    registerEvents(2, 160, 121, 8, 9, 1, 131, 120);
                    return true;
                }
            });
            break;
            
        default:
            throw new IllegalStateException("unknown type for glv=" + level);
        }
        
        return this;
    }
    
    /**
     * Returns the raw extras entry, or null when the key was never stored by the chosen layout.
     */
    private Object getExtraValue(String key)
    {
        return extras.get(key);
    }
    
    /**
     * Sends a payload-free event with the given code to the current scene's queue. It does nothing
     * when there is no current scene.
     */
    static void dispatchEvent(int evt)
    {
        GameScene ss = GameScene.current();
        if (ss != null)
        {
            ss.getEventQueue().dispatch(null, evt);
        }
    }
    
    // -1 enlarges the left arrow, 1 the right one, anything else leaves both at normal size
    static void highlightDirection(TextureRegionActor left, TextureRegionActor right, int direction)
    {
        left.setScale(1);
        right.setScale(1);
        if (direction == -1)
        {
            left.setScale(1.1f);
        }
        else if (direction == 1)
        {
            right.setScale(1.1f);
        }
    }
    
    /**
     * onMessage reads this listener for codes 8, 9, 131 and 160, and it checks for null each time,
     * so it may be set at any point or never.
     */
    public final void setSceneListener(ButtonRow listener)
    {
        sceneListener = listener;
    }
    
    /**
     * Layout for level type 4: a move-back sprite stored as "moveBack", the bar bound to the level
     * timer, an optional capped-score counter and the coin HUD. It subscribes to code 3 in place
     * of the head-value code 121.
     */
    private void initMoveBack()
    {
        TextureRegionActor moveBack = new TextureRegionActor(atlas.findRegion("moveBack"));
        HudFactory.placeActor(this, moveBack, 690, 50);
        extras.put("moveBack", moveBack);
        
        // The bundle must hold a Cooldown under "timerObj". Its remaining value is copied into the
        // bar's target every frame by an action that never ends, because it returns false.
        Cooldown t = bundle.getObject("timerObj", Cooldown.class);
        
        progressBar.addAction(new Action()
        {
            public final boolean act(float delta)
            {
                progressBar.setTarget(t.getRemaining());
                return false;
            }
        });
        
        // Score-capped levels get a 220-wide background, a robot icon and a right-aligned counter
        // label, scaled to 0.72. The label's font is the atlas "coin" glyphs plus comma and slash,
        // and the label is stored as "rh".
        if (LevelRules.isScoreCapped(level))
        {
            TextureAtlas atl = this.atlas;
            
            ThreePartSprite bgSprite = ThreePartSprite.create(atl.findRegion("coinValueBg"), 17, 17);
            EffectActor effActor = new EffectActor(bgSprite);
            effActor.setWidth(220);
            effActor.setProgress(0);
            
            HudFactory.placeActor(this, effActor, 400, 452);
            PivotActor robotIcon = SpriteGroup.createSprite(atl, "robotIcon");
            HudFactory.placeActor(this, robotIcon, 400, 452);
            
            GlyphFont font = new GlyphFont();
            font.loadGlyphs(atl, "coin");
            font.addGlyph(',', atl.findRegion("coinComma"));
            font.addGlyph('/', atl.findRegion("coinSlash"));
            
            TexStringActor coinLabel = new TexStringActor(font);
            HudFactory.placeActor(this, coinLabel, 546.88f, 450.56f);
            coinLabel.setPivotX(1);
            
            effActor.setScale(0.72f);
            coinLabel.setScale(0.72f);
            
            extras.put("rh", coinLabel);
        }
        
        initClock();
        addAction(new Action()
        {
            public final boolean act(float delta)
            {
                registerEvents(2, 160, 3, 8, 9, 1, 131, 120);
                return true;
            }
        });
    }
    
    /**
     * Layout for level type 3: a timer bar, ammo icons, left/right and fire controls, and a score
     * counter. It stores the counter, target label and both icon arrays in extras for codes 4, 110
     * and 111.
     */
    private void initSubmarine()
    {
        final Cooldown t = bundle.getObject("timerObj", Cooldown.class);
        
        progressBar.addAction(new Action()
        {
            public final boolean act(float delta)
            {
                progressBar.setTarget(t.getRemaining());
                return false;
            }
        });
        
        // The time bar reuses the progress bar's `first` sprite at a fixed width of 170, keeping
        // the sprite's own height.
        ThreePartSprite progressFg = progressBar.first;
        EffectActor timeBar = new EffectActor(progressFg);
        timeBar.setSize(170, timeBar.getEffect().getHeight());
        addAt(timeBar, 380, 452);
        
        TextureAtlas subAtl = GeomUtil.loadAtlas("submarine.atlas");
        PivotActor bonusIcon = SpriteGroup.createSprite(subAtl, "bonusIcon");
        addAt(bonusIcon, 380, 452);

        // One blue icon is made per bullet, using "bulletN", which defaults to 3. The row is
        // placed higher when the score is capped.
        TextureRegionActor[] bulletBlue = new TextureRegionActor[bundle.getInt("bulletN", 3)];
        
        for (int i = 0; i < bulletBlue.length; i++)
        {
            bulletBlue[i] = SpriteGroup.createSprite(subAtl, "subIcon1");
        }
        
        if (LevelRules.isScoreCapped(level))
        {
            addRow(30, 24, 452, bulletBlue);
        }
        else
        {
            addRow(30, 24, 400, bulletBlue);
        }
        
        // The red icons copy each blue icon's position but are not added here. Message 111 adds
        // them and flashes them over the blue row.
        TextureRegion bulletRedRegion = subAtl.findRegion("subIconRed");
        TextureRegionActor[] bulletRed = new TextureRegionActor[bulletBlue.length];
        for (int i = 0; i < bulletRed.length; i++)
        {
            bulletRed[i] = new TextureRegionActor(bulletRedRegion);
            bulletRed[i].setPosition(bulletBlue[i].getX(), bulletBlue[i].getY());
        }
        
        final TextureRegionActor dirLeft = SpriteGroup.createSprite(subAtl, "dirL");
        final TextureRegionActor dirRight = SpriteGroup.createSprite(subAtl, "dirR");
        Actor dirFire = SpriteGroup.createSprite(subAtl, "subFire");
        
        addRow(60, 150, 50, dirLeft, dirRight);
        addAt(dirFire, 700, 70);
        
        dirFire.setTouchable(Touchable.enabled);
        // The fire control sends 10 on press and 11 on release, and it ignores a second press
        // until the first button is released. Resetting activeButton to -1 on release re-arms it.
        dirFire.addListener(new InputListener()
        {
            int activeButton = -1;
            
            public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                if (activeButton != -1)
                    return false;
                activeButton = button;
                SceneUi.dispatchEvent(10);
                return true;
            }
            
            public final void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                if (activeButton != button)
                    return;
                SceneUi.dispatchEvent(11);
                activeButton = -1;
            }
        });
        
        // The pad's hit test checks only the upper bounds against its width and height. A local x
        // from -135 up to 0 therefore still lands on it, which updateDirection uses for the left
        // half.
        Actor dirControlPad = new Actor()
        {
            public final Actor hit(float x, float y, boolean touchable)
            {
                float w = getWidth();
                float h = getHeight();
                
                boolean inside = touchable && x <= w && y <= h;
                return inside ? this : null;
            }
        };
        addActor(dirControlPad);
        dirControlPad.setBounds(135, 50, 135, 110);
        dirControlPad.setTouchable(Touchable.enabled);
        
        dirControlPad.addListener(new InputListener()
        {
            int activeButton = -1;
            int direction = -1;
            
            // Despite its name, the parameter gets the listener's local x. An x in (0, 135]
            // selects right (event 13), and an x in [-135, 0) selects left (event 12). An x of
            // exactly 0 or beyond ±135 keeps the current direction. An event is sent only when the
            // direction changes, so pressing at 40 and dragging to -10 gives 13 then 12, and a
            // further drag to -20 sends nothing.
            private void updateDirection(float stageX)
            {
                if (stageX > 0 && stageX <= 135)
                {
                    if (direction != 13)
                    {
                        direction = 13;
                        SceneUi.dispatchEvent(13);
                        SceneUi.highlightDirection(dirLeft, dirRight, 1);
                    }
                }
                else if (stageX < 0 && stageX >= -135)
                {
                    if (direction != 12)
                    {
                        direction = 12;
                        SceneUi.dispatchEvent(12);
                        SceneUi.highlightDirection(dirLeft, dirRight, -1);
                    }
                }
            }
            
            // Only one button may hold the pad at a time. A second press is refused until the
            // holder releases.
            public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                if (activeButton != -1)
                    return false;
                
                activeButton = button;
                updateDirection(x);
                return true;
            }
            
            public final void touchDragged(InputEvent event, float x, float y, int pointer)
            {
                updateDirection(x);
            }
            
            // A release sends 14, clears both highlights and resets direction to -1, so the next
            // press always resends its direction.
            public final void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                if (button != activeButton)
                    return;
                
                SceneUi.dispatchEvent(14);
                SceneUi.highlightDirection(dirLeft, dirRight, 0);
                activeButton = -1;
                direction = -1;
            }
        });

        // "score0" is the starting count and "scoreTarget" the goal, default 1. Both use the coin
        // glyph font in the light item colour at 0.75 scale.
        int coinValue = bundle.getInt("score0", 0);
        int sb = bundle.getInt("scoreTarget", 1);
        
        GlyphFont font = new GlyphFont();
        font.loadGlyphs(atlas, "coin");
        font.addGlyph('/', atlas.findRegion("coinSlash"));
        font.addGlyph(',', atlas.findRegion("coinComma"));
        
        CounterLabel coinTimes = new CounterLabel(font, coinValue);
        coinTimes.setScale(0.75f);
        coinTimes.setColor(ItemConfig.lightColor);
        coinTimes.setPivotX(1);
        
        TexStringActor maxCoinTimes = new TexStringActor(font, "/" + HudFactory.formatThousands(sb));
        maxCoinTimes.setScale(0.75f);
        maxCoinTimes.setPivotX(1);
        maxCoinTimes.setColor(ItemConfig.lightColor);
        
        // The labels are laid out right to left from 15 units inside the time bar's right edge. If
        // that edge is 550, rx is 535. An uncapped level puts the "/target" label there and moves
        // rx left by its scaled width, so an 80-wide label at 0.75 leaves the counter ending at
        // 475.
        float rx = timeBar.getX() + timeBar.getWidth() * timeBar.getScaleX() - 15;
        if (!LevelRules.isScoreCapped(level))
        {
            addAt(maxCoinTimes, rx, 452);
            rx -= maxCoinTimes.getWidth() * maxCoinTimes.getScaleX();
        }
        
        addAt(coinTimes, rx, 452);
        
        extras.put("subScoreTarget", maxCoinTimes);
        extras.put("subS", coinTimes);
        extras.put("subB", bulletBlue);
        extras.put("subBr", bulletRed);
        
        initClock();
        addAction(new Action()
        {
            public final boolean act(float delta)
            {
                registerEvents(2, 160, 110, 111, 4, 8, 9, 131, 120, 1);
                return true;
            }
        });
    }
    
    /**
     * Creates the head-value label, starting at "0". Message 121 replaces its text.
     */
    private void initHeadDisplay()
    {
        TexStringActor rh = HudFactory.createCoinHud(this, atlas);
        rh.setText("0");
        extras.put("headValue", rh);
    }
    
    /**
     * Returns the entry cast to the requested type, or null when the key is missing or the stored
     * object is not an instance of that class. Array types such as TextureRegionActor[].class work
     * the same way.
     */
    public final <T> T getExtra(String key, Class<T> clazz)
    {
        Object value = getExtraValue(key);
        return value == null || !clazz.isAssignableFrom(value.getClass()) ? null : (T) value;
    }
    
    static void idle()
    {
    }
    
    /**
     * Builds the pause overlay on the scene's second stage. It does nothing without a current
     * scene or when the current LevelScreen is not active. Event 150 is sent with the shared
     * VarStore as payload before the overlay reads it. Event 8 is sent once the overlay is on
     * stage, which pauses this HUD's ButtonRow through onMessage.
     */
    public static void showPauseMenu(int glv)
    {
        GameScene ss = GameScene.current();
        if (ss == null)
            return;
        
        LevelScreen levelScreen = null;
        if (ss instanceof LevelScreen)
        {
            levelScreen = (LevelScreen) ss;
            if (!levelScreen.active)
                return;
        }
        
        PauseUI pauseUi = new PauseUI(glv);
        
        VarStore bundle = Platform.getInstance().getVarStore();
        Sample evt = ss.obtainEvent();
        evt.payload = bundle;
        ss.getEventQueue().dispatch(evt, 150);
        
        GameScreen screen = GeomUtil.getGame().getCurrentScreen();
        // The mission tracker is stored under "starEvaluator" only when the game's current screen
        // is a LevelScreen. The uncapped branch below reads it back from this bundle.
        if (screen instanceof LevelScreen)
        {
            MissionTracker missionInventory = ((LevelScreen) screen).getInventory();
            bundle.putObject("starEvaluator", missionInventory);
        }
        
        pauseUi.showBounce();
        Stage pauseUi2 = ss.getStage2();
        pauseUi.result = bundle;
        
        TextureAtlas atl = GeomUtil.loadAtlas("ui.atlas");
        // The mask region is first the whole "maskPlane" image, then replaced by a 1×1 texel taken
        // at (1, 1). That single texel is stretched over the full screen as the dimming backdrop.
        TextureRegion maskBg = pauseUi.region = atl.findRegion("maskPlane");
        pauseUi.region = new TextureRegion(maskBg, 1, 1, 1, 1);

        GlyphFont levelIndexFont = pauseUi.numeral = new GlyphFont();
        levelIndexFont.loadGlyphs(atl, "lv");
        levelIndexFont.addGlyph('/', atl.findRegion("lvSlash"));
        
        pauseUi.addAt(SpriteGroup.createFullscreenSprite(pauseUi.region), 400, 240);
        pauseUi.addAt(SpriteGroup.createSprite(GeomUtil.loadAtlas("shop.atlas"), "uiBg2"), 400, 255);
        pauseUi.addAt(SpriteGroup.createSprite(atl, "PAUSE"), 400, 375);
        
        pauseUi.addAt(SpriteGroup.createSprite(atl, "line"), 400, 345);
        
        TextureAtlas.AtlasRegion halfCycle = atl.findRegion("halfCycle");
        HudFactory.layoutCentered(pauseUi, 400, 112, 65.5f,
                new TextureRegionActor(halfCycle),
                new TextureRegionActor(halfCycle),
                new TextureRegionActor(halfCycle));
        
        // Button ids 1, 2 and 3 are menu, retry and resume. PauseUI handles them, not this class.
        pauseUi.addCentered(112, 87, 
                pauseUi.createButton(ScaleButton.class, atl, "btnMenu", 1),
                pauseUi.createButton(ScaleButton.class, atl, "btnRetry", 2),
                pauseUi.createButton(ScaleButton.class, atl, "btnResume", 3));
        
        float rh = 300;
        
        // Capped levels show their score layout. Other levels list one row per mission, starting
        // at y 300 and stepping 45 down, so three missions sit at 300, 255 and 210.
        if (LevelRules.isScoreCapped(pauseUi.level))
        {
            PauseUI.layoutScores(pauseUi, GeomUtil.loadAtlas("endui.atlas"), pauseUi.level, pauseUi.result, 15);
        }
        else
        {
            MissionTracker rp = pauseUi.result.getObject("starEvaluator", MissionTracker.class);
            TextureAtlas scoreAtlas = GeomUtil.loadAtlas("ui.atlas");
            
            int size = rp.size();
            TextureRegion blockTex = scoreAtlas.findRegion("blockBg");
            ThreePartSprite datasheetBg = ThreePartSprite.create(scoreAtlas.findRegion("starMsgBg"), 7, 7);
            
            for (int i = 0; i < size; i++)
            {
                EffectActor ta2 = new EffectActor(datasheetBg);
                ta2.setWidth(411);
                ta2.setProgress(0.5f);
                HudFactory.placeActor(pauseUi, ta2, 400, rh);
                rh -= 45;
            }
            
            HudFactory.layoutRow(pauseUi, 568, 300, -45, new TextureRegionActor(blockTex),
                    new TextureRegionActor(blockTex),
                    new TextureRegionActor(blockTex));
            
            TextureRegion starOn = scoreAtlas.findRegion("starO");
            TextureRegion starOff = scoreAtlas.findRegion("starX");
            TextureRegion margin = scoreAtlas.findRegion("check");
            rh = 300;
            
            // A met mission gets a lit star at x 220 and a check mark at x 568. An unmet one gets
            // the unlit star and no check.
            for (int i = 0; i < size; i++)
            {
                boolean bool = rp.get(i).isMet(rp);
                
                TextureRegion img1 = bool ? starOn : starOff;
                TextureRegionActor ta = new TextureRegionActor(img1);
                TextureRegionActor check = bool ? new TextureRegionActor(margin) : null;
                HudFactory.placeActor(pauseUi, ta, 220, rh);
                if (check != null)
                    HudFactory.placeActor(pauseUi, check, 568, rh);
                rh -= 45;
            }
            
            rh = 300;
            // Each mission draws its own description into its row, using the same 300-down-by-45 y
            // positions as the stars.
            for (int i = 0; i < size; i++)
            {
                rp.get(i).draw(pauseUi, rh);
                rh -= 45;
            }
            
            Actor levelTxt = new BitmapTextActor(Platform.getInstance().loadFont("font.fnt"), "LEVEL  " + pauseUi.level);
            levelTxt.setColor(0.5176471f, 0.3137255f, 0.11372549f, 1.0f);
            pauseUi.addAt(levelTxt, 400, 160);
        }
        
        pauseUi2.addActor(pauseUi);
        ss.getEventQueue().dispatch(null, 8);
        
        PlatformNotifier.sendPhase1();
        AnalyticsEvent.ofLevel("level_pause", glv);
    }

    /**
     * Every button press sends platform code 4 first. Only id 1, the pause button, opens the pause
     * menu.
     */
    @Override
    protected final void onButtonPressed(Button object, int id)
    {
        PlatformCalls.sendCode(4);
        if (id == 1)
        {
            showPauseMenu(level);
        }
    }

    /**
     * Subscribes this HUD to the listed codes on the current scene's queue. It does nothing when
     * no scene is current. It is called from one-shot actions, so each subscription happens once.
     */
    final void registerEvents(int... types)
    {
        GameScene ss = GameScene.current();
        System.out.println("register scene ui ss = " + ss);
        if (ss != null)
        {
            ss.getEventQueue().subscribe(this, types);
        }
    }
    
    /**
     * Codes the layout subscribed to are handled here. Each returns true except 9, which returns
     * false after resuming, and unlisted codes also return false.
     */
    @Override
    public final boolean onMessage(int message, Sample event)
    {
        switch (message)
        {
        case 1:
            return true;
            
        // Code 2 sets the bar's target from the event's minValue.
        case 2:
            if (progressBar != null)
                progressBar.setTarget(event.minValue);
            return true;
            
        case 160:
            if (sceneListener != null)
                sceneListener.refreshButtons();
            return true;
            
        // Code 3 updates the optional "bbar" bar and does nothing when that entry is absent.
        case 3:
        {
            LayeredBar prew = getExtra("bbar", LayeredBar.class);
            
            if (prew == null)
                return true;
            
            prew.setTarget(event.minValue);
            return true;
        }
        // Code 131 reads minCount. Zero disables the listener's buffer and pauses it, and any
        // other count enables the buffer and unpauses it.
        case 131:
            if (sceneListener != null)
            {
                boolean noCount = event.minCount == 0;
                sceneListener.setBufEnabled(!noCount);
                sceneListener.setPaused(noCount);
            }
            return true;
            
        case 4:
        {
            int n = event.minCount;
            CounterLabel sc = getExtra("subS", CounterLabel.class);
            if (sc != null)
            {
                sc.setValue(n);
            }
            return true;
        }
        // A CharSequence payload takes priority over the event's label. If neither is present, the
        // head text stays unchanged.
        case 121:
        {
            Object head = getExtraValue("headValue");
            if (head instanceof TexStringActor)
            {
                TexStringActor lable = (TexStringActor) head;
                Object payload = event.payload;
                if (payload instanceof CharSequence)
                {
                    lable.setText((CharSequence) payload);
                }
                else if (event.label != null)
                {
                    lable.setText(event.label);
                }
            }
            return true;
        }
        case 120:
            return true;
            
        // The icon count is clamped to the array length. With 3 icons, n = 2 gives on, on, off,
        // and n = 5 lights all three. A zero or negative n skips the first loop, so every icon
        // shows the empty region.
        case 110:
        {
            int n = event.minCount;
            TextureRegionActor[] B_actor = getExtra("subB", TextureRegionActor[].class);
            if (B_actor == null)
                return true;
            
            TextureAtlas subAtlas = GeomUtil.loadAtlas("submarine.atlas");
            TextureRegion iconOn = subAtlas.findRegion("subIcon1");
            TextureRegion iconOff = subAtlas.findRegion("subIcon2");
            
            n = n <= B_actor.length ? n : B_actor.length;
            int i = 0;
            for (; i < n; i++)
            {
                B_actor[i].setRegion(iconOn);
            }
            
            for (; i < B_actor.length; i++)
            {
                B_actor[i].setRegion(iconOff);
            }
            return true;
        }
        // Only the submarine layout subscribes to 111, and it always stores "subBr". Each red icon
        // is shown, then hidden 0.06 s later, and this repeats twice, for 0.24 s in total, leaving
        // the icons invisible.
        case 111:
        {
            TextureRegionActor[] bullets = getExtra("subBr", TextureRegionActor[].class);
            for (int i = 0; i < bullets.length; i++)
            {
                VisibleAction act1 = Actions.visible(true);
                VisibleAction act2 = Actions.visible(false);
                SequenceAction seq = Actions.sequence(act1, Actions.delay(0.06f), act2, Actions.delay(0.06f));
                
                bullets[i].addAction(Actions.repeat(2, seq));
                addActor(bullets[i]);
            }
        }
        return true;
        
        case 8:
            if (sceneListener != null)
            {
                sceneListener.setPaused(true);
            }
            return true;
            
        // Code 9 unpauses the listener and signals the platform's second phase. Code 8 is the
        // pause that showPauseMenu sends.
        case 9:
            if (sceneListener != null)
            {
                sceneListener.setPaused(false);
            }
            PlatformNotifier.sendPhase2();
            return false;
        }
        
        return false;
    }
}
