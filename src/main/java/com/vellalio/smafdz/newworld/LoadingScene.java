/*
 * Loading screen shown before a level starts. update unloads fixed menu atlases and the atlas
 * groups of other level types, then queues the group for the mode's level type plus shared UI
 * atlases. The constructor builds a background, a bar that fills over one second and a looping
 * frame animation. isReady turns true after the minimum delay, and onReady then loads spine
 * skeletons matching the chosen atlases and starts the level. levelIndex is set only in update, so
 * onReady uses index 0 if update has not run.
 */
package com.vellalio.smafdz.newworld;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.alralor.scene.GameCore;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.ThreePartSprite;
import com.app.scene.action.FrameAnimationAction;
import com.app.scene.actor.EffectActor;
import com.app.scene.actor.TextureRegionActor;
import com.game.entry.BaseLoadScreen;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.platform.PlatformNotifier;

import java.util.HashSet;
import java.util.Set;

/**
 * 加载游戏画面
 */
public final class LoadingScene extends BaseLoadScreen {
    private final String loadingAtlasName = "loadingGame.atlas";

    // 最小加载时间
    boolean enforceMinDelay = true;
    private final long minDelayMs = 1000;
    /**
     * Set when the object is created, so both the minimum delay and the fill of the bar count from
     * construction.
     */
    long startTime = System.currentTimeMillis();

    int mode;

    /**
     * 关卡类型对应的背景图。
     */
    final static String[][] atlasGroups = {
            new String[]{ "bgTower.atlas", "ca.atlas"},
            new String[]{ "bgAir.atlas", "ca.atlas" },
            new String[]{ "bgSubmarine.atlas", "submarine.atlas" },
            new String[]{ "bgRobot.atlas", "robot.atlas" },
            new String[]{ "bgKongfu.atlas", "kongfu.atlas" },
            new String[]{ "stick.atlas", "stick.atlas" }
    };

    /**
     * Union of every atlas name in atlasGroups; the Set keeps one copy of the names listed more
     * than once, such as ca.atlas and stick.atlas.
     */
    final static Set<String> knownAtlases = new HashSet<String>(8);
    static {
        for (String[] as : LoadingScene.atlasGroups) {
            for (String sz : as) {
                knownAtlases.add(sz);
            }
        }
    }

    // 关卡类型对应的背景图索引
    int levelIndex;

    final static String[] commonAtlases = {
            "ca.atlas",
            "bgTower.atlas",
            "submarine.atlas",
            "kongfu.atlas",
            "robot.atlas",
            "bomb.atlas",
    };

    final static String[] noAtlases = {
    };

    @Override
    public final void update() {
        super.update();

        PlatformNotifier.sendPhase2();

        // These five atlases are unloaded whatever the mode is.
        GeomUtil.unloadAsset("bgMain.atlas");
        GeomUtil.unloadAsset("mainScreen.atlas");
        GeomUtil.unloadAsset("lvBack.atlas");
        GeomUtil.unloadAsset("lvNormal.atlas");
        GeomUtil.unloadAsset("endless.atlas");

        // 其它类型保留原来的索引
        final int levelType = LevelRules.getLevelType(mode);
        // Level types outside 0 to 5 leave levelIndex unchanged. It is 0 unless an earlier update
        // set it. Example: type 3 picks index 2, the submarine group.
        switch (levelType) {
            case 1:
                levelIndex = 1;
                break;
            case 3:
                levelIndex = 2;
                break;
            case 4:
                levelIndex = 3;
                break;
            case 2:
                levelIndex = 4;
                break;
            case 5:
                levelIndex = 5;
                break;
            case 0:
                levelIndex = 0;
                break;
        }

        // level of mode's image mapper.
        String[] my = atlasGroups[levelIndex];

        // An atlas of another group is unloaded unless the chosen group lists it too. For example,
        // with index 1, ca.atlas from group 0 stays loaded because group 1 also uses it.
        for (int i =0;i<atlasGroups.length;i++){
            if (i == levelIndex) continue;

            // unload other levelType's atlases
            String[] group = atlasGroups[i];
            for (String asset:group) {
                boolean found = false;
                for (String m : my){
                    if (m.equals(asset)){
                        found = true;
                        break;
                    }
                }
                if (!found) GeomUtil.unloadAsset(asset);
            }
        }

        GeomUtil.finishLoading2();

        final String[] atlases = atlasGroups[levelIndex];

        // The chosen group is queued after the unloads, followed by sceneui.atlas, which ComboHud
        // reads, and warning.atlas.
        for (String g : atlases) {
            GeomUtil.loadAsset(g, TextureAtlas.class);
        }
        GeomUtil.loadAsset("sceneui.atlas", TextureAtlas.class);

        GeomUtil.loadAsset("warning.atlas", TextureAtlas.class);


        System.gc();
    }

