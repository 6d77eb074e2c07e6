/*
 * Shows a timed loading screen with a background, a progress bar whose fill widens with wall-clock
 * time over a fixed duration, and an animated label built from growing crops of one region.
 * isReady turns true once that duration has passed while ready is still set. onReady then clears
 * ready, preloads audio and spine data, starts music and builds the main menu screen. The screen
 * registers itself with AdManager, and doShow later switches the game to that menu once, guarded
 * by the static typeDialog flag.
 */
package com.game.entry;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.ralvora.pipi.AdManager;
import com.ralvora.pipi.GameEventListener;
import com.alralor.scene.GameCore;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.ThreePartSprite;
import com.app.scene.action.FrameAnimationAction;
import com.app.scene.actor.EffectActor;
import com.app.scene.actor.PivotActor;
import com.app.scene.actor.TextureRegionActor;
import com.vellalio.smafdz.newworld.SpineInfo;
import com.alralor.scene.platform.Platform;

public final class LoadingScreen2 extends BaseLoadScreen implements GameEventListener  {
    private final String atlasName = "loadingGame.atlas";
    TextureRegionActor bar;
    TextureAtlas.AtlasRegion fillRegion;
    MainMenuScreen mainScreen;
    /**
     * The constructor resets this to 1 and the first doShow sets it to 2, so only the first doShow
     * after construction switches screens.
     */
    public static int typeDialog;

    boolean ready = true;
    private final long duration = 4000;
    /**
     * Taken when the screen is constructed, so both the bar fill and the wait in isReady count
     * from creation, not from init.
     */
    long startTime = System.currentTimeMillis();
    public LoadingScreen2(GameCore game) {
        super(game);
        // Registers this screen as an event listener with AdManager.
        AdManager.postListener(this);
        typeDialog = 1;
    }

    @Override
    public final void update() {
        super.update();
    }

    @Override
    public final void dispose() {
        super.dispose();
        // Releases the atlas that init reads its regions from.
        GeomUtil.unloadAsset(atlasName);
    }


    @Override
    public void doGameOverNext() {

    }

    @Override
    public void doGameOverRetry() {

    }

    @Override
    public void doMainLess() {

    }

    @Override
    public void doMainFirst() {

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
    public void doPauseUI() {

    }

    @Override
    public void doShow() {
        if(typeDialog == 1){
            typeDialog = 2;
            // Needs onReady to have run first, because mainScreen is only assigned there.
            game.setScreen(mainScreen);
            mainScreen.playIntro(true);
        }
    }

    @Override
    public final void init() {
        super.init();
        TextureAtlas atlas = assets.get(atlasName, TextureAtlas.class);
        PivotActor background = new TextureRegionActor(atlas.findRegion("loadingbeijing"));
        background.setPivot(0, 0);
        stage.addActor(background);
        TextureRegionActor back = new TextureRegionActor(atlas.findRegion("bgBar"));
        back.setPivotX(0);
        float x = 400 - back.getWidth() / 2;
        float y = 60;
        back.setPosition(x, y);
        stage.addActor(back);
        this.bar = back;
        // Leaves one pixel on each side of the back bar; together with x += 1 below, the fill sits
        // inset inside it.
        final float maxWidth = back.getWidth() - 2;

        fillRegion = atlas.findRegion("fgBar");
        // fill grows with elapsed time until the loading duration is reached
        EffectActor rect = new EffectActor(ThreePartSprite.create(fillRegion, 10, 10)) {
            @Override
            public final void act(float delta) {
                super.act(delta);
                // Example: with 1000 ms elapsed of 4000 and a back width of 302, maxWidth is 300
                // and the width becomes ceil(0.25 * 300) = 75; after 4000 ms the clamp holds it at
                // 300.
                setWidth((int) Math.ceil(MathUtils.clamp((System.currentTimeMillis() - startTime) / (float) duration, 0, 1) * maxWidth));
            }
        };
        rect.setProgress(0);
        x += 1;
        rect.setPosition(x, y);
        stage.addActor(rect);

        TextureRegion loadingTextRegion = atlas.findRegion("loading");
        int h = loadingTextRegion.getRegionHeight();
        final Array<TextureRegion> anim = new Array<TextureRegion>(4);
        // The first three frames crop the label from its left edge at widths 178, 198 and 218, and
        // the last frame is the full region, so the label widens step by step.
        anim.add(new TextureRegion(loadingTextRegion, 0, 0, 178, h));
        anim.add(new TextureRegion(loadingTextRegion, 0, 0, 178 +20, h));
        anim.add(new TextureRegion(loadingTextRegion, 0, 0, 178 +40, h));
        anim.add(loadingTextRegion);
        TextureRegionActor animatedText = new TextureRegionActor(anim.first());
        // A count of -1 makes the frame animation loop forever.
        animatedText.addAction(Actions.repeat(-1, new FrameAnimationAction(anim)));
        animatedText.setPivotX(0);
        animatedText.setPosition(312, 100 );
        stage.addActor(animatedText);
    }


    @Override
    public final boolean isReady() {
        // Once onReady clears ready, this stays false, so it is true only between the end of the
        // duration and the onReady call.
        return ready && System.currentTimeMillis() - startTime >= duration;
    }

    @Override
    public final void onReady() {
        ready = false;
        LoadingScreen.preloadAudio();
        mainScreen = new MainMenuScreen(game);
        AdManager.postPendingAd();
        Platform.getInstance().getSoundManager().playMusic(2);
        String[] initMainMusic = {"EEMain","Ejinbi"};
        // Looks up each named spine in the game data and loads its skeleton data.
        for (String s : initMainMusic) {
            SpineInfo info = Platform.getInstance().getGameData().getSpine(s);
            Platform.getInstance().loadSkeletonData(info, true);
        }
    }

}
