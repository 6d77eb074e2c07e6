/*
 * Runs screen switching for the game. setScreen and replaceScreen only record a pending screen,
 * and render applies it before and after drawing the current one, so a switch a screen requests
 * during its own render takes effect after that render returns. setScreen marks the outgoing
 * screen for disposal, while replaceScreen hands it back to the caller instead. Whichever of the
 * two is called last decides both the pending screen and the disposal flag. The shared
 * AssetManager and SpriteBatch are created in create and released in dispose.
 */
package com.alralor.scene;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.game.entry.AudioManager;
import com.alralor.scene.platform.Platform;

public class GameCore extends Game
{
    protected AssetManager assets;
    protected GameScreen currentScreen;
    protected SpriteBatch batch;

    /**
     * Pending screen; null means no switch. disposeOld says whether the screen being left is
     * disposed when the switch is applied.
     */
    protected GameScreen nextScreen = null;
    protected boolean disposeOld = true;

    public final AssetManager getAssets()
    {
        return assets;
    }

    public final GameScreen replaceScreen(GameScreen nextScreen)
    {
        this.nextScreen = nextScreen;
        disposeOld = false;
        // The returned screen stays current until the next render applies the switch, and it is
        // not disposed then because disposeOld is false.
        return this.currentScreen;
    }

    public final GameScreen getCurrentScreen()
    {
        return currentScreen;
    }

    public final SpriteBatch getBatch()
    {
        return batch;
    }

    @Override
    public void create()
    {
        assets = new AssetManager();
        batch = new SpriteBatch();
        currentScreen = null;
    }

    private static final boolean $assertionsOff = true;

    // Switches to the pending screen and disposes the old one unless it was handed over
    protected final void applyScreenChange()
    {
        GameScreen oldScreen = currentScreen;
        currentScreen = nextScreen;
        nextScreen = null;
        // Game.setScreen hides the old screen and shows and resizes the new one, and this happens
        // before the old screen is disposed.
        super.setScreen(currentScreen);
        if (oldScreen != null)
        {
            if ( disposeOld )
                oldScreen.dispose();
        }
    }

    @Override
    public void dispose()
    {
        batch.dispose();
        assets.dispose();
        super.dispose();
    }

    @Override
    public void pause()
    {
        AudioManager t = AudioManager.getInstance();
        if (t != null)
        {
            t.pauseAll();
        }
        super.pause();
    }

    @Override
    public void render()
    {
        if (nextScreen != null)
        {
            // Applied before drawing, so a screen requested between frames is the one rendered
            // this frame.
            applyScreenChange();
        }
        Screen screen = this.getScreen();
        if (screen != null)
        {
            screen.render(Gdx.graphics.getDeltaTime());
            if (nextScreen != null)
            {
                // A switch requested by the screen during its own render is applied at once, so
                // the next frame starts with the new screen.
                applyScreenChange();
            }
        }
    }

    @Override
    public void resume()
    {
        super.resume();
        Platform.getInstance().onResume();
    }

    @Override
    public void setScreen(Screen screen)
    {
        if (!$assertionsOff && !(screen instanceof GameScreen))
        {
            throw new AssertionError();
        }
        // Only recorded here; the change is applied at the next render.
        nextScreen = (GameScreen) screen;
        disposeOld = true;
    }
}
