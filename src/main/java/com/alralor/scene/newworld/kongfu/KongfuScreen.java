/*
 * Sets up the screen for one level. It puts a background region at the origin, builds and loads a
 * KongfuLevel on the main stage, and adds a SceneUi seeded with the hero's hit points to the
 * second stage. The level's combo is wired to the UI bundle, and the HUD head label shows the
 * score text. getFighter returns null until configure has run.
 */
package com.alralor.scene.newworld.kongfu;

import com.alralor.scene.GameCore;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.TapWindow;
import com.app.scene.actor.TexStringActor;
import com.app.scene.actor.TextureRegionActor;
import com.vellalio.smafdz.newworld.GameScene;
import com.vellalio.smafdz.newworld.ItemConfig;
import com.vellalio.smafdz.newworld.LevelScreen;
import com.melvonex.newworld.ui.ButtonRow;
import com.melvonex.newworld.ui.SceneUi;
import com.melvonex.newworld.ui.VarStore;
import com.alralor.scene.platform.Platform;

public final class KongfuScreen extends LevelScreen {
    KongfuLevel fighter;
    SceneUi hud;
    int levelId;

    public KongfuScreen(GameCore game) {
        super(game);
    }

    @Override
    public final GameScene configure(int level) {
        int totalHp;

        this.levelId = level;
        super.configure(level);

        TextureRegionActor bg = new TextureRegionActor(GeomUtil.loadAtlas("bgKongfu.atlas").findRegion("bgKongfu"));
        bg.setPosition(0.0f, 0.0f);
        bg.setPivot(0.0f, 0.0f);
        this.stage.addActor(bg);

        // eventHandler is assigned before loadLevel, so the inventory is already in place while
        // the level loads.
        KongfuLevel fight = new KongfuLevel();
        this.fighter = fight;
        fight.eventHandler = this.getInventory();
        this.fighter.loadLevel(level);

        this.stage.addActor(this.fighter);

        // The hero's hp right after loading seeds both S and s0 in the var store, and flag is set
        // to hpIcon before the HUD reads the store in setupScene.
        totalHp = this.fighter.getHero().health.getHp();
        this.hud = new SceneUi(this.levelId);
        VarStore varStore = Platform.getInstance().createVarStore();
        varStore.putInt("S", totalHp);
        varStore.putInt("s0", totalHp);
        varStore.putString("flag", "hpIcon");
        hud.setupScene(varStore);
        this.getStage2().addActor(hud);

        // The icon durations come from ItemConfig for the stored levelId.
        ButtonRow buttonRow = super.createIcons(hud, ItemConfig.getDurations(levelId));
        // createIcons can return null, in which case there is no row to centre.
        if (buttonRow != null) {
            buttonRow.centerButtons();
        }

        positionUi(200.0f, 300.0f, 200.0f, 360.0f);
        fighter.combo.setListener(uiBundle);

        // The head label is optional in the HUD. When present, it gets the score counter's text as
        // it stands at this point.
        TexStringActor headLabel = hud.getExtra("headValue", TexStringActor.class);
        if (headLabel != null) {
            headLabel.setText(fighter.scoreCounter.text);
        }
        showBonus(level);
        return this;
    }

    public final KongfuLevel getFighter() {
        return this.fighter;
    }

    @Override
    public final void render(float deltaTime) {
        // consumeRecentTap runs only after the parent's render for the same frame.
        super.render(deltaTime);
        TapWindow.consumeRecentTap();
    }
}
