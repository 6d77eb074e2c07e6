/*
 * A hidden-by-default actor that draws a dotted path. The getters hand its start and velocity
 * values to Airplane.spawnBullet, which uses them as a bullet's initial velocity and acceleration.
 * act makes velocityY decay over time until it snaps to zero. draw steps the same kind of path at
 * fixed 0.06 intervals from the actor's position. reset restores the constructor defaults and must
 * be called before each new preview.
 */
package com.game.newworld.airplane;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.alralor.scene.GeomUtil;

public final class ShadowSpot extends Actor {

    public final float getStartX() {
        return startX;
    }

    public final float getStartY() {
        return startY;
    }

    public final float getVelocityX() {
        return velocityX;
    }

    public final float getVelocityY() {
        return velocityY;
    }

    @Override
    public final void act(float delta) {
        super.act(delta);

        // Once velocityY is zero, act does nothing more until reset puts accelY back into it.
        if(!isVisible() || velocityY == 0) {
            return;
        }

        // the fall stops once the velocity rises above a small threshold
        float prevTime = time;
        time += delta * 1.5f;
        // The divisor is (t + 0.5) cubed while that base is at most 1, and to the fourth power
        // above 1. At t = 0 it is 0.125, so velocityY = -500 / 0.125 + 0.8 = -3999.2. At t = 1.5
        // it is 16, giving about -30.45.
        float exp = prevTime + 0.5f;
        float sq = exp * exp;
        exp = (exp > 1) ? sq * sq : sq * exp;
        // With accelY = -500 the value reaches -0.1 or above once the base reaches about 4.86,
        // that is when time is near 4.36, after roughly 2.9 seconds of visible acting.
        velocityY = accelY / exp + 0.8f;
        if(velocityY >= -0.1f) {
            velocityY = 0;
        }
    }

    public final void reset() {
        // The final offsets are the values reset returns to, so a reused spot always starts from
        // the same launch state.
        startX = startOffsetX;
        startY = offsetY;
        velocityX = offsetX;
        velocityY = accelY;
        time = 0;
        setColor(Color.WHITE);
    }

    public ShadowSpot() {
        // Defaults: start velocity (-300, 0), horizontal velocity 0, and accelY -500 as the
        // starting vertical value.
        startOffsetX = -300.0f;
        offsetY = 0.0f;
        offsetX = 0.0f;
        accelY = -500.0f;

        // init spot data
        region = GeomUtil.loadAtlas("ca.atlas").findRegion("spot3");
        drawX = -10.0f;
        drawY = 0.0f;
        reset();
        // reset runs inside the constructor, so a new spot already holds a full launch state while
        // it is still hidden.
        setVisible(false);
    }

    @Override
    public final void draw(SpriteBatch batch, float parentAlpha) {
        if(!isVisible()) {
            return;
        }
        // no rotation
        batch.setColor(getColor());
        final float w = region.getRegionWidth();
        final float h = region.getRegionHeight();
        final float wh = w * 0.5f;
        final float hh = h * 0.5f;
        // Drawing starts at the actor position shifted by (-10, 0).
        float x = getX() + this.drawX;
        float y = getY() + this.drawY;

        // based on an initial movement vector
        float vx0 = this.startX;
        float vy0 = this.startY;

        // now the actual velocity vector
        float vx = velocityX;
        float vy = velocityY;

        // Each dot advances position by the current vector times 0.06 and then advances the vector
        // by velocity times 0.06. From x = 100 with a start X of -300 and velocity X of 0, dots
        // land at x = 100, 82, 64, 46, 28 and 10.
        final float fr = 0.06f;
        while(x >= 0) {
            batch.draw(region, x, y, wh, hh, w, h, 1.0f, 1.0f, 0);
            // A dot whose Y has gone below zero is still drawn once, and then the loop stops. A
            // dot whose X goes negative ends the loop before it is drawn.
            if(y >= 0) {
                x += vx0 * fr;
                y += vy0 * fr;
                vx0 += vx * fr;
                vy0 += vy * fr;
            } else {
                break;
            }
        }
    }

    final float offsetX;
    final float startOffsetX, offsetY;
    float startX, startY, velocityX, velocityY;
    final float accelY;
    TextureRegion region;
    float drawX,drawY;
    float time;
}
