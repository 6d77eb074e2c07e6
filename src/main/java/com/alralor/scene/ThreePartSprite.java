/*
 * Draws a bar of any width from one texture region cut into a fixed left cap, a stretched middle
 * and a fixed right cap. create checks the widths, and the private constructor cuts the three
 * regions. Each draw method places the bar by an origin given as fractions of the drawn width and
 * of the middle region's height; the default is the left edge and the vertical centre. When the
 * caps don't fit, drawHorizontal and drawRotated trim both caps evenly. drawClipped shows only the
 * first h pixels of a bar that is w wide.
 */
package com.alralor.scene;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public final class ThreePartSprite
{
	private TextureRegion scratchRegion;
	private TextureRegion leftRegion = null;
	private TextureRegion middleRegion = null;
	private TextureRegion rightRegion = null;
	private float originX = 0;
	private float originY = 0.5f;

	public final int getHeight()
	{
		// All three regions share the source height.
		return middleRegion != null ? middleRegion.getRegionHeight() : 0;
	}
	public static final ThreePartSprite create(TextureRegion textureRegion, int thirds, int biasRight)
	{
		if (textureRegion == null)
		{
			throw new NullPointerException("texture region is null");
		}
		else if (thirds <= 0 || biasRight <= 0 || textureRegion.getRegionWidth() <= thirds + biasRight)
		{
			throw new IllegalArgumentException("three part must have positive width");
		}

		return new ThreePartSprite(textureRegion, thirds, biasRight);
	}

	public final void setOriginX(float ox)
	{
		originX = ox;
	}

	public final void setOriginY(float oy)
	{
		originY = oy;
	}

	public final void setOrigin(float ox, float oy)
	{
		originX = ox;
		originY = oy;
	}

	public final void drawHorizontal(SpriteBatch batch, float x, float y, float width)
	{
		int leftw = leftRegion.getRegionWidth();
		int rightw = rightRegion.getRegionWidth();

		if (width <= 0)
			return;

		float fleftw = leftw;
		float frightw = rightw;
		float fmidw = width - fleftw - frightw;
		float height = middleRegion.getRegionHeight();
		// With originX 0.5 and width 100, the bar starts 50 to the left of x.
		float drawx = x - width * originX;
		float drawy = y - height * originY;

		if (fmidw > 0)
		{
			batch.draw(leftRegion, drawx, drawy, leftRegion.getRegionWidth(), height);
			batch.draw(middleRegion, drawx + leftw, drawy, fmidw, height);
			batch.draw(rightRegion, drawx + leftw + fmidw, drawy, rightRegion.getRegionWidth(), height);
		}
		else
		{
			// Here fmidw is zero or negative, and each cap loses half of it. Caps of 10 and 10 at
			// width 14 give fmidw -6, so each cap keeps 7 pixels.
			int leftclip = (int) (fleftw + fmidw / 2);
			int rightclip = (int) (frightw + fmidw / 2);

			if (leftclip > 0)
			{
				TextureRegion leftThirdSubRegion = new TextureRegion(leftRegion, 0, 0, leftclip, (int) height);
				batch.draw(leftThirdSubRegion, drawx, drawy, leftThirdSubRegion.getRegionWidth(), height);
			}
			// The right piece starts where the trimmed left piece ends.
			drawx += leftclip;

			if (rightclip > 0)
			{
				// Starting at -fmidw/2 (3 in the example) keeps the right cap's outer pixels and
				// drops its inner ones.
				TextureRegion rightThirdSubRegion = new TextureRegion(rightRegion, (int) (-fmidw / 2), 0, rightclip, (int) height);
				batch.draw(rightThirdSubRegion, drawx, drawy, rightThirdSubRegion.getRegionWidth(), height);
			}
		}
	}

	/**
	 * The result depends on where h falls. Within the left cap, only part of the left cap is
	 * drawn. Up to w - rightw, the full left cap and a middle of h - leftw are drawn. Beyond that,
	 * the bar is full except for a partial right cap. With caps of 10, w 100 and h 95, this draws
	 * left 10, middle 80 and right 5.
	 */
	public final void drawClipped(SpriteBatch batch, float x, float y, float w, float h)
	{
		float height = middleRegion.getRegionHeight();
		float drawx = x - w * originX;
		float drawy = y - height * originY;
		int leftw = leftRegion.getRegionWidth();
		int rightw = rightRegion.getRegionWidth();

		if (h <= 0.f) return;
		else if (h <= leftw)
		{
			int height2 = middleRegion.getRegionHeight();
			int regionx = leftRegion.getRegionX();
			int regiony = leftRegion.getRegionY();
			// scratchRegion is reused and shares the source texture. Its region is set to the
			// first h pixels of the cap, so that part is drawn without stretching.
			scratchRegion.setRegion(regionx, regiony, (int) h, height2);
			batch.draw(scratchRegion, drawx, drawy, x - drawx, y - drawy, h, height, 1, 1, 0);
		}
		else if (h <= w - rightw)
		{
			batch.draw(leftRegion, drawx, drawy, x - drawx, y - drawy, leftw, height, 1, 1, 0);
			batch.draw(middleRegion, drawx + leftw, drawy, x - (drawx + leftw), y - drawy, h - leftw, height, 1, 1, 0);
		}
		else
		{
			batch.draw(leftRegion, drawx, drawy, x - drawx, y - drawy, leftw, height, 1, 1, 0);
			batch.draw(middleRegion, drawx + leftw, drawy, x - (drawx + leftw), y - drawy, w - rightw - leftw, height, 1, 1, 0);
			float remainingw = h - (w - rightw);
			int height2 = middleRegion.getRegionHeight();
			int regionx = rightRegion.getRegionX();
			int regiony = rightRegion.getRegionY();
			scratchRegion.setRegion(regionx, regiony, (int) remainingw, height2);
			float rightx = (w - rightw - leftw) + (drawx + leftw);
			batch.draw(scratchRegion,
				rightx,
				drawy, x - rightx,
				y - drawy,
				remainingw,
				height, 1, 1, 0);
		}
	}

	public final void drawRotated(SpriteBatch batch, float x, float y, float w, float scaleX, float scaleY, float rotation)
	{
		float height = middleRegion.getRegionHeight();
		float drawx = x - w * originX;
		float drawy = y - height * originY;
		int leftw = leftRegion.getRegionWidth();
		int rightw = rightRegion.getRegionWidth();

		if (w <= 0)
			return;

		float fleftw = leftw;
		float frightw = rightw;
		float fmidw = w - fleftw - frightw;

		if (fmidw > 0)
		{
			// Each piece gets an origin offset back to (x, y). All pieces then rotate and scale
			// about one point and stay joined.
			batch.draw(leftRegion, drawx, drawy, x - drawx, y - drawy, leftw, height, scaleX, scaleY, rotation);
			batch.draw(middleRegion, drawx + leftw, drawy, x - (drawx + leftw), y - drawy, fmidw, height, scaleX, scaleY, rotation);
			batch.draw(rightRegion, drawx + leftw + fmidw, drawy, x - (drawx + leftw + fmidw), y - drawy, rightRegion.getRegionWidth(), height, scaleX, scaleY, rotation);
		}
		else
		{
			float leftclipw = fleftw + fmidw / 2;
			float rightclipw = frightw + fmidw / 2;
			int leftclip = (int) leftclipw;
			int rightclip = (int) rightclipw;

			if (leftclip > 0)
			{
				TextureRegion leftThirdSubRegion = new TextureRegion(leftRegion, 0, 0, leftclip, (int) height);
				batch.draw(leftThirdSubRegion, drawx, drawy, x - drawx, y - drawy, leftclipw, height, scaleX, scaleY, rotation);
				// The trimmed piece advances by its float width, so the two pieces meet exactly.
				drawx += leftclipw;
			}

			if (rightclip > 0)
			{
				TextureRegion rightThirdSubRegion = new TextureRegion(rightRegion, (int) (-fmidw / 2), 0, rightclip, (int) height);
				batch.draw(rightThirdSubRegion, drawx, drawy, x - drawx, y - drawy, rightclipw, height, scaleX, scaleY, rotation);
			}
		}
	}

	private ThreePartSprite(TextureRegion textureRegion, int thirds, int biasRight)
	{
		int height = textureRegion.getRegionHeight();
		int width = textureRegion.getRegionWidth();
		// Left takes the first thirds pixels and right the last biasRight; the middle gets the
		// rest.
		leftRegion = new TextureRegion(textureRegion, 0, 0, thirds, height);
		middleRegion = new TextureRegion(textureRegion, thirds, 0, width - thirds - biasRight, height);
		rightRegion = new TextureRegion(textureRegion, width - biasRight, 0, biasRight, height);
		// Copy of the source texture for drawClipped to re-region.
		scratchRegion = new TextureRegion(textureRegion);
	}
}
