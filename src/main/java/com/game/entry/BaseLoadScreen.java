/*
 * Each frame clears to black, draws the stage, steps the AssetManager until update reports done,
 * then calls onReady on every frame in which loading is done and isReady is true.
 */
package com.game.entry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.alralor.scene.GameCore;
import com.alralor.scene.GameScreen;

public abstract class BaseLoadScreen extends GameScreen {
    AssetManager assets;
    boolean loaded = false;

    public void init() {
    }

    public BaseLoadScreen(GameCore game) {
        super(game);
        assets = game.getAssets();
        // init runs inside the constructor, before any subclass field initializers have run.
        init();
    }

    public abstract boolean isReady();

    public abstract void onReady();

    @Override
    public void render(float fps) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.draw();

        if (!loaded) {
            loaded = assets.update();
        }

        stage.act();

        if (loaded && isReady()) {
            onReady();
        }
    }
}
