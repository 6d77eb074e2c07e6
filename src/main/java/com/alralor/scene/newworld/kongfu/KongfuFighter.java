/*
 * A Behavior attached to a ComponentActor obtained from PoolCache, which spins its owner on every
 * update and ticks an optional Task tree. setupBehavior and setupEntry each install such a tree,
 * replacing any earlier one. The first moves the owner at a set speed while easing y toward
 * bounceHeight, and the second launches it on an arc while fading it by height. setRegion gives
 * the owner a texture and a hit box capped at 65 by 65. activate flips the texture, and fadeOut
 * fades the owner and then removes it.
 */
package com.alralor.scene.newworld.kongfu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.alralor.scene.components.Behavior;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.RectHitComponent;
import com.alralor.scene.components.TextureComponent;
import com.game.data.PoolCache;
import com.vellalio.smafdz.newworld.ArcMotion;
import com.vellalio.smafdz.newworld.LinearMotion;
import com.alralor.scene.tree.core.Status;
import com.alralor.scene.tree.core.Task;
import com.alralor.scene.tree.core.composites.Sequence;

public class KongfuFighter extends Behavior {
    /**
     * Task tree ticked by update after the spin. It stays null until setupBehavior or setupEntry
     * assigns it.
     */
    Task behavior;
    /**
     * Target y that the easing task in setupBehavior pulls the owner toward.
     */
    float bounceHeight;
    float elapsed;
    String name;
    int phase;
    float spinSpeed;
    int variant;

    /**
     * Writes the owner's scaled size, centred on its position, into rect and returns that same
     * rect. For example, x 100, width 40 and scaleX 2 give rect.x 60 and width 80. Rotation is
     * ignored.
     */
    final Rectangle fillBounds(Rectangle rect) {
        Actor actor = this.getOwner();
        float width = actor.getWidth() * actor.getScaleX();
        float height = actor.getHeight() * actor.getScaleY();
        rect.x = actor.getX() + -0.5f * width;
        rect.y = actor.getY() + -0.5f * height;
        rect.width = width;
        rect.height = height;
        return rect;
    }

    /**
     * animDuration is stored in elapsed, which getElapsed reports, and is also used as
     * LinearMotion's x velocity.
     */
    final void setupBehavior(float animDuration) {
        this.elapsed = animDuration;
        final ComponentActor actor = this.getOwner();
        this.behavior = new Sequence(
                new Task[] { new LinearMotion(actor).setVelocity(animDuration, 0.0f), new Task() {
                    @Override
                    public final Status tick(float elapsed) {
                        // Each tick moves y 5% of the way toward bounceHeight, independent of
                        // deltaTime. For example, y 100 with bounceHeight 200 becomes 105. The
                        // task returns Running every time, so it never reports completion.
                        float fallFactor = 0.95f;
                        float riseFactor = 0.05f;

                        float y = actor.getY();
                        float newY = y * fallFactor + riseFactor * KongfuFighter.this.bounceHeight;
                        actor.setY(newY);
                        return Status.Running;
                    }
                } });
    }

    public final KongfuFighter setVariant(int variant) {
        this.variant = variant;
        return this;
    }

    public final void setPhase(int phase) {
        this.phase = phase;
    }

    /**
     * Existing TextureComponent and RectHitComponent instances on the owner are reused, and pooled
     * ones are obtained only when absent, so repeated calls do not stack components.
     */
    public final KongfuFighter setRegion(TextureRegion region) {
        ComponentActor entity = this.getOwner();

        com.alralor.scene.components.TextureComponent texture = entity
                .getComponent(TextureComponent.class);
        if (texture == null) {
            texture = PoolCache.obtain(TextureComponent.class);
            entity.addComponent(texture);
        }
        texture.setRegion(region);

        RectHitComponent comp = entity.getComponent(RectHitComponent.class);
        if (comp == null) {
            comp = PoolCache.obtain(RectHitComponent.class);
            entity.addComponent(comp);
        }

        Actor actor = texture.getOwner();
        TextureRegion tex = texture.getRegion();
        // The hit box is the region size times the actor's current scale, each side capped at 65,
        // truncated to int and centred on the origin. A 100 by 40 region at scale 0.5 gives bounds
        // (-25, -10, 50, 20). createActor calls this before setting the scale, so there the box
        // uses the scale the actor had beforehand.
        if (tex != null) {
            float width = actor.getScaleX() * tex.getRegionWidth();
            float height = actor.getScaleY() * tex.getRegionHeight();
            float maxW = 65f;
            float maxH = 65f;
            if (width > maxW) width = maxW;
            if (height > maxH) height = maxH;
            comp.setBounds(-(int) (width / 2f),
                    -(int) (height / 2f),
                    (int) width,
                    (int) height);
        }
        return this;
    }