    /**
     * 加载图片进度条
     */
    TextureRegionActor barActor;

    TextureAtlas.AtlasRegion fgRegion;



    public LoadingScene(GameCore game, int mode) {
        super(game);
        this.mode = mode;

        final TextureAtlas atlas = GeomUtil.loadAtlas(loadingAtlasName);

        TextureRegionActor bg = new TextureRegionActor(atlas.findRegion("loadingbeijing"));
        bg.setPivot(0, 0);
        stage.addActor(bg);

        TextureRegionActor bar = new TextureRegionActor(atlas.findRegion("bgBar"));
        bar.setPivotX(0);

        // Centres the bar horizontally on x = 400.
        final float x = 400 - bar.getWidth() / 2;
        bar.setPosition(x, 60);

        stage.addActor(bar);
        barActor = bar;

        // The fill is inset by one pixel on each side: it starts at x + 1 and its full width is
        // the bar width minus 2.
        final float totalLength = barActor.getWidth() - 2;

        fgRegion = atlas.findRegion("fgBar");

        EffectActor fgActor = new EffectActor(ThreePartSprite.create(fgRegion, 10, 10)) {
            @Override
            public final void act(float delta) {
                super.act(delta);
                final long now = System.currentTimeMillis();
                float t = now - startTime;
                // The width follows elapsed time, not load progress. With a 302-wide bar,
                // totalLength is 300, so after 500 ms the width is ceil(0.5 * 300) = 150, and from
                // 1000 ms on it stays at 300.
                int p = (int)Math.ceil(MathUtils.clamp(t / 1000, 0, 1) * totalLength);
                setWidth(p);
            }
        };

        fgActor.setProgress(0);
        fgActor.setPosition(x + 1, 60);
        stage.addActor(fgActor);

        TextureRegion region = atlas.findRegion("loading");
        final int h = region.getRegionHeight();

        Array<TextureRegion> regions = new Array<TextureRegion>(4);

        // Three crops of growing width taken from the left edge, then the full region, make the
        // animation reveal the image left to right before it loops.
        regions.add(new TextureRegion(region, 0,0, 178, h));
        regions.add(new TextureRegion(region, 0,0, 198, h));
        regions.add(new TextureRegion(region, 0,0, 218, h));
        regions.add(region);

        TextureRegionActor tower = new TextureRegionActor(regions.first());
        tower.addAction(Actions.repeat(-1, new FrameAnimationAction(regions)));
        tower.setPivotX(0);
        tower.setPosition(312, 100);

        stage.addActor(tower);
    }

    @Override
    public final void dispose() {
        super.dispose();

        // Only the loading atlas is released with the screen; the atlases queued in update stay
        // loaded.
        GeomUtil.unloadAsset(loadingAtlasName);
    }

    /**
     * 加载完成条件：启用了最小加载时间，且已超过最小加载时间
     */
    @Override
    public final boolean isReady() {
        final long now = System.currentTimeMillis();

        // 检查最小加载时间
        return enforceMinDelay && now - startTime >= minDelayMs;
    }

    @Override
    public final void onReady() {
        String[] instance = atlasGroups[levelIndex];

        Set<String> atsed = new HashSet<String>(4);
        for (String t: instance) {
            atsed.add(t);
        }
        // bomb.atlas joins the chosen group's names, so spines keyed to it are loaded for every
        // level type.
        atsed.add("bomb.atlas");

        for (final SpineInfo spine : Platform.getInstance().getGameData().getSpines()) {
            // Only spines whose getCodeC value equals one of these atlas names have their skeleton
            // data loaded.
            if (atsed.contains(spine.getCodeC())) {
                Platform.getInstance().loadSkeletonData(spine, true);
            }
        }

        // start game
        LevelRules.startLevel(mode);
    }
}
