/*
 * A Button whose constructor sets the region and the size.
 */
package com.game.ui.button;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SimpleButton extends Button
{
    public SimpleButton(TextureRegion r)
    {
        super();
        this.setRegion(r);
    }
}
