/*
 * Creates its own pooled actor and attaches itself and a custom texture component to it. Each
 * update turns that actor by rotationSpeed degrees per second and keeps the angle in the range 0
 * to 360. The draw override rotates the sprite around the fixed pivot height originY and mirrors
 * the region while flipped is set.
 */
package com.alralor.scene.newworld.kongfu;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.game.data.PoolCache;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.components.Behavior;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.TextureComponent;

/**
 * Behavior that rotates its actor at a constant speed. When removeWhenBehind
 * is set, the actor is removed once its rotation lies between 100 and 260 degrees.
 */
public final class SpinningDog extends Behavior {
    float originY;
    boolean flipped;
    float rotationSpeed;
    boolean removeWhenBehind;

    SpinningDog(float rotationSpeed) {
        // This pivot height is read on every draw, so changing it moves the centre of rotation.
        originY = 620f;
        this.rotationSpeed = rotationSpeed;
        removeWhenBehind = false;

        ComponentActor owner = PoolCache.obtainComponent();
        owner.addComponent(this);

        TextureComponent render = new TextureComponent() {
            @Override
            public void drawRegion(SpriteBatch batch) {
                TextureRegion region = getRegion();
                Actor actor = getOwner();
                float width = actor.getWidth(), height = actor.getHeight();
                // The pivot height comes from the field, while the draw offset uses the
                // component's own origin. This lets the pivot lie outside the sprite.
                float originX = width * getOriginX(), originY_ = SpinningDog.this.originY;
                float x = actor.getX() - originX, y = actor.getY() - height * getOriginY();
                // The flip is undone right after drawing so the region is left as it was. Without
                // that, the region would toggle on every frame.
                if (SpinningDog.this.flipped) region.flip(true, false);
                batch.draw(region, x, y, originX, originY_, width, height,
                        actor.getScaleX(), actor.getScaleY(), actor.getRotation());
                if (SpinningDog.this.flipped) region.flip(true, false);
            }
        };
        render.setRegion(GeomUtil.loadAtlas("kongfu.atlas").findRegion("gouzi2"));
        render.setOriginBottom();
        owner.addComponent(render);
        owner.setPosition(400f, 14f);
        owner.setScale(0.7f);
    }

    @Override
    public void update(float dt) {
        Actor board = getOwner();
        float rot = board.getRotation() + dt * rotationSpeed;
        // A single correction is enough only while one step is under 360 degrees. For example, 350
        // + 20 = 370 wraps to 10, and with a negative speed 5 − 20 = −15 becomes 345.
        if (rot >= 360f) rot -= 360f;
        else if (rot < 0) rot += 360f;
        board.setRotation(rot);

        // With a positive speed starting at 0, removal triggers once the angle passes 100.
        if (removeWhenBehind && rot > 100 && rot < 260) {
            board.addAction(Actions.removeActor());
        }

        Thread.currentThread().getContextClassLoader();
    }
}
