/*
 * Adapts a libGDX TextureAtlas to RegionLookup: each findRegion call goes straight to the atlas,
 * which returns null when no region has the given name.
 */
package com.alralor.scene;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * 基于 TextureAtlas 的 region 查找实现。
 */
public final class AtlasSources {

    public static final class AtlasRegionProvider implements RegionLookup {

        TextureAtlas atlas;

        public AtlasRegionProvider(TextureAtlas at) {
            atlas = at;
        }

        @Override
        public final TextureRegion findRegion(String name) {
            return this.atlas.findRegion(name);
        }
    }
}
