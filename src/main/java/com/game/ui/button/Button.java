/*
 * A scene2d actor that turns a tap into a click. Touch-down records the stage position. Touch-up
 * checks that the pointer stayed within hitRadius of that position and still hits the actor, then
 * adds an action that calls fire() one frame later. fire() sends value through
 * PlatformCalls.sendCode, then calls the listener with slot. Subclasses override onTouchDown and
 * hitTest as hooks, and setRegion sizes the actor to the region that drawContent draws.
 */
package com.game.ui.button;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.app.scene.action.RegionListener;
import com.app.scene.actor.PivotActor;
import com.vellalio.smafdz.newworld.PlatformCalls;

public class Button extends PivotActor implements RegionListener
{
    private OnClickListener listener;
    private int slot;
    /**
     * Stage coordinates of the last accepted touch-down; hitTest measures the release distance
     * from them.
     */
    private float downX, downY;
    /** 点击是否向上传递 */
    private boolean bubbles = false;
    /**
     * Sent by fire() on every click, including the default -1.
     */
    private int value = -1;
    protected TextureRegion region = null;
    /**
     * Maximum stage-space distance between press and release that still counts as a click.
     */
    private float hitRadius = 16f;
    private boolean enabled = true;
    public interface OnClickListener
    {
        void onClick(Button b, int slot);
    }

    public final Button setListener(OnClickListener l, int slot)
    {
        this.listener = l;
        this.slot = slot;
        return this;
    }

    public final Button setValue(int v)
    {
        this.value = v;
        return this;
    }

    protected boolean hitTest(InputEvent event, float x, float y)
    {
        float dx = event.getStageX() - this.downX, dy = event.getStageY() - this.downY;
        // Squared distances avoid a square root: with radius 16, a move of 10,10 gives 200 ≤ 256
        // and clicks, while 12,12 gives 288 and does not.
        return dx * dx + dy * dy <= hitRadius * hitRadius;
    }

    public Button()
    {
        this.setTouchable(Touchable.enabled);
        // 监听器
        this.addListener(new InputListener()
        {

            @Override
            public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                // Set before the enabled check, so a disabled button still controls bubbling.
                event.setBubbles(bubbles);
                // Returning false means scene2d delivers no touchUp for this touch, so no click
                // happens.
                if (!enabled) return false;
                return Button.this.onTouchDown(event, x, y);
            }

            @Override
            public final void touchDragged(InputEvent event, float x, float y, int pointer)
            {
                onDragged();
            }

            @Override
            public final void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                // Here x and y are actor-local, so hit() rejects a release outside the actor's
                // bounds even within hitRadius.
                if (hitTest(event, x, y) && hit(x, y, getTouchable() == Touchable.enabled) != null)
                {
                    // 延迟一帧后触发点击
                    addAction(new Action()
                    {
                        int i = 0;
                        @Override
                        public final boolean act(float delta)
                        {
                            // The first act call only counts; the second fires and returns true,
                            // which removes the action.
                            if (i > 0)
                            {
                                fire();
                                return true;
                            }
                            i++;
                            return false;
                        }
                    });
                }
            }
        });
    }

    @Override
    public void drawContent(SpriteBatch batch, float parentAlpha)
    {
        if (region == null) return;
        float w = getWidth(), h = getHeight();
        float rotation = getRotation();
        // Offsets the draw position by the pivot: with pivot 0.5, width 100 and x 200, drawing
        // starts at 150.
        float x = this.getX() - this.getPivotX() * w, y = this.getY() - this.getPivotY() * h;
        batch.draw(region, x, y, getOriginX(), getOriginY(), w, h, this.getScaleX(), this.getScaleY(), rotation);
    }

    @Override
    public final void setRegion(TextureRegion r)
    {
        region = r;
        // A null region stops drawing but keeps the last size and origin.
        if (r != null)
        {
            float w = r.getRegionWidth(), h = region.getRegionHeight();
            this.setSize(w, h);
            // Putting the origin at the pivot makes scale and rotation in drawContent turn around
            // that point.
            this.setOrigin(this.getPivotX() * w, this.getPivotY() * h);
        }
    }

    protected boolean onTouchDown(InputEvent event, float x, float y)
    {
        downX = event.getStageX();
        downY = event.getStageY();
        return true;
    }

    protected static void onDragged()
    {
    }

    public void fire()
    {
        // The platform code is sent before the listener runs.
        PlatformCalls.sendCode(value);
        if (Button.this.listener != null) Button.this.listener.onClick(Button.this, slot);
    }

    public final int getValue()
    {
        return value;
    }

    public final TextureRegion getRegion()
    {
        return region;
    }

    public final void enable()
    {
        this.enabled = true;
    }
}
