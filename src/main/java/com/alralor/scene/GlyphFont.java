/*
 * Holds one texture region per character and measures text by adding up region widths. Spaces get
 * a single width, averaged from the widths of the glyphs added. loadGlyphs fills the map with
 * digit glyphs from an atlas. lineHeight tracks the tallest region added and stays -1 until the
 * first one.
 */
package com.alralor.scene;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.HashMap;
import java.util.Map;

public class GlyphFont
{
    public float spaceWidth = 0.0f;
    private Map<Character, TextureRegion> glyphs;
    private int lineHeight = -1;

    public GlyphFont()
    {
        this.glyphs = new HashMap<Character, TextureRegion>();
    }

    public final int getLineHeight()
    {
        return this.lineHeight;
    }

    public final int measureWidth(CharSequence text)
    {
        int ret = 0;
        // Characters with no glyph add nothing. Each addition truncates to int, so with spaceWidth
        // 7.5 two spaces give 7 and then 14, not 15.
        for (int index = 0; index < text.length(); ++index)
        {
            char key = text.charAt(index);
            if (key == 32)
            {
                ret += spaceWidth;
            }
            else if (this.glyphs.containsKey(key))
            {
                ret += this.glyphs.get(key).getRegionWidth();
            }
        }
        return ret;
    }

    public final TextureRegion getGlyph(char key)
    {
        if (this.glyphs.containsKey(key))
        {
            return this.glyphs.get(key);
        }
        return null;
    }

    public final GlyphFont loadGlyphs(TextureAtlas atlas, String stub)
    {
        for (int index = 0; index <= 9; ++index)
        {
            // 48 to 57 are the ASCII digits '0' to '9', so a stub "num" looks up regions num0
            // through num9; any region that is missing is skipped.
            char key = (char) (48 + index);
            String name = stub + key;
            TextureAtlas.AtlasRegion region = atlas.findRegion(name);

            if (region == null) continue;
            this.addGlyph(key, region);
        }
        return this;
    }

    private static final boolean $assertionsOff = true;

    // Space width is kept as the running average of all glyph widths
    public final boolean addGlyph(char key, TextureRegion image)
    {
        if (!$assertionsOff)
        {
            if (this.lineHeight != -1 && this.lineHeight != image.getRegionHeight())
            {
                throw new AssertionError();
            }
        }

        // A null image changes nothing and returns false.
        if (image == null) return false;

        this.lineHeight = Math.max(this.lineHeight, image.getRegionHeight());
        // The size is read before put, so it counts glyphs already stored. Example: a first glyph
        // 10 wide gives (0*0+10)/1 = 10, and a second glyph 20 wide gives (10*1+20)/2 = 15.
        this.spaceWidth = (this.spaceWidth * this.glyphs.size() + image.getRegionWidth()) / (this.glyphs.size() + 1);

        this.glyphs.put(key, image);
        return true;
    }

    public final float getSpaceWidth()
    {
        return this.spaceWidth;
    }
}
