/*
 * Sets up the airplane level screen. configure adds the background, builds an AirplaneLevel and
 * attaches it to the stage, then seeds the shared VarStore with the base health and the plane's
 * stored height. Only after that does it build the HUD, item buttons and score text on the second
 * stage. render clears the recent tap after every frame.
 */
package com.game.newworld.airplane;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.alralor.scene.GameCore;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.TapWindow;
import com.app.scene.actor.PivotActor;
import com.app.scene.actor.TexStringActor;
import com.app.scene.actor.TextureRegionActor;
import com.vellalio.smafdz.newworld.GameScene;
import com.vellalio.smafdz.newworld.ItemConfig;
import com.vellalio.smafdz.newworld.LevelScreen;
import com.melvonex.newworld.ui.ButtonRow;
import com.melvonex.newworld.ui.SceneUi;
import com.melvonex.newworld.ui.VarStore;
import com.alralor.scene.platform.Platform;

public final class AirplaneLevel2 extends LevelScreen {

    public AirplaneLevel2(GameCore core) {
        super(core);
    }

    @Override
    public final GameScene configure(int param) {
        // The param is stored before super.configure so the base setup runs with level2 already
        // set.
        level2 = param;
        super.configure(param);
        // The background is added before the level actor, so scene2d draws it underneath.
        PivotActor bg = new TextureRegionActor(GeomUtil.loadAtlas("bgAir.atlas").findRegion("bgAir"));
        bg.setPivot(0.0f, 0.0f);
        stage.addActor(bg);
        levelActor = new AirplaneLevel(getCamera());
        // The level's eventBus must be set before setupLevel, which may use it while building the
        // level actor.
        levelActor.eventBus = getInventory();
        Actor actor = levelActor.setupLevel(param);
        stage.addActor(actor);

        Airplane airplane = levelActor.playerUnit;

        // activate the hud
        hud = new SceneUi(param);
        VarStore vs = Platform.getInstance().getVarStore();

        // The base health is stored under both "S" and "s0" before setupScene receives the store.
        int phealth = levelActor.health.getHp();
        vs.putInt("S", phealth);
        vs.putString("flag", "flag");
        vs.putInt("s0", phealth);

        int nkalpha = vs.getInt("heightAlpha", 0);
        // "heightAlpha" is kept in thousandths: a stored 500 gives lane position 0.5. A missing
        // key gives 0.
        float finalVal = AirplaneLevel.lanePosToX(nkalpha / 1000.0f);
        // Setting both the target and the current Y leaves update nothing to ease, and the idle
        // switch does not fire, because the starting gap is already under 2.
        airplane.moveSpeed = finalVal;
        Actor entity = airplane.getOwner();
        entity.setY(finalVal);
        entity = hud.setupScene(vs);

        // add to stage
        getStage2().addActor(entity);

        // create item row
        // and add the icons
        ButtonRow buttonRow = createIcons(hud, ItemConfig.getDurations(param));

        // createIcons may return null, for example when no item row is built, so centering is
        // skipped in that case.
        if(buttonRow != null) {
            buttonRow.centerButtons();
        }
        // setup the button controls

        float dx_left = 175.0f;
        float dx_right = 400.0f;
        float y = 360.0f;
        positionUi(dx_left, dx_right, 200.0f, y);
        TexStringActor score = hud.getExtra("headValue", TexStringActor.class);
        // The text is copied only if the HUD defines a "headValue" TexStringActor.
        if(score != null) {
            score.setText(levelActor.scoreBoard.text);
        }

        super.showBonus(param);
        return this;
    }

    @Override
    public final void render(float delta) {
        super.render(delta);
        // The tap is cleared after super.render, so this frame's handlers see it first and later
        // frames do not.
        TapWindow.consumeRecentTap();
    }
    int level2;
    AirplaneLevel levelActor;
    SceneUi hud;
    public final AirplaneLevel getLevelActor() {
        return levelActor;
    }
}
