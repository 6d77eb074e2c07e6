/*
 * One booster button with a cooldown. setup creates a SimpleButton using the "buf"+item-name icon
 * and a count label, and it has to run before place, draw or updateLabel. ButtonRow.act advances
 * progress toward threshold. A click goes from fire to onClick, which acts only when the button is
 * cooled down, the row is touchable and a current GameScene exists. It then tries to spend a
 * booster from the save data. On success it sends a platform code, refreshes the count, queues an
 * event and restarts the cooldown. If no booster can be spent, it sends code 3 and opens the shop
 * screen.
 */
package com.melvonex.newworld.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.app.scene.actor.TexStringActor;
import com.game.ui.button.Button;
import com.game.ui.button.SimpleButton;
import com.alralor.scene.DeferredScreen;
import com.alralor.scene.GeomUtil;
import com.alralor.scene.GlyphFont;
import com.vellalio.smafdz.newworld.GameScene;
import com.vellalio.smafdz.newworld.ItemConfig;
import com.vellalio.smafdz.newworld.PlatformCalls;
import com.vellalio.smafdz.newworld.Samples;
import com.alralor.scene.platform.Platform;
import com.alralor.scene.platform.SaveData;

public final class RowButton
{
    /**
     * index picks the icon, the saved booster count, the platform code and the event's minCount.
     */
    final int index;
    Button button;
    float threshold;
    float progress;
    private TexStringActor label;

    float posX, posY;

    final RowButton setup(float th, GlyphFont bufLayer) {
        threshold = th;
        // Starting with progress equal to threshold makes the button usable at once, with no
        // cooldown arc drawn.
        progress = th;

        TextureAtlas sceneui = GeomUtil.loadAtlas("sceneui.atlas");
        StringBuilder key = new StringBuilder();
        key.append("buf");
        key.append(ItemConfig.getItemName(index));
        TextureRegion region = sceneui.findRegion(key.toString());
        button = new SimpleButton(region) {
            @Override
            public void fire() {
                onClick();
            }

            @Override
            public Actor hit(float x, float y, boolean touchable) {
                return super.hit(x, y, touchable);
            }
        };
        button.setScale(0.8f);

        // With null, valueFor falls back to the platform's save data.
        label = new TexStringActor(bufLayer, valueFor(null) + "");
        label.setScale(0.8f);

        return this;
    }

    final void onClick() {
        if (progress >= threshold) {
            Group parent = button.getParent();
            // The parent ButtonRow's touchable flag, set by setBufEnabled, gates every use.
            if (parent.getTouchable() == Touchable.enabled) {
                GameScene scene = GameScene.current();
                if (scene!=null) {
                    SaveData sd = Platform.getInstance().getSaveData();
                    if (sd.useBooster(index)) {
                        int payCode;
                        // Indexes 0 to 5 each map to a fixed code. Any other index gets -1 and
                        // sends nothing.
                        switch (index) {
                            case 0:
                                payCode = 40;
                                break;
                            case 1:
                                payCode = 43;
                                break;
                            case 2:
                                payCode = 41;
                                break;
                            case 3:
                                payCode = 44;
                                break;
                            case 4:
                                payCode = 46;
                                break;
                            case 5:
                                payCode = 45;
                                break;
                            default:
                                payCode = -1;
                                break;
                        }
                        if (payCode!=-1) {
                            PlatformCalls.sendCode(payCode);
                        }

                        // The label is refreshed from the same save data that just spent the
                        // booster, so the new count shows at once.
                        label.setText(valueFor(sd)+"");

                        Samples.Sample sample = scene.obtainEvent();
                        sample.minCount = this.index;
                        scene.getEventQueue().dispatch(sample, 5);

                        // ButtonRow.act turns -1 into 0 on the next frame and then counts up to
                        // threshold again.
                        progress = -1; //启动冷却
                    } else {
                        //跳去商店
                        PlatformCalls.sendCode(3);
                        ShopScreen nextScreen = new ShopScreen(GeomUtil.getGame()).enter(false);
                        DeferredScreen.attachScreen(nextScreen);
                    }


                }
            }
        }


    }


    /**
     * The argument becomes the x position of the button and of the arc centre, and y is always 40.
     * The label sits 20 px right, at y 20.
     */
    final void place(float fixedY) {
        button.setPosition(fixedY, 40);
        label.setPosition(fixedY+20, 20);
        posX = fixedY;
        posY = 40;
    }

    final void draw(SpriteBatch batch, TextureRegion boxRegion) {
        float x = posX;
        float y = posY;
        // The box is centred at (posX+20, posY-20), which is the same point the label is placed
        // at. It uses the label's scale, so both are 0.8.
        float ox = x + 20 - 0;
        float oy = y + -20 - 0;
        float xOffset = boxRegion.getRegionWidth()/2.f;
        float yOffset = boxRegion.getRegionHeight()/2.f;

        batch.draw(boxRegion, ox-xOffset, oy-yOffset, xOffset, yOffset, boxRegion.getRegionWidth(), boxRegion.getRegionHeight(), label.getScaleX(), label.getScaleY(), 0);
        label.drawContent(batch, 1);

    }

    public RowButton(int index) {
        this.index = index;
    }

    private int valueFor(SaveData sd) {
        if (sd == null) sd = Platform.getInstance().getSaveData();
        return sd.getBoosterCount(index);
    }

    public void updateLabel(SaveData sd) {
        int value = valueFor(sd);
        label.setText(value+"");
    }
}
