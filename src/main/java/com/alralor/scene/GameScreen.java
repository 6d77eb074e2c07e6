/*
 * Base screen that owns a Stage with a virtual 800x480 area, drawn with the game's shared batch.
 * show sends input to the stage and catches the back key, so Back and Escape reach the stage's
 * keyUp override. That override calls TapWindow.markTap before normal handling. render acts the
 * stage, clears the screen to clearColor and then draws. dispose frees everything in disposables,
 * the stage included.
 */
package com.alralor.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.game.utils.StackUtils.Stackable;

public class GameScreen implements Screen
{
	protected GameCore game;
	protected Stage stage;
	protected Array<Disposable> disposables;
	protected Color clearColor;

	public Array<Stackable> overlays = new Array<Stackable>();

	public GameScreen(GameCore newgame)
	{
		// Transparent black by default; render clears to whatever this holds.
		clearColor = new Color(0, 0, 0, 0);
		game = newgame;
		// The false argument lets the 800x480 area stretch instead of keeping its aspect ratio.
		stage = new Stage(800.0f, 480.0f, false, game.batch)
		{
			// Back and escape keys notify TapWindow before the stage handles them
			@Override
			public final boolean keyUp (int keyCode)
			{
				if (keyCode == Keys.BACK || keyCode == Keys.ESCAPE)
				{
					TapWindow.markTap();
				}

				return super.keyUp(keyCode);
			}
		};
		disposables = new Array<Disposable>();
		// The stage is registered so dispose frees it; other resources added here are freed with
		// it.
		disposables.add(stage);
		stage.addAction(new Action()
		{
			@Override
			public final boolean act(float delta)
			{
				update();
				return true;
			}
		});
	}

	public final GameCore getGame()
	{
		return game;
	}

	public final OrthographicCamera getCamera()
	{
		Camera cam = stage.getCamera();
		// Gives null when the stage's camera is not orthographic, so callers must check.
		return !(cam instanceof OrthographicCamera) ? null : (OrthographicCamera) cam;
	}

	public final Stage getStage()
	{
		return stage;
	}

	public void update()
	{

	}

	@Override
	public void dispose()
	{
		for (Disposable disposable : disposables)
		{
			disposable.dispose();
		}
	}

	@Override
	public void hide()
	{

	}

	@Override
	public void pause()
	{

	}

	@Override
	public void render(float delta)
	{
		// The no-argument act takes its delta from Gdx.graphics, not from the delta parameter.
		stage.act();
		Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		stage.draw();
	}

	@Override
	public void resize(int width, int height)
	{

	}

	@Override
	public void resume()
	{

	}

	@Override
	public void show()
	{
		Gdx.input.setInputProcessor(stage);
		// Needed so Android Back arrives as a key event for keyUp instead of leaving the app.
		Gdx.input.setCatchBackKey(true);
	}
}
