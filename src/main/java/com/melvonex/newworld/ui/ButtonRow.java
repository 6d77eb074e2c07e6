/*
 * Holds a row of RowButton boosters and runs their cooldowns. act advances each button's progress
 * toward its threshold unless paused. draw renders the child buttons, then pauses the SpriteBatch
 * to paint a translucent black arc over each button for its remaining cooldown, and then resumes
 * the batch to draw each button's box and count label. The layout methods set only x positions,
 * because RowButton.place fixes y. The row's touchable flag is what RowButton.onClick checks
 * before a click can spend a booster.
 */
package com.melvonex.newworld.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.GlyphFont;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.platform.SaveData;

public final class ButtonRow extends Group
{
    GlyphFont bufLayer;
    SaveData info;
    boolean paused;

    Array<RowButton> buttons;
    TextureRegion boxRegion;

    public ButtonRow() {
        buttons = new Array<>(3);
        setTransform(false);

        // Save data is fetched once here and reused by refreshButtons.
        info = Platform.getInstance().getSaveData();

        TextureAtlas sceneui = GeomUtil.loadAtlas("sceneui.atlas");
        boxRegion = sceneui.findRegion("box1");

        bufLayer = new GlyphFont();
        bufLayer.loadGlyphs(sceneui, "b");
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!paused) {
            for (RowButton rowButton : buttons) {
                // A negative progress, set to -1 after a booster is used, is cleared to 0 so the
                // cooldown starts counting. After that it grows by delta until it reaches
                // threshold, and it can overshoot by one step: at threshold 5, progress 4.99 plus
                // delta 0.016 gives 5.006.
                if (rowButton.progress < 0) {
                    rowButton.progress =0;
                } else {
                    if (rowButton.progress < rowButton.threshold)
                        rowButton.progress += delta;
                }
            }
        }
    }

    public int getButtonCount() {
        return buttons.size;
    }

    /**
     * Spreads the buttons evenly over 300 px centred on x 400. With 3 buttons the step is 150, so
     * x is 250, 400 and 550. A single button sits at 400.
     */
    public void layoutButtons() {
        int count = buttons.size;
        if (count == 0)
            return;

        if (count == 1) {
            buttons.get(0).place(400);
            return;
        }

        float width = 300;
        float posX = 400 - width / 2.0f;
        float step = width / (count - 1);
        for (int i = 0; i < count; i++) {
            buttons.get(i).place(posX);
            posX += step;
        }
    }

    public ButtonRow addButton(int type, float maxProgress) {
        RowButton rowButton = new RowButton(type).setup(maxProgress, bufLayer);
        buttons.add(rowButton);
        addActor(rowButton.button);
        return this;
    }


    public void setPaused(boolean flag) {
        paused = flag;
    }

    /**
     * Places buttons 80 px apart starting at startX.
     */
    public void placeButtons(float startX) {
        float posX = startX;
        for (int i = 0; i < buttons.size; i++) {
            buttons.get(i).place(posX);
            posX += 80;
        }
    }

    @Override
    public void draw(SpriteBatch batch, float alpha) {
        super.draw(batch, alpha);
        // The batch is ended because the ShapeRenderer draws separately. It is given the batch's
        // matrices so the arcs use the same coordinates as the sprites.
        batch.end();
        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        shapeRenderer.setTransformMatrix(batch.getTransformMatrix());

        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0,0,0,0.6f);

        for (RowButton rowButton : buttons) {
            // ratio is the fraction of cooldown remaining. Progress 1 of threshold 4 gives 0.75,
            // so the arc sweeps 270° from 90° with 600 segments, and there are at least 10
            // segments. A ratio of about 0 means the button is ready, so no arc is drawn.
            float ratio = 1-MathUtils.clamp(rowButton.progress/rowButton.threshold, 0f, 1f);
            if (!(ratio <= 0.0001f)) {
                int segments = Math.max((int)(ratio * 800), 10);
                shapeRenderer.arc(rowButton.posX, rowButton.posY, 29, 90, ratio * 360f, segments);
            }
        }

        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);

        batch.begin();
        // Resets the batch tint to white before the boxes and labels are drawn.
        batch.setColor(Color.WHITE);
        for (RowButton rowButton : buttons) {
            rowButton.draw(batch, boxRegion);
        }
    }

    /**
     * A single ShapeRenderer shared by every ButtonRow.
     */
    private static final ShapeRenderer shapeRenderer = new ShapeRenderer();

    public void setBufEnabled(boolean enabled) {
        setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
        System.out.println("enable buf layer = " + enabled);
    }





    /**
     * Centres the row on x 400 at 80 px spacing. count/2 is integer division: 3 buttons give 1×80,
     * so starts at 320 (320, 400, 480). For an even count 0.5 is subtracted: 2 buttons give
     * 0.5×80=40, so they start at 360 (360, 440).
     */
    public void centerButtons() {
        int count = buttons.size;
        if (count==0) return ;

        float total = count/2;
        if ((count & 1) ==0) {
            total -= 0.5f;
        }
        total *= 80;
        placeButtons(400-total);
    }

    public void refreshButtons() {
        for (RowButton button : buttons) {
            button.updateLabel(info);
        }
    }


}
