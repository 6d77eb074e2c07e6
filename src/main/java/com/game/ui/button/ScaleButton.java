/*
 * A region button that shrinks to pressScale while pressed. onTouchDown saves the current scale
 * before applying pressScale, and hitTest, run at touch-up, restores the saved scale before the
 * distance check.
 */
package com.game.ui.button;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

public class ScaleButton extends Button
{
    private float savedScaleX, savedScaleY;
    private float pressScale = 0.85f;
    public ScaleButton(TextureRegion r)
    {
        super();
        this.setRegion(r);
    }
    @Override
    protected final boolean onTouchDown(InputEvent event, float x, float y)
    {
        boolean result = super.onTouchDown(event, x, y);
        this.savedScaleX = getScaleX();
        this.savedScaleY = getScaleY();
        // The single value applies to both axes; the default 0.85 shrinks the button by 15%.
        this.setScale(pressScale);
        return result;
    }

    @Override
    protected final boolean hitTest(InputEvent event, float x, float y)
    {
        this.setScale(savedScaleX, savedScaleY);
        return super.hitTest(event, x, y);
    }

    public final ScaleButton setPressScale(float s)
    {
        this.pressScale = s;
        return this;
    }

    public final float getPressScale()
    {
        return this.pressScale;
    }
}
