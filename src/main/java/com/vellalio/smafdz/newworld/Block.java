/*
 * Gives a pooled actor a scaled, offset hit box built from a SpriteDef, and carries score data
 * (points, combo, tag) with it. The box is the owner's position plus offsetX and offsetY times
 * scale, sized from the def times scale, and both overlap tests read it that way. fadeOut ends a
 * block: it removes the motion component, fades alpha to zero, then destroy returns the actor to
 * PoolCache. reset restores every field to its default so a pooled instance can be reused.
 */
package com.vellalio.smafdz.newworld;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.HitComponent;
import com.alralor.scene.components.MotionComponent;
import com.alralor.scene.components.SpineComponent;
import com.game.data.PoolCache;
import com.alralor.scene.platform.Platform;

public class Block extends HitComponent {
    int combo;
    SpriteDef def;
    float offsetX;
    float offsetY;
    int points;
    float scale = 1;
    String tag;

    @Override
    public final Actor hit(float x, float y, boolean flag) {
        // Always returns null, so this component reports no hit actor for any point.
        return null;
    }

    public final Block withDef(SpriteDef def) {
        // Centers the box on the owner's origin: a def 40 wide and 20 high gives offsets -20 and
        // -10. Integer division truncates, so a width of 41 also gives -20.
        return withDefAt(def, -def.getWidth() / 2, -def.getHeight() / 2);
    }

    /**
     * Offsets are stored unscaled and multiplied by scale on every read, so a later setScale still
     * moves the box.
     */
    public final Block withDefAt(SpriteDef def, int dx, int dy) {
        this.def = def;
        offsetX = dx;
        offsetY = dy;
        return this;
    }

    public final void setScale(float scale) {
        this.scale = scale;
    }

    public final void setPoints(int points) {
        this.points = points;
    }

    /**
     * Components are cleared and the actor taken off the stage before it goes back to PoolCache;
     * after this the actor must not be used.
     */
    static void destroy(ComponentActor actor) {
        actor.clearComponents();
        actor.remove();
        PoolCache.releaseComponent(actor);
    }

    public final boolean overlapsRect(Rectangle rect) {
        Actor actor = getOwner();
        if (actor == null) return false;
        // Rectangle.tmp is a shared libGDX scratch instance, so the rectangle must not be kept
        // past this call.
        Rectangle tmp = Rectangle.tmp;
        float f = actor.getX() + getOffsetX(), f2 = actor.getY() + getOffsetY();
        tmp.set(f, f2, getWidth(), getHeight());
        return tmp.overlaps(rect);
    }

    public final boolean overlaps2(Block other) {
        Actor actor = getOwner(), otherActor = other.getOwner();
        if (actor == null || otherActor == null) return false;
        float ax = actor.getX() + getOffsetX(), ay = actor.getY() + getOffsetY();
        float bx = otherActor.getX() + other.getOffsetX(), by = otherActor.getY() + other.getOffsetY();
        // Strict comparisons on both axes mean boxes that only touch along an edge do not overlap.
        return ax < bx + other.getWidth() && bx < ax + getWidth() && ay < by + other.getHeight() && by < ay + getHeight();
    }

    public final void setCombo(int combo) {
        this.combo = combo;
    }

    @Override
    public final void reset() {
        super.reset();
        offsetX = offsetY = 0;
        scale = 1;
        def = null;
        tag = null;
        points = combo = 0;
    }

    public final void fadeOut() {
        final ComponentActor owner = getOwner();
        if (owner == null) return;
        // Removing the MotionComponent first stops the block moving during the 0.05-second fade.
        ComponentActor current = getOwner();
        if (current != null) {
            MotionComponent m = current.getComponent(MotionComponent.class);
            if (m != null) {
                current.removeComponent(m);
            }
        }
        owner.addAction(Actions.sequence(Actions.alpha(0, 0.05f), new Action() {
            @Override
            public boolean act(float delta) {
                destroy(owner);
                return true;
            }
        }));
    }

    public final float getHeight() {
        // Height is the def's size column times scale; def must be set or this throws
        // NullPointerException.
        return def.getHeight() * scale;
    }

    public final float getOffsetX() {
        return offsetX * scale;
    }

    public final float getOffsetY() {
        return offsetY * scale;
    }

    public final int getPoints() {
        return points;
    }

    public final int getCombo() {
        return combo;
    }

    public final SpriteDef getDamageSource() {
        return def;
    }

    public final float getWidth() {
        return def.getWidth() * scale;
    }

    /**
     * Swaps the MotionComponent for a spine built from the def's resource, written as name:param.
     * The name selects the SpineInfo and the param is passed to the animation state, so a resource
     * without a colon fails at parts[1]. With no def or no resource the block fades out at once.
     */
    public final void setupSpine() {
        ComponentActor owner = getOwner();
        if (owner == null) return;
        MotionComponent m = owner.getComponent(MotionComponent.class);
        if (m != null) {
            owner.removeComponent(m);
        }
        SpriteDef def = this.def;
        String res = def != null ? def.getResource() : null;
        if (res != null) {
            SpineComponent c = SpriteDef.loadSpine(res);
            owner.addComponent(c);
            com.esotericsoftware.spine.p state = c.getAnimationState();
            String[] parts = res.split(":");
            SpineInfo data = Platform.getInstance().getGameData().getSpine(parts[0]);
            state.m(data.getParam(parts[1]), false);
            // fade out once the spine animation signals completion
            state.f(new com.esotericsoftware.spine.m() {
                                                                @Override
                public void a(int entry, int index) {
                fadeOut();
            }
        });
    } else{
        fadeOut();
    }
}

}
