/*
 * Level screen for the boxing mode. It owns a world-unit camera alongside the base class's pixel
 * camera and builds the fight scene and HUD in configure. Each render it eases both cameras
 * towards a target. UNIT_SCALE 4 maps world units to pixels, so the 800×480 screen is 200×120
 * world units. configure must run before update or render, since fight and world are assigned
 * there. update recomputes a centred target, and followTarget clamps a requested target to the
 * arena. dispose releases and nulls the world, extra stage and debug renderer, so a repeated
 * dispose skips them.
 */
package com.game.newworld.boxing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GLCommon;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.alralor.scene.GameCore;
import com.alralor.scene.TapWindow;
import com.app.scene.actor.TexStringActor;
import com.vellalio.smafdz.newworld.GameScene;
import com.vellalio.smafdz.newworld.ItemConfig;
import com.vellalio.smafdz.newworld.LevelScreen;
import com.melvonex.newworld.ui.ButtonRow;
import com.melvonex.newworld.ui.SceneUi;
import com.melvonex.newworld.ui.VarStore;
import com.alralor.scene.platform.Platform;

public final class BoxingScreen extends LevelScreen {
    /**
     * Screen size in pixels; dividing by UNIT_SCALE gives the camera viewport.
     */
    static final float SCREEN_WIDTH = 800.0F;
    static final float SCREEN_HEIGHT = 480.0F;
    static final float UNIT_SCALE = 4.0F;
    /**
     * resetCamera multiplies the centred pixel target by this, and 4 × 0.25 = 1 brings it back to
     * world units.
     */
    static final float ZOOM_FACTOR = 0.25F;

    OrthographicCamera camera;
    Stage stage3;
    World world;
    BoxingScene fight;
    SceneUi hud;
    Box2DDebugRenderer debugRenderer = new Box2DDebugRenderer();
    float cameraX;
    float cameraY;
    float zoom;

    public static float getUnitScale() {
        return UNIT_SCALE;
    }

    public static float getZoomFactor() {
        return ZOOM_FACTOR;
    }

    public BoxingScreen(GameCore game) {
        super(game);

        camera = new OrthographicCamera();
        // Viewport in world units: 800 / 4 = 200 wide and 480 / 4 = 120 high, y pointing up.
        camera.setToOrtho(false, SCREEN_WIDTH / UNIT_SCALE,
                SCREEN_HEIGHT / UNIT_SCALE);
        clearColor.set(0.5F, 0.5F, 0.5F, 1.0F);
        // The extra stage shares the game's sprite batch and is drawn first in render, beneath the
        // main stage.
        stage3 = new Stage(SCREEN_WIDTH, SCREEN_HEIGHT, false, this.game.getBatch());
    }

    @Override
    public GameScene configure(int level) {
        super.configure(level);

        // The screen link and star evaluator are set before the scene is added and loaded; world
        // is read only after loadStage.
        fight = new BoxingScene();
        fight.screen = this;
        fight.starEvaluator = getInventory();
        stage.addActor(fight);
        fight.loadStage(level);
        world = fight.world;

        hud = new SceneUi(this.level);
        VarStore vars = Platform.getInstance().getVarStore();

        // The player's HP is stored under "S" and "s0" before setupScene receives the store.
        int score = fight.player.animator.getHp();
        vars.putInt("S", score);
        vars.putString("flag", "hpIcon");
        vars.putInt("s0", score);

        getStage2().addActor(this.hud.setupScene(vars));
        fight.addJoystick(this.hud);

        ButtonRow right = super.createIcons(this.hud,
                ItemConfig.getDurations(this.level));
        if (right != null) {
            right.getButtonCount();
            float spacing = 60.0F;
            // Buttons are placed 60 pixels apart, and only when createIcons returned a row.
            right.placeButtons(spacing);
        }

        fight.gauge.setListener(uiBundle);
        positionUi(175.0F, 400.0F, 200.0F, 360.0F);

        TexStringActor headValue = this.hud
                .getExtra("headValue",
                        TexStringActor.class);
        if (headValue != null) {
            // The head value label is filled only when the HUD defines it.
            headValue.setText(fight.spawner.text);
        }

        showBonus(level);
        return this;
    }

    @Override
    protected void parseSelected(String name) {
        // Ignores the given name and always passes "AEF" to the base class.
        super.parseSelected("AEF");
    }

    @Override
    public void update() {
        super.update();
        // The target is recomputed from the arena size on every update, replacing whatever
        // followTarget stored before.
        resetCamera();

        OrthographicCamera hudCamera = getCamera();
        Vector3 cameraPos = hudCamera.position;
        // The pixel camera gets the target times 4 and the world camera gets it unscaled, so both
        // snap to the same spot at once.
        cameraPos.x = cameraX * UNIT_SCALE;
        cameraPos.y = cameraY * UNIT_SCALE;
        hudCamera.zoom = zoom;

        Vector3 sceneCamera = camera.position;
        sceneCamera.x = cameraX;
        sceneCamera.y = cameraY;
        camera.zoom = zoom;

        fight.registerHandlers();
        Gdx.input.setCatchMenuKey(true);
    }

