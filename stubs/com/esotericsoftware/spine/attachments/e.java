// Stands in for the skeletal-animation runtime (written from the project's callers; no published source used).
package com.esotericsoftware.spine.attachments;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A region attachment: a textured rectangle of width x height centred at (x, y) in its bone's space, scaled and
 * then rotated by its own scale and rotation.
 */
public class e extends a {
    private final String path;
    private final float x, y, rotation, scaleX, scaleY, width, height;
    private TextureRegion region;

    /** path names the atlas region. */
    public e(String path, float x, float y, float rotation, float scaleX, float scaleY, float width, float height) {
        this.path = path;
        this.x = x;
        this.y = y;
        this.rotation = rotation;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.width = width;
        this.height = height;
    }

    /** The name of the atlas region this attachment shows. */
    public String getPath() {
        return path;
    }

    public void setRegion(TextureRegion region) {
        this.region = region;
    }

    public float t() {
        return x;
    }

    public float u() {
        return y;
    }

    /** Rotation in degrees. */
    public float l() {
        return rotation;
    }

    public float n() {
        return scaleX;
    }

    public float p() {
        return scaleY;
    }

    public float r() {
        return width;
    }

    public float f() {
        return height;
    }

    /** The region shown (a TextureAtlas.AtlasRegion once the data is bound to its atlas). */
    public TextureRegion j() {
        return region;
    }
}
