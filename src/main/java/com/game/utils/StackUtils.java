/*
 * Keeps a per-screen overlay stack in GameScreen.overlays. A StackedActor pushes itself onto the
 * current screen's stack through a run action, so the push happens when the actor first acts, not
 * at construction. onPop removes an entry only when it is on top.
 */
package com.game.utils;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.alralor.scene.GameScreen;
import com.alralor.scene.GeomUtil;
import com.app.scene.actor.LayerGroup;

public final class StackUtils
{
    public interface Stackable
    {
        void onPop(GameScreen screen);
    }

    public static class StackedActor extends LayerGroup implements Stackable
    {
        public StackedActor()
        {
            this.addAction(Actions.run(new Runnable()
            {
                @Override
                public final void run()
                {
                    pushToStack();
                }
            }));
        }

        @Override
        public void onPop(GameScreen screen)
        {
            removeIfTop(screen, this);
        }

        public final void pushToStack()
        {
            push(GeomUtil.getGame().getCurrentScreen(), this);
        }
    }

    public static void removeIfTop(GameScreen gs, Stackable a)
    {
        Array<Stackable> stack = gs.overlays;
        if (stack.size > 0)
        {
            Stackable s = stack.peek();
            // Identity comparison; if another overlay is above, the stack is left unchanged.
            if (s == a)
                stack.pop();
        }
    }

    public static void push(GameScreen screen, Stackable s)
    {
        // No duplicate check: pushing the same overlay twice adds two entries.
        screen.overlays.add(s);
    }
}
