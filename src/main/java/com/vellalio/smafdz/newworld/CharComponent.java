/*
 * Binds one CharData row to an actor and assembles its parts. The constructor looks up the
 * SpineInfo named by the row's description. setupEntity reuses the current owner, or takes a
 * pooled actor and adds this behavior to it. It then adds a ValueComponent named "char-data"
 * (which IceBlock reads back), the character spine from SpineFactory and a pooled
 * RectHitComponent; each call adds a fresh set of these three.
 */
package com.vellalio.smafdz.newworld;

import com.alralor.scene.components.Behavior;
import com.alralor.scene.components.Component;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.RectHitComponent;
import com.alralor.scene.components.SpineComponent;
import com.alralor.scene.components.Subsystem;
import com.game.data.PoolCache;
import com.alralor.scene.platform.Platform;

public class CharComponent extends Behavior {
    private CharData charData;
    private SpineInfo spineData;

    /**
     * Casts the render subsystem's component, so an actor rendering through anything else throws
     * ClassCastException.
     */
    public static SpineComponent getRenderComponent(ComponentActor e) {
        return (SpineComponent) e.getSystemComponent(Subsystem.RENDER);
    }

    public CharComponent(CharData data) {
        charData = data;
        spineData = Platform.getInstance().getGameData().getSpine(data.getDescription());
    }

    public final CharData getCharData() {
        return charData;
    }

    public final SpineInfo getSpineData() {
        return spineData;
    }

    protected final ComponentActor setupEntity() {
        ComponentActor e = getOwner();
        if (e == null) {
            e = PoolCache.obtainComponent();
            e.addComponent(this);
        }
        e.addComponent(new ValueComponent(charData, "char-data"));
        e.addComponent(SpineFactory.createCharacter(charData));
        e.addComponent((Component) PoolCache.obtain(RectHitComponent.class));
        return e;
    }

    @Override
    public void update(float delta) {
    }
}
