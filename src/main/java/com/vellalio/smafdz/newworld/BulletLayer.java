/*
 * Scene2D group that owns a layer's bullets, its items and one target actor. Bullets are sorted by
 * the combo value of their Block component into a type 1 list and a type 2 list. Any
 * MotionComponent a bullet carries is registered with a MotionSystem that the layer exposes for
 * stepping elsewhere. Items go to their own list, and every added actor also becomes a child of
 * the group, so it is drawn with the layer.
 */
package com.vellalio.smafdz.newworld;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.MotionComponent;
import com.alralor.scene.components.MotionSystem;

public class BulletLayer extends Group {
    final MotionSystem bulletEffects = new MotionSystem();
    final Array<ComponentActor> type2Bullets = new Array<>();
    final Array<ComponentActor> type1Bullets = new Array<>();
    final Array<ComponentActor> items = new Array<>();
    ComponentActor target;
    protected final Rectangle bounds = new Rectangle();
    protected final Rectangle area = new Rectangle();
    final OrthographicCamera camera;

    protected Array<ComponentActor> getItems() {
        return items;
    }
    /**
     * Block must be present and its combo must be 1 or 2; any other value throws before the bullet
     * is added anywhere. A bullet without a MotionComponent is still kept, but it is not
     * registered for motion.
     */
    public void addBullet(ComponentActor bullet) {
        int type = bullet.getComponent(Block.class).getCombo();
        Array<ComponentActor> bullets;
        switch (type) {
            case 1 -> bullets = type1Bullets;
            case 2 -> bullets = type2Bullets;
            default -> throw new RuntimeException("bullet type not set");
        }
        bullets.add(bullet);
        var motion = bullet.getComponent(MotionComponent.class);
        if(motion!=null) bulletEffects.add(motion);
        addActor(bullet);
    }

    public BulletLayer(OrthographicCamera camera) {
        this.camera = camera;
    }

    public void addItem(ComponentActor item) {
        items.add(item);
        addActor(item);
    }

    /**
     * Picks the list the same way as addBullet and removes the first entry with the same
     * reference; only that list changes here.
     */
    public final void removeBullet(ComponentActor bullet) {
        var bulletInfo = bullet.getComponent(Block.class);
        int combo = bulletInfo.getCombo();
        Array<ComponentActor> bullets;
        switch (combo) {
            case 1:
                bullets = type1Bullets;
                break;
            case 2:
                bullets = type2Bullets;
                break;
            default:
                throw new RuntimeException("unknown bullet type =" + bulletInfo.getCombo());
        }
        bullets.removeValue(bullet, true);
    }

    /**
     * Keeps a single target reference and adds the actor as a child of the layer.
     */
    public final void setTarget(ComponentActor target) {
        this.target = target;
        this.addActor(target);
    }

    public final MotionSystem getBulletEffects() {
        return bulletEffects;
    }

    protected final Array<ComponentActor> getType2Bullets() {
        return type2Bullets;
    }

    public final ComponentActor getTarget() {
        return target;
    }

    protected final Array<ComponentActor> getType1Bullets() {
        return type1Bullets;
    }
}
