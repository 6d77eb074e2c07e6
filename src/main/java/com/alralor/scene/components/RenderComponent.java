/*
 * Base for the RENDER slot that ComponentActor.draw calls; this draw does nothing, so subclasses
 * supply the drawing.
 */
package com.alralor.scene.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Defines renderer facet(aspect) of actor
 */
public class RenderComponent extends SystemComponent {
    short[] indices = {0, 1, 2, 2, 3, 0};
    float[] vertices = {1, 1, 0, 1, 0, 0, 1, 0};
    static final Color debugColor = new Color(1, 0, 0, 0.6f);

    @Override
    public final Subsystem getSubsystem() {
        return Subsystem.RENDER;
    }

    public void draw(SpriteBatch batch) {

    }
}
