/*
 * Builds the tower level scene on top of LevelScreen. configure loads "bgTower.atlas" and stacks a
 * cropped base image and three scaled background layers as non-touchable actors. It then adds the
 * TowerGroup playfield, fills the platform VarStore with the hero's hp for the SceneUi HUD on the
 * second stage, lays out the booster icons and hooks the combo listener. configure has to run
 * before render, and dispose unloads the atlas that configure loaded.
 */
package com.game.newworld.tower;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.app.scene.actor.TexStringActor;
import com.app.scene.actor.TextureRegionActor;
import com.melvonex.newworld.ui.ButtonRow;
import com.melvonex.newworld.ui.SceneUi;
import com.melvonex.newworld.ui.VarStore;
import com.alralor.scene.GameCore;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.TapWindow;
import com.vellalio.smafdz.newworld.GameScene;
import com.vellalio.smafdz.newworld.ItemConfig;
import com.vellalio.smafdz.newworld.LevelScreen;
import com.alralor.scene.platform.Platform;

public final class TowerScreen extends LevelScreen
{
    int level6;
    TowerGroup panel;
    SceneUi hud;
    TextureRegionActor layer1;
    TextureRegionActor layer2;
    TextureRegionActor layer3;
    public TowerScreen(GameCore instance) {
        super(instance);
    }

    @Override
    public final GameScene configure(final int level) {
        // The level is kept in a field because the playfield, HUD, item durations and bonus
        // display below all read it.
        level6 = level;
        super.configure(level);

        final TextureAtlas atlas = GeomUtil.loadAtlas("bgTower.atlas");

        //加载地图
        final TextureRegion tempRegion = atlas.findRegion("bg1");
        // Crops 2 pixels off the left and right edges of "bg1", so a region 804 wide becomes 800
        // wide starting at x 2, before the actor is stretched to 802.
        final TextureRegionActor bg1 = new TextureRegionActor(new TextureRegion(tempRegion,2,0,tempRegion.getRegionWidth()-4,tempRegion.getRegionHeight()));

        bg1.setWidth(802f);
        bg1.setPivot(0f,1f);
        bg1.setPosition(-1,480f);

        stage.addActor(bg1);
        //加载背景的三个层
        layer1=new TextureRegionActor(atlas.findRegion("beijing1"));
        layer2=new TextureRegionActor(atlas.findRegion("beijing2"));
        layer3=new TextureRegionActor(atlas.findRegion("beijing3"));

        // Actors added later draw over earlier ones, so the order here is bg1, then layer1, layer2
        // and layer3, with the playfield added after all of them.
        stage.addActor(layer1);
        stage.addActor(layer2);
        stage.addActor(layer3);

        layer1.setPosition(400,271);
        layer2.setPosition(400,198);
        // Half the layer's height as y, unlike the fixed heights used for the other two layers.
        layer3.setPosition(400,layer3.getHeight()/2);

        layer1.setScale(1.05f);
        layer2.setScale(1.05f);
        layer3.setScale(1.05f);

        // All four background actors are made non-touchable so hits go only to the playfield and
        // UI.
        bg1.setTouchable(Touchable.disabled);
        layer1.setTouchable(Touchable.disabled);
        layer2.setTouchable(Touchable.disabled);
        layer3.setTouchable(Touchable.disabled);

        //添加根组
        panel = new TowerGroup();
        // starRating is set before loadLevel runs.
        panel.starRating = getInventory();
        panel.loadLevel(this.level6);
        stage.addActor(panel);

        // Platform is initialised before its VarStore is fetched below.
        Platform.getInstance().init();

        ShooterTower hero = panel.getHero();

        hud = new SceneUi(this.level6);

        final VarStore vars = Platform.getInstance().getVarStore();
        // The same health value goes under both "S" and "s0"; setupScene then reads the whole store.
        vars.putInt("S", hero.healthComponent.getHp());
        vars.putInt("s0", hero.healthComponent.getHp());
        vars.putString("flag", "hpIcon");

        hud.setupScene(vars);
        getStage2().addActor(this.hud);

        // createIcons may return null, so centering is skipped in that case.
        final ButtonRow row = createIcons(hud, ItemConfig.getDurations(level6));
        if (row != null)
            row.centerButtons();

        // With no "headValue" extra, the counter text is not shown.
        final TexStringActor headText = hud.getExtra("headValue", TexStringActor.class);
        if (headText != null)
            headText.setText(panel.scoreCounter.text);

        positionUi(175, 345, 70, 300);


        // Combo events from the playfield go to uiBundle.
        panel.combo.setListener(uiBundle);
        showBonus(level6);
        return this;
    }

    @Override
    public final void dispose() {
        GeomUtil.unloadAsset("bgTower.atlas");
        super.dispose();
    }

    @Override
    public final void render(float delta) {
        super.render(delta);
        // Runs after super.render, so the tap is consumed only once the frame has been processed.
        TapWindow.consumeRecentTap();
    }

}
