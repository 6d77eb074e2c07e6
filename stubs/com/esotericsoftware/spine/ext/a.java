// Stands in for the skeletal-animation runtime (written from the project's callers; no published source used).
package com.esotericsoftware.spine.ext;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Region source for reading skeleton files off the GL thread (LoadingScreen's worker): the atlases are not
 * loaded there, so every region attachment read with it holds this one already-loaded region until the skeleton
 * data is bound to its own atlas on the GL thread (SkeletonLoader.bind).
 */
public class a {
    private final TextureAtlas.AtlasRegion region;

    public a(TextureAtlas.AtlasRegion region) {
        this.region = region;
    }

    public TextureAtlas.AtlasRegion getRegion() {
        return region;
    }
}
