/*
 * Draws a NinePatchRenderer stretched to the actor's size and tinted by the actor's color and the
 * parent alpha. The actor starts at the renderer's own size, and the batch tint is restored after
 * drawing.
 */
package com.app.scene.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.app.scene.action.RegionListener;
import com.alralor.scene.NinePatchRenderer;

public final class ViewActor extends Actor implements RegionListener {
	protected NinePatchRenderer renderer;

	public ViewActor(NinePatchRenderer renderer) {
		this.renderer = renderer;
		setSize(renderer.getWidth(), renderer.getHeight());
	}

	/**
	 * Frames passed as a RegionListener are ignored, so a FrameAnimationAction on this actor
	 * changes nothing.
	 */
	@Override
	public final void setRegion(TextureRegion region) {
		// nop
	}

	@Override
	public final void draw(SpriteBatch batch, float parentAlpha) {
		Color batchColor = batch.getColor();
		float r = batchColor.r;
		float g = batchColor.g;
		float b = batchColor.b;
		float a = batchColor.a;

		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        // Width and height are cut to whole numbers before drawing, so 10.7 becomes 10.
        this.renderer.draw(batch, getX(), getY(), (int)getWidth(), (int)getHeight());

		batch.setColor(r, g, b, a);

	}

}
