/*
 * Lets a scene2d actor drive a Spine runtime object. act passes the frame delta to it. draw and
 * render pass it the actor's position, scale and rotation and tint the batch with the actor's
 * colour before a renderer draws it. draw uses the renderer built in the constructor with a
 * SpriteBatch, while render uses the caller's renderer with a PolygonSpriteBatch.
 */
package com.alralor.scene;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.f0;
import com.esotericsoftware.spine.i0;
import com.esotericsoftware.spine.l0;
import com.esotericsoftware.spine.p;
import com.esotericsoftware.spine.r;
import com.esotericsoftware.spine.s;
import com.vellalio.smafdz.newworld.ActorLayer;

public class SkeletonActor extends Actor implements ActorLayer.SpineRenderable
{
    f0 state;
    p skeleton;
    l0 renderer;

    @Override
    public final void render(PolygonSpriteBatch batch, l0 renderer)
    {
        state.d(getX(), getY());
        batch.setColor(getColor());

        s skeleton = state.o();
        // The pair read from k() and l() is passed back to c() after drawing, so the actor's scale
        // given to c() applies only for this call.
        float oldScaleX = skeleton.k();
        float oldScaleY = skeleton.l();
        skeleton.c(getScaleX(), getScaleY());
        skeleton.b(this.getRotation());

        state.u();
        // Uses the renderer argument, not the field built in the constructor.
        renderer.a(batch, state);
        skeleton.c(oldScaleX, oldScaleY);
    }

    public final p getSkeleton()
    {
        return skeleton;
    }

    public SkeletonActor(i0 data)
    {
        this.renderer = new l0();
        this.state = new f0(data);
        // All three objects are built from the same data.
        this.skeleton = new p(new r(data));
    }

    @Override
    public void act(float delta)
    {
        // Called before super.act, so the actor's own actions run after this frame's delta has
        // been passed on.
        skeleton.k(delta);
        skeleton.g(state);
        super.act(delta);
    }

    public final f0 getState()
    {
        return state;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha)
    {
        state.d(getX() , getY());

        batch.setColor(getColor());
        s skeleton = state.o();
        float oldScaleX = skeleton.k();
        float oldScaleY = skeleton.l();
        skeleton.c(getScaleX(), getScaleY());
        skeleton.b(this.getRotation());

        state.u();
        renderer.b(batch, state);
        skeleton.c(oldScaleX, oldScaleY);
    }
}