    @Override
    public final void update(float deltaTime) {
        Actor actor = this.getOwner();
        // Nothing happens while the behavior has no owner.
        if (actor == null) {
            return;
        }

        // Rotation grows by spinSpeed per second of deltaTime. At the 200 set by createActor and a
        // delta of 0.016, that is 3.2 per update.
        float rotation = actor.getRotation();
        rotation += this.spinSpeed * deltaTime;
        actor.setRotation(rotation);

        Task behavior = this.behavior;
        if (behavior != null) {
            behavior.tick(deltaTime);
        }
    }

    /**
     * Adds itself to the ComponentActor returned by PoolCache.obtainComponent, and the other
     * methods reach that actor through getOwner.
     */
    public KongfuFighter(String name) {
        this.name = name;
        PoolCache.obtainComponent().addComponent(this);
    }

    public final KongfuFighter setSpinSpeed(float speed) {
        this.spinSpeed = speed;
        return this;
    }

    /**
     * The two actions run in sequence: alpha falls to 0 over 0.1 seconds, and only then is the
     * actor removed.
     */
    final void fadeOut() {
        ComponentActor actor = this.getOwner();
        Action fadeAction = Actions.alpha(0.0f, 0.1f);
        Action removeAction = Actions.removeActor();
        actor.addAction(Actions.sequence(fadeAction, removeAction));
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Reports 0 while phase is 3, and otherwise the value stored by setupBehavior, which is 0 if
     * that was never called.
     */
    public final float getElapsed() {
        float elapsed = 0.0f;
        if (this.phase != 3) {
            elapsed = this.elapsed;
        }
        return elapsed;
    }

    final void setupEntry() {
        ComponentActor actor = this.getOwner();
        ArcMotion arcMotion = new ArcMotion(actor);
        float centerX = 400f;
        float dx = actor.getX() - centerX;
        // pieces close to the centre fly outward, the others fly inward
        float horizontalSpeed;
        // With centre 400, x 350 (dx -50) gives 10, x 390 gives -10, x 410 gives 10 and x 450
        // gives -10.
        if (dx < -30f) {
            horizontalSpeed = 10f;
        } else if (dx < 0f) {
            horizontalSpeed = -10f;
        } else {
            horizontalSpeed = (dx < 30f) ? 10f : -10f;
        }
        arcMotion.setAcceleration(0f, -400f);
        // The random upward speed between 240 and 280 gives each piece a slightly different arc
        // under the -400 vertical acceleration.
        float verticalSpeed = MathUtils.random(240f, 280f);
        arcMotion.setVelocity(horizontalSpeed, verticalSpeed);

        Task fadeTask = new Task() {
            final float low = 120f;
            final float high = 240f;

            @Override
            public final Status tick(float deltaTime) {
                // Alpha follows height linearly: 1 at y 240 or above, 0 at 120 or below, and for
                // example 0.5 at y 180.
                float y = actor.getY();
                Color color = actor.getColor();
                float alpha;
                if (y >= high) {
                    alpha = 1f;
                } else if (y <= low) {
                    alpha = 0f;
                } else {
                    float range = high - low;
                    alpha = (y - low) / range;
                }
                color.a = alpha;
                actor.setColor(color);
                return Status.Running;
            }
        };
        this.behavior = new Sequence(new Task[] { arcMotion, fadeTask });
    }

    /**
     * Unlike setRegion, a missing TextureComponent here is created with new rather than taken from
     * PoolCache, and flipY is applied either way.
     */
    public final void activate() {
        ComponentActor actor = this.getOwner();
        com.alralor.scene.components.TextureComponent texture = actor
                .getComponent(TextureComponent.class);
        if (texture == null) {
            texture = new TextureComponent();
            actor.addComponent(texture);
        }
        texture.flipY();
    }
}
