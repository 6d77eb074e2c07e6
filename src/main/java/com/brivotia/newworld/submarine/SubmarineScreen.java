/*
 * Builds the submarine level screen: configure layers a background and two decorative regions,
 * creates the play scene for the level, writes timer and level values into the shared variable
 * store, and then builds the HUD from that store. On desktop a key listener turns two steering
 * keys and space into the event codes 12, 13, 14, 10 and 11 used for moving and firing. render
 * clears the recorded tap after each frame's base rendering.
 */
package com.brivotia.newworld.submarine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.alralor.scene.GameCore;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.TapWindow;
import com.app.scene.actor.PivotActor;
import com.app.scene.actor.TextureRegionActor;
import com.game.data.LevelConfig;
import com.vellalio.smafdz.newworld.Cooldown;
import com.vellalio.smafdz.newworld.GameScene;
import com.vellalio.smafdz.newworld.ItemConfig;
import com.vellalio.smafdz.newworld.LevelScreen;
import com.melvonex.newworld.ui.ButtonRow;
import com.melvonex.newworld.ui.SceneUi;
import com.melvonex.newworld.ui.VarStore;
import com.alralor.scene.platform.Platform;

public final class SubmarineScreen extends LevelScreen {
    SubmarineScene player;
    int levelIndex;
    SceneUi hud;
    public final SubmarineScene getPlayer() {
        return this.player;
    }
    public final SceneUi getHud() {
        return this.hud;
    }

    public SubmarineScreen(GameCore context) {
        super(context);
    }
    @Override
    public final GameScene configure(final int index) {
        this.levelIndex = index;
        super.configure(this.levelIndex);
        PivotActor actor = new TextureRegionActor(GeomUtil.loadAtlas("bgSubmarine.atlas").findRegion("bgSubmarine"));
        actor.setPivot(0.0f, 0.0f);
        this.stage.addActor((Actor)actor);
        {
            final TextureAtlas loadAtlas = GeomUtil.loadAtlas("submarine.atlas");
            actor = new TextureRegionActor(loadAtlas.findRegion("yun"));
            actor.setPosition(500.0f,400);
            this.stage.addActor((Actor)actor);
            actor = new TextureRegionActor(loadAtlas.findRegion("yun2"));
            actor.setPosition(100,400);
            this.stage.addActor((Actor)actor);
        }
        // The scene is initialized for this level and given the inventory as its bus before it is
        // added to the stage.
        this.player = new SubmarineScene(this.getCamera()).initLevel(this.levelIndex);
        this.player.bus = this.getInventory();
        this.stage.addActor(this.player);
        final LevelConfig level = Platform.getInstance().getGameData().getLevel(this.levelIndex);
        final VarStore storage = Platform.getInstance().getVarStore();
        this.player.getPlayer().getOwner().getComponent(SubmarinePlayer.class);
        final Cooldown knownTimerComp = this.player.timer;
        // The timer's duration is truncated to an int and stored under both S and s0.
        final int duration = (int) knownTimerComp.getDuration();
        storage.putInt("S", duration);
        storage.putInt("s0", duration);
        storage.putString("flag", "timerIcon");
        storage.putInt("scoreTarget", level.getTriggerInt("target", 1));
        // Level triggers supply the score target (default 1) and the shot limit (default 5).
        storage.putInt("bulletN", level.getTriggerInt("maxBulletN", 5));
        storage.putObject("timerObj", knownTimerComp);
        this.hud = new SceneUi(this.levelIndex);
        // The HUD is built from the store filled above, so these puts must come before setupScene.
        this.getStage2().addActor(this.hud.setupScene(storage));
         {
             // keyboard control on desktop: A / D steer, space fires
             if(Gdx.app.getType() == Application.ApplicationType.Desktop)
            this.stage.getRoot().addListener(new InputListener() {
                // Bit 0x1 is set while key 29 is held and bit 0x2 while key 32 is held.
                byte modifiers;
                {
                    this.modifiers = 0;
                }
                @Override
                public final boolean keyDown(final InputEvent inputEvent, final int keycode) {
                    boolean handled;
                    // A press always dispatches its own direction, so the key pressed last wins
                    // while both are held.
                    if (keycode == 29) {
                        this.modifiers |= 0x1;
                        SubmarineScreen.this.getEventQueue().dispatch(null, 12);
                    } else if (keycode == 32) {
                        this.modifiers |= 0x2;
                        SubmarineScreen.this.getEventQueue().dispatch(null, 13);
                    } else if(keycode == Input.Keys.SPACE){
                        SubmarineScreen.this.getEventQueue().dispatch(null, 10);
                    }
                    handled = super.keyDown(inputEvent, keycode);
                    return handled;
                }
                @Override
                public final boolean keyUp(final InputEvent inputEvent, final int keycode) {
                    boolean handled;
                    if (keycode == 29 || keycode == 32) {
                        int modifiers;
                        if (keycode == 29) {
                            // Clears only the released key's bit, leaving the other key's bit
                            // intact.
                            modifiers = (this.modifiers & 0xFFFFFFFE);
                        } else {
                            modifiers = (this.modifiers & 0xFFFFFFFD);
                        }
                        this.modifiers = (byte)modifiers;
                        // The remaining mask picks the event: holding 29 and 32 gives 3; releasing
                        // 32 leaves 1 and resends move-left (12), releasing 29 leaves 2 and
                        // resends move-right (13), and an empty mask sends stop (14).
                        switch (this.modifiers) {
                            case 1: {
                                SubmarineScreen.this.getEventQueue().dispatch(null, 12);
                                break;
                            }
                            case 2: {
                                SubmarineScreen.this.getEventQueue().dispatch(null, 13);
                                break;
                            }

                            default: {
                                SubmarineScreen.this.getEventQueue().dispatch(null, 14);
                                break;
                            }
                        }
                    }
                    else if(keycode == Input.Keys.SPACE){

                        SubmarineScreen.this.getEventQueue().dispatch(null, 11);
                    }
                    handled = super.keyUp(inputEvent, keycode);
                    return handled;
                }
            });

        }

        final ButtonRow icons = super.createIcons(this.hud, ItemConfig.getDurations(this.levelIndex));
        if (icons != null) {
            // Buttons start further right when fewer than three exist: 425 for three, 505 for two,
            // 585 for one.
            icons.placeButtons(425.0f + (3 - icons.getButtonCount()) * 80.0f);
        }
        this.positionUi(175.0f, 300.0f, 300.0f, 200.0f);
        this.showBonus(index);
        return this;
    }
    @Override
    public final void render(final float delta) {
        super.render(delta);
        TapWindow.consumeRecentTap();
    }
}
