/*
 * Draws a string glyph by glyph from a GlyphFont, placed around the actor's pivot. Width and
 * height are not stored but measured from the font and text on each call. So changing the text or
 * the font resizes the actor and moves its pivot offset and hit area at the same time.
 */
package com.app.scene.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.alralor.scene.GlyphFont;

public class TexStringActor extends PivotActor {
	protected GlyphFont font;
	protected CharSequence text;

	@Override
	public final void drawContent(SpriteBatch batch, float parentAlpha) {
		if (text == null || text.length() == 0) {
			return;
		}

		float width = getWidth();
		float height = getHeight();

		float scaleX = getScaleX();
		float scaleY = getScaleY();

		float offsetX = getPivotX() * width;
		float offsetY = getPivotY() * height;
		// px and py are the lower-left corner of the whole string, and vx is the pen that advances
		// across it.
		float px = getX() - getPivotX() * width;
		float py = getY() - getPivotY() * height;

		float vx = px;
		float vy = py;
		int len = text.length();
		for (int i = 0; i < len; ++i) {
			final char c = text.charAt(i);
			if (c == ' ') {
				vx += font.getSpaceWidth();
			} else {
				TextureRegion region = font.getGlyph(c);
				if (region == null) {
					// A char without a glyph is logged and skipped without advancing the pen.
					Gdx.app.log("BUG", "invalid char in TexStringActor::draw = " + c);
				} else {
					// Each glyph's origin is given relative to its own corner, so all glyphs
					// rotate and scale about the string's pivot: with width 60 and pivotX 0.5,
					// offsetX is 30, and a glyph at vx = px + 20 gets origin x 10.
					batch.draw(region, vx, vy,
							px - vx + offsetX, offsetY,
							region.getRegionWidth(), region.getRegionHeight(),
							scaleX, scaleY,
							getRotation()
							);
					vx += region.getRegionWidth();
				}
			}
		}
	}

	public final void setText(CharSequence chars) {
		this.text = chars;
	}

	/**
	 * Returns the previous font so the caller can restore it later.
	 */
	public final GlyphFont swapFont(GlyphFont font) {
		GlyphFont old = this.font;
		this.font = font;
		return old;
	}

	public TexStringActor(GlyphFont font) {
		this(font, null);
	}
	
	public TexStringActor(GlyphFont font, CharSequence text) {
		super();
		this.font = font;
		this.text = text;
	}

	@Override
	public float getHeight() {
		if (text == null || text.length() == 0 || font == null) {
			return 0;
		} else {
			return font.getLineHeight();
		}
	}

	@Override
	public float getWidth() {
		if (text == null || text.length() == 0 || font == null) {
			return 0;
		} else {
			return font.measureWidth(text);
		}
	}

	public final GlyphFont getFont() {
		return font;
	}

	public final String getText() {
		return text == null ? null : text.toString();
	}

}
