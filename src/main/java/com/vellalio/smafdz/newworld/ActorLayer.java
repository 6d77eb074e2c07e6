package com.vellalio.smafdz.newworld;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.SnapshotArray;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.Subsystem;
import com.esotericsoftware.spine.l0;

/**
 * A layer of spine-drawn actors: its children are drawn with one polygon batch and one shared
 * renderer. A child is drawn when it is a SpineRenderable itself or a ComponentActor whose RENDER
 * component is one; other children are not drawn here (callers put them on the layer's parent).
 */
public class ActorLayer extends Group {
    private static final l0 RENDERER = new l0();
    PolygonSpriteBatch batch;

    public final void setBatch(PolygonSpriteBatch batch) {
        this.batch = batch;
    }

    @Override
    protected void drawChildren(SpriteBatch spriteBatch, float parentAlpha) {
        // The sprite batch is ended so that the polygon batch draws with its matrices (the
        // layer's transform is already applied), and it is begun again afterwards.
        spriteBatch.end();
        batch.setProjectionMatrix(spriteBatch.getProjectionMatrix());
        batch.setTransformMatrix(spriteBatch.getTransformMatrix());
        batch.begin();
        SnapshotArray<Actor> children = getChildren();
        Actor[] actors = children.begin();
        for (int i = 0, n = children.size; i < n; i++) {
            Actor child = actors[i];
            if (!child.isVisible()) {
                continue;
            }
            Object render = child;
            if (child instanceof ComponentActor) {
                render = ((ComponentActor) child).getSystemComponent(Subsystem.RENDER);
            }
            if (render instanceof SpineRenderable) {
                ((SpineRenderable) render).render(batch, RENDERER);
            }
        }
        children.end();
        batch.end();
        spriteBatch.begin();
    }

    public interface SpineRenderable {
        void render(PolygonSpriteBatch batch, l0 renderer);
    }
}
