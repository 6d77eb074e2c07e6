/*
 * Reacts to owner events for an Airplane. Only event 1 while the parent level is Running plays the
 * die animation, hides the shadow, tells the level to lose after 1.2 and sends platform codes 1
 * and 15. Every other case does nothing.
 */
package com.game.newworld.airplane;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.p;
import com.alralor.scene.components.EventHandler;
import com.alralor.scene.components.SpineComponent;
import com.vellalio.smafdz.newworld.CharComponent;
import com.vellalio.smafdz.newworld.PlatformCalls;
import com.vellalio.smafdz.newworld.SpineInfo;

final class DieStateListener implements EventHandler {
    @Override
    public final int getPriority() {
        return 1;
    }

    @Override
    public final boolean handle(int event) {
        // The render component is looked up before the event is checked, so the airplane must have
        // an owner with a SpineComponent for every event delivered here.
        Airplane air0 = airplane;
        final p tk = CharComponent.getRenderComponent(air0.getOwner()).getAnimationState();
        final SpineInfo air = airplane.getSpineData();
        if(event == 1) {
            AirplaneLevel level = airplane.getParentLevel();

            if(level != null) {
                // Deaths are ignored once the level has left Running, so a second hit after losing
                // does not call lose again.
                if(level.getState() == AirplaneLevel.GameState.Running) {
                    // start death animation!
                    SpineComponent renderer = CharComponent.getRenderComponent(airplane.getOwner());
                    SpineInfo r = airplane.getSpineData();
                    p t = renderer.getAnimationState();
                    // play death anim and hide shadow
                    t.m(r.getParam("die"), false);
                    t.m(r.getParam("die"), false);
                    // hide the shadow also
                    Actor shadow = airplane.shadow;
                    if(shadow != null) {
                        shadow.setVisible(false);
                    }
                    // The parent level is fetched again here; it is the same level checked above.
                    airplane.getParentLevel().lose(1.2f);

                    PlatformCalls.sendCode(1);
                    PlatformCalls.sendCommandE(15);
                }
            }
        }
        // Returns true for every event, whether or not anything happened.
        return true;
    }

    DieStateListener(Airplane airplane) {
        this.airplane = airplane;
    }

    /**
     * The plane this listener belongs to; it is fixed at construction.
     */
    final Airplane airplane;
}