    @Override
    public void dispose() {
        super.dispose();

        if (world != null) {
            world.dispose();
            world = null;
        }
        if (stage3 != null) {
            stage3.dispose();
            stage3 = null;
        }
        if (debugRenderer != null) {
            debugRenderer.dispose();
            debugRenderer = null;
        }
    }

    void resetCamera() {
        // An arena 200 wide and 120 high gives centeredX 400 and cameraX 100, and centeredY 240
        // and cameraY 60 − 8 = 52; zoom is always 1.5.
        float centeredX = fight.getArenaWidth() * UNIT_SCALE / 2.0F;
        float centeredY = fight.getGroundHeight() * UNIT_SCALE / 2.0F;
        float viewWidth = camera.viewportWidth;
        float viewHeight = camera.viewportHeight;
        cameraX = centeredX * ZOOM_FACTOR;
        cameraY = centeredY * ZOOM_FACTOR - 8.0F;
        zoom = 1.5F;
        // Writes the target to standard output on every call.
        System.out.printf("full camera pos=(%f, %f), zoom=%f\n", cameraX,
                cameraY, zoom);
    }

    @Override
    public void render(float delta) {
        Stage hudStage = getStage2();
        // stage acts without a delta argument, while the HUD stage gets the frame delta.
        stage.act();
        hudStage.act(delta);

        GLCommon clearer = Gdx.gl;
        Color bg = clearColor;
        clearer.glClearColor(bg.r, bg.g, bg.b, bg.a);
        Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        stage3.draw();

        // Eases both cameras towards the target position and zoom
        float smooth = delta * 8.0F;
        OrthographicCamera viewport = getCamera();
        Vector3 viewPos = viewport.position;
        // With smooth = delta × 8, a 1/60 s frame gives about 0.13, closing roughly 13% of the gap
        // per frame; at 0.125 s or more, smooth reaches 1 or above and lands on or passes the
        // target.
        float blendedZoom = zoom * smooth
                + viewport.zoom * (1.0F - smooth);
        viewport.zoom = blendedZoom;
        // Position is blended from the world camera's current position, and the pixel camera then
        // receives the same value times 4.
        float blendedX = cameraX * smooth
                + camera.position.x * (1.0F - smooth);
        float blendedY = cameraY * smooth
                + camera.position.y * (1.0F - smooth);

        OrthographicCamera worldCam = camera;
        worldCam.zoom = blendedZoom;
        worldCam.position.x = blendedX;
        worldCam.position.y = blendedY;
        viewPos.x = blendedX * UNIT_SCALE;
        viewPos.y = blendedY * UNIT_SCALE;
        // The world camera's matrices are updated before the main stage draws.
        worldCam.update();
        stage.draw();

        hudStage.draw();

        // A recent tap reported by TapWindow triggers handleBack after the frame is drawn.
        if (TapWindow.consumeRecentTap()) {
            handleBack();
        }
    }

    // Clamps the camera target so the view stays within the arena plus a margin
    final void followTarget(float targetZoom, float targetX, float targetY) {
        // Zoom is clamped to 0.3–1.0 before any bounds are derived from it.
        float clampedZoom = MathUtils.clamp(targetZoom, 0.3F, 1.0F);
        zoom = clampedZoom;
        float viewWidth = camera.viewportWidth;
        float viewHeight = camera.viewportHeight;
        float zoomedWidth = viewWidth * clampedZoom;
        float zoomedHeight = viewHeight * clampedZoom;
        float groundWidth = fight.getArenaWidth();
        float groundHeight = fight.getGroundHeight();
        // The margin shrinks with zoom: at zoom 1 the view may go 15 units past the arena's edge.
        float margin = 15.0F * clampedZoom;
        float maxX = groundWidth + margin;
        float maxY = groundHeight + margin;
        // With a 200-wide viewport, zoom 1 and an arena 150 wide: maxX is 165 and 200 ≥ 180, so x
        // centres at 75. With an arena 300 wide, x is clamped to 85–215.
        if (zoomedWidth >= margin + maxX) {
            targetX = groundWidth / 2.0F;
        } else {
            float halfWidth = zoomedWidth / 2.0F;
            float minX = halfWidth - margin;
            float maxBoundX = maxX - halfWidth;
            targetX = MathUtils.clamp(targetX, minX, maxBoundX);
        }

        // Below the arena the allowance is 20 × zoom rather than the margin; at zoom 1 with ground
        // height 120, y is clamped to 40–75.
        float offsetY = clampedZoom * 20.0F;
        if (zoomedHeight >= offsetY + maxY) {
            targetY = groundHeight / 2.0F - margin;
        } else {
            float halfHeight = zoomedHeight / 2.0F;
            float minY = halfHeight - offsetY;
            float maxBoundY = maxY - halfHeight;
            targetY = MathUtils.clamp(targetY, minY, maxBoundY);
        }

        cameraX = targetX;
        cameraY = targetY;
    }
}
