/*
 * Starts a physics body moving at a constant velocity and records movement bounds, all inside the
 * constructor. Speeds come from the scene object's custom properties and default to 0. The bounds
 * come from the owning level's timeline and default to 0–200 horizontally and 0–140 vertically.
 * The velocity is set once, at the end.
 */
package com.game.newworld.boxing;

import com.badlogic.gdx.physics.box2d.Body;
import com.alralor.scene.CustomProperties;
import com.alralor.scene.LevelData;
import com.alralor.scene.SceneObject;

public final class BoxingMover {
    LevelData owner;
    SceneObject config;
    Body body;
    float speedX;
    float speedY;
    float minX;
    float maxX;
    float minY;
    float maxY;

    BoxingMover(LevelData owner, SceneObject config, Body body) {
        this.owner = owner;
        this.config = config;
        this.body = body;

        CustomProperties objectProps = config.getCustomProperties();
        // One boxed zero serves as the default for both speed lookups, so an object without speed
        // properties stays still.
        Float zero = Float.valueOf(0.0F);
        speedX = CustomProperties.getFloat(objectProps, "speedX", zero);
        speedY = CustomProperties.getFloat(objectProps, "speedY", zero);

        CustomProperties levelProps = owner.getTimeline();
        // Integer properties are widened to float fields, so bounds are whole numbers even though
        // they are stored as floats.
        minX = CustomProperties.getInteger(levelProps, "minX",
                Integer.valueOf(0)).intValue();
        maxX = CustomProperties.getInteger(levelProps, "maxX",
                Integer.valueOf(200)).intValue();
        minY = CustomProperties.getInteger(levelProps, "minY",
                Integer.valueOf(0)).intValue();
        maxY = CustomProperties.getInteger(levelProps, "maxY",
                Integer.valueOf(140)).intValue();
        // Velocity is set only here; later changes to speedX or speedY do not reach the body by
        // themselves.
        body.setLinearVelocity(speedX, speedY);
    }
}
