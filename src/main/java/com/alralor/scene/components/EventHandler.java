/*
 * A priority-ordered receiver for ComponentActor.fireEvent; returning true consumes the event.
 */
package com.alralor.scene.components;

public interface EventHandler{
    boolean handle(int event);
    int getPriority();
}
