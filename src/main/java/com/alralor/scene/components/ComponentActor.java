/*
 * Gives a scene2d actor pluggable components in three stores: at most one SystemComponent per
 * Subsystem value, TaggedParts keyed by tag, and a list of Behaviors. Adding sets owner and then
 * calls onAdded. Removal calls onRemoved, clears owner and passes the component to
 * PoolCache.release. act scales delta by timeScale and updates behaviors, draw delegates to the
 * RENDER component and hit to the HIT component. Integer events go to EventHandlers in priority
 * order until one consumes them.
 */
package com.alralor.scene.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.SnapshotArray;
import com.game.data.PoolCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComponentActor extends Actor implements Pool.Poolable {
    /**
     * Keyed by subsystem, so adding a second component for a subsystem replaces the first.
     */
    Map<Subsystem, SystemComponent> systemComponents = new HashMap<>();
    Map<String, TaggedPart> parts = new HashMap<>();
    /**
     * A SnapshotArray so act can iterate while updates add or remove behaviors; one class may
     * appear more than once.
     */
    SnapshotArray<Component> behaviors = new SnapshotArray<>();
    /**
     * Null until the first addEventHandler, then kept sorted by ascending priority.
     */
    List<EventHandler> eventHandlers;
    /**
     * Multiplies act's delta for both actions and behaviors: 0 freezes them, 2 doubles their
     * speed.
     */
    float timeScale = 1f;

    /**
     * Exact class match only, first in list order, else null.
     */
    @SuppressWarnings("unchecked")
    public final <T extends Behavior> T getBehavior(Class<T> behaviorType) {
        for (Component e : behaviors) {
            if (e.getClass() == behaviorType) {
                return (T) e;
            }
        }
        return null;
    }

    public final float getTimeScale() {
        return timeScale;
    }

    public final Component getSystemComponent(Subsystem  subsys) {
        return systemComponents.get(subsys);
    }

    /**
     * Exact class match only: asking for a parent class does not find a subclass instance.
     */
    @SuppressWarnings("unchecked")
    public final <T extends Component> T getComponent(Class<T> componentType) {
        // check first system-components
        for (Component e : systemComponents.values()) {
            if (e.getClass() == componentType) {
                return (T) e;
            }
        }
        // With several parts of one class, HashMap order decides which is returned; getPart with a
        // tag is precise.
        for (Component e : parts.values()) {
            if (e.getClass() == componentType) {
                return (T) e;
            }
        }
        for (Component e : behaviors) {
            if (e.getClass() == componentType) {
                return (T) e;
            }
        }
        return null;
    }

    public final TaggedPart getPart(String tag) {
        return parts.get(tag);
    }

    /**
     * onRemoved runs while owner is still set, so the component can still reach this actor;
     * SpineComponent removes its own handler there.
     */
    public final void removeComponent(Component component) {
        if (component == null) {
            return;
        }
        // Is component added to this actor ?
        if (component.owner != this) {
            return;
        }
        Subsystem subsys = component.getSubsystem();
        // Check behaviors subsystem
        if (subsys == Subsystem.BEHAVIOR) {
            for (int i = behaviors.size; --i >= 0; ) {
                final Component c = behaviors.get(i);
                if (c == component) {
                    component.onRemoved();
                    component.owner = null;
                    behaviors.removeIndex(i);
                    PoolCache.release(component);
                    return;
                }
            }
        }
        // Check part subsystem
        else if (subsys == Subsystem.PART) {
            // The removal is followed at once by return, so the keySet iterator never advances
            // after the map changes.
            for (String key : parts.keySet()) {
                final Component c = parts.get(key);
                if (c == component) {
                    component.onRemoved();
                    component.owner = null;
                    parts.remove(key);
                    PoolCache.release(component);
                    return;
                }
            }
        }
        // find among system components
        else if(systemComponents.remove(component.getSubsystem()) != null){
            component.onRemoved();
            component.owner = null;
            PoolCache.release(component);
        }
    }

    /**
     * Unlike reset, this notifies and releases every component. Behaviors go first, so a
     * SpineComponent's handler is already unowned when its onRemoved tries to remove it, and that
     * call returns early.
     */
    public final void clearComponents() {
        for (Component e : behaviors) {
            e.onRemoved();
            e.owner = null;
            PoolCache.release(e);
        }
        behaviors.clear();

        for (Component e : parts.values()) {
            e.onRemoved();
            e.owner = null;
            PoolCache.release(e);
        }
        parts.clear();

        for (Component e : systemComponents.values()) {
            e.onRemoved();
            e.owner = null;
            PoolCache.release(e);
        }
        systemComponents.clear();

        if(eventHandlers != null) {
            eventHandlers.clear();
        }
    }

    public final void removeEventHandler(EventHandler listener) {
        if(eventHandlers != null) {
            eventHandlers.remove(listener);
        }
    }

    public final void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    /**
     * Tears down one store; for a system subsystem only that single slot is emptied.
     */
    public final void clearSubsystem(Subsystem subsys) {
        switch (subsys) {
            case BEHAVIOR:
                for (Component e : behaviors) {
                    e.onRemoved();
                    e.owner = null;
                    PoolCache.release(e);
                }
                behaviors.clear();
                break;

            case PART:
                for (String key : parts.keySet()) {
                    final Component e = parts.get(key);
                    e.onRemoved();
                    e.owner = null;
                    PoolCache.release(e);
                }
                parts.clear();
                break;

            default:
                final Component comp = systemComponents.remove(subsys);
                if(comp != null) {
                    comp.onRemoved();
                    comp.owner = null;
                    PoolCache.release(comp);
                }
        }
    }

    /**
     * The first handler returning true consumes the event and later handlers are skipped.
     */
    public final void fireEvent(int event) {
        if (eventHandlers != null) {
            for (int i = 0, j = eventHandlers.size(); i < j; i++) {
                if (eventHandlers.get(i).handle(event)) {
                    break;
                }
            }
        }
    }

    public final void addEventHandler(EventHandler listener) {
        if(eventHandlers == null) {
            eventHandlers = new ArrayList<>();
            eventHandlers.add(listener);
        }
        else {
            // Duplicates are found by equals and rejected with RuntimeException.
            if(eventHandlers.contains(listener)) {
                throw new RuntimeException("dup event handler is registered");
            }
            else {
                // Walks back past strictly higher priorities, so equal priorities keep
                // registration order. Example: [1, 3, 5] plus a new 3 gives idx 3, then 2 (5 > 3),
                // then stops (3 is not > 3), giving [1, 3, new 3, 5].
                int idx = eventHandlers.size();
                while(idx > 0) {
                    if(eventHandlers.get(idx - 1).getPriority() > listener.getPriority()) {
                        --idx;
                    }
                    else break;
                }
                eventHandlers.add(idx, listener);
            }
        }
    }

    public final void addPart(TaggedPart part) {
        if (part.owner != null) {
            throw new IllegalArgumentException("actor not null");
        }
        Subsystem subsystem = Subsystem.PART;
        if (subsystem == null) {
            throw new IllegalArgumentException("component subsystem is null");
        }
        String tag = part.tag;
        if (tag == null) {
            throw new IllegalArgumentException("tag is null");
        }
        // A part already under this tag is removed first, with onRemoved, owner reset and
        // release.
        if (parts.get(tag) != null) {
            removeComponent(parts.get(tag));
        }
        // The tag is read only here, so a later setTag does not move the part to a new key.
        parts.put(part.tag, part);
        part.owner = this;
        part.onAdded();
    }

    public final void addComponent(Component component) {
        Subsystem subsystem = component.getSubsystem();
        if (component.owner != null) {
            throw new IllegalArgumentException("actor not null");
        }
        if (subsystem == null) {
            throw new IllegalArgumentException("component subsystem is null");
        }

        switch (subsystem) {
            case BEHAVIOR: {
                // A component reporting BEHAVIOR must be a Behavior or this cast throws
                // ClassCastException.
                final Behavior behavior = (Behavior) component;
                if (behavior.owner != null) {
                    throw new IllegalArgumentException("actor not null");
                }
                if (Subsystem.BEHAVIOR == null) {
                    throw new IllegalArgumentException("component subsystem is null");
                }
                behaviors.add(behavior);
                behavior.owner = this;
                behavior.onAdded();
            }
            break;

            case PART: {
                addPart((TaggedPart) component);
            }
            break;

            default: {
                // RENDER, HIT and DYNAMIC components must extend SystemComponent.
                if (!(component instanceof SystemComponent)) {
                    throw new IllegalArgumentException("no system-component: subsys="
                            + component.getSubsystem() + ", name=" + component.getClass().getName());
                }
                final SystemComponent systemComponent = (SystemComponent) component;
                if (systemComponent.owner != null) {
                    throw new IllegalArgumentException("actor not null");
                }
                if (systemComponent.getSubsystem() == null) {
                    throw new IllegalArgumentException("component subsystem is null");
                }
                // One component per subsystem: any previous holder is removed first, with its
                // onRemoved.
                clearSubsystem(systemComponent.getSubsystem());
                systemComponents.put(systemComponent.getSubsystem(), systemComponent);
                systemComponent.owner = this;
                systemComponent.onAdded();
            }
            break;
        }
    }

    @Override
    public void act(float delta) {
        // Example: delta 0.016 with timeScale 0.5 gives 0.008 to both the actions and the
        // behaviors.
        final float adjustedDelta = delta * timeScale;
        super.act(adjustedDelta);

        // act behaviors
        SnapshotArray<Component> behaviors = this.behaviors;
        behaviors.begin();
        Behavior lastBehavior = null;
        // get and size read the live array while begin/end protect iteration, so the size check
        // covers removals made during updates.
        for (int i = behaviors.size - 1; i >= 0; --i) {
            if (i >= behaviors.size) {
                break;
            }
            final Behavior behavior = (Behavior) behaviors.get(i);
            // If an update removes an entry below i, the entries above it shift down, so index i-1
            // holds the behavior just run; this skips that second call.
            if (behavior != lastBehavior) {
                behavior.update(adjustedDelta);
            }
            lastBehavior = behavior;
        }
        behaviors.end();

    }

    @Override
    public void draw(SpriteBatch batch, float alpha) {
        // The alpha argument is not used; without a RENDER component nothing is drawn.
        if (!isVisible()) {
            return;
        }

        RenderComponent render = (RenderComponent) getSystemComponent(Subsystem.RENDER);
        if (render != null) {
            render.draw(batch);
        }
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // When a HIT component exists its answer is final; otherwise scene2d's default bounds test
        // applies.
        if (!touchable || getTouchable() != Touchable.enabled) {
            return null;
        }
        final HitComponent hitComponent = (HitComponent) getSystemComponent(Subsystem.HIT);
        if (hitComponent != null) {
            return hitComponent.hit(x, y, touchable);
        }
        return super.hit(x, y, touchable);
    }

    @Override
    public void reset() {
        // Stores are emptied without onRemoved, an owner reset or PoolCache.release, so components
        // keep their owner field; clearComponents is the full teardown.
        systemComponents.clear();
        parts.clear();
        behaviors.clear();
        if(eventHandlers != null) {
            eventHandlers.clear();
        }
        timeScale = 1f;
        clear();
        setName(null);
        setTouchable(Touchable.enabled);
        setVisible(true);
        setScale(1);
        setColor(Color.WHITE);
        setPosition(0, 0);
        setSize(0,0);
        setRotation(0);
        remove();
    }
}
