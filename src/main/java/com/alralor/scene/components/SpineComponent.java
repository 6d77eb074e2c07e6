package com.alralor.scene.components;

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

/**
 * Draws a Spine skeleton at the owner's position and scale. It draws either into a caller's
 * PolygonSpriteBatch through render, or through draw by pausing the scene batch and using its own
 * batch. updateHandler, a Behavior added to the owner in onAdded, advances the animation with the
 * actor's time-scaled delta. setSkeletonData must run before the component is added, reset or
 * given an animation, since those paths use skeleton and animationState.
 */
public class SpineComponent extends RenderComponent implements ActorLayer.SpineRenderable{
    private static final l0 DEFAULT_STATE = new l0();
    /**
     * Starts as the shared DEFAULT_STATE and returns to it on reset; only draw uses it, while
     * render uses the caller's state.
     */
    l0 state = DEFAULT_STATE;
    SkeletonListener listener;
    f0 skeleton;
    p animationState;
    private boolean premultiplied = false;
    /**
     * Until setBatch supplies this batch, draw does nothing.
     */
    PolygonSpriteBatch batch;

    public final void setBatch(PolygonSpriteBatch batch) {
        this.batch = batch;
    }

    @Override
    public final void render(PolygonSpriteBatch layerBatch, l0 defaultState) {
        if(skeleton == null) {
            return;
        }

        final Actor actor = owner;
        skeleton.d(actor.getX(), actor.getY());
        s ss = skeleton.o();
        // The values from ss.k and ss.l are saved and handed back to ss.c after drawing, so the
        // actor's scale applies only to this frame.
        final float savedScaleX = ss.k();
        final float savedScaleY = ss.l();
        ss.c(actor.getScaleX(), actor.getScaleY());

        // The listener sees the skeleton after position and scale are applied and before
        // skeleton.u runs.
        if(listener != null) {
            listener.onSkeletonUpdate(skeleton);
        }
        skeleton.u();

        layerBatch.setColor(actor.getColor());
        defaultState.c(premultiplied);
        defaultState.a(layerBatch, skeleton);
        ss.c(savedScaleX, savedScaleY);

    }

    @Override
    public final void draw(SpriteBatch layerBatch) {
        if (skeleton == null || batch == null) {
            return;
        }

        // flush the layer batch
        layerBatch.end();

        final Actor actor = owner;
        skeleton.d(actor.getX(), actor.getY());
        s ss = skeleton.o();

        final float savedScaleX = ss.k();
        final float savedScaleY = ss.l();
        ss.c(actor.getScaleX(), actor.getScaleY());

        if(listener != null) {
            listener.onSkeletonUpdate(skeleton);
        }
        skeleton.u();
        // now render animation by internal batch
        batch.setProjectionMatrix(layerBatch.getProjectionMatrix());
        batch.setTransformMatrix(layerBatch.getTransformMatrix());
        batch.begin();
        batch.setColor(actor.getColor());
        state.c(premultiplied);
        state.a(batch, skeleton);
        batch.end();
        // restore
        ss.c(savedScaleX, savedScaleY);
        layerBatch.begin();
    }

    public final void setSkeletonData(i0 skeletonData) {
        skeleton = new f0(skeletonData);
        animationState = new p(new r(skeletonData));
        skeleton.t();
    }

    public final void setListener(SkeletonListener listener) {
        this.listener = listener;
    }

    public final void setAnimation(String anim) {
        animationState.m(anim, true);
    }

    @Override
    public final void onAdded() {
        super.onAdded();
        // Because this runs as the component is added, the animation starts advancing in the
        // owner's act.
        owner.addComponent(updateHandler);
    }

    @Override
    public final void onRemoved() {
        owner.removeComponent(updateHandler);
        super.onRemoved();
    }

    final Behavior updateHandler = new Behavior(){
        @Override
        public final void update(float deltaTime) {
            // Requires skeleton data to be set, since both calls use fields that start out null.
            animationState.k(deltaTime);
            animationState.g(skeleton);
        }
    };

    @Override
    public final void reset() {
        super.reset();
        premultiplied = false;
        batch = null;
        state = DEFAULT_STATE;
        // Keeps the skeleton and animationState objects for reuse instead of dropping them.
        animationState.j();
        animationState.b();
        skeleton.e(skeleton.l().b());
        skeleton.f(false);
        skeleton.j(false);
        animationState.p().b();
        listener = null;
        skeleton.t();
    }

    public final p getAnimationState() {
        return animationState;
    }

    public final SkeletonListener getListener() {
        return listener;
    }

    public final f0 getSkeleton() {
        return skeleton;
    }

    public interface SkeletonListener {
        void onSkeletonUpdate(f0 skeleton);
    }
}
