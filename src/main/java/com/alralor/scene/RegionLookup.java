/*
 * Single-method lookup of a texture region by name.
 */
package com.alralor.scene;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public interface RegionLookup
{
    TextureRegion findRegion(String name);
}
