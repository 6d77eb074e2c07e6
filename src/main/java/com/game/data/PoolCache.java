/*
 * Recycles scene components and actors through libGDX Pools so they are reused rather than
 * allocated. Fixed component types share one pool per class in poolsByClass, SpineComponents get
 * one pool per i0 key in poolsBySpine, and ComponentActors have their own pool. obtain and
 * obtainMeter reset each object before returning it. release finds the pool by the object's exact
 * runtime class, or for a SpineComponent by the i0 its skeleton reports, and drops objects that
 * have no pool.
 */
package com.game.data;

import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.i0;
import com.alralor.scene.components.Component;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.MotionComponent;
import com.alralor.scene.components.RectHitComponent;
import com.alralor.scene.components.SpineComponent;
import com.alralor.scene.components.TextureComponent;
import com.vellalio.smafdz.newworld.HpComponent;
import com.vellalio.smafdz.newworld.ValueComponent;
import com.vellalio.smafdz.newworld.Block;

import java.util.HashMap;
import java.util.Map;

public class PoolCache {
    /**
     * Keyed by exact class, so a subclass of a pooled type finds no pool in obtain or release.
     */
    static Map<Class<? extends Component>, Pool<Component>> poolsByClass;
    static Map<i0, Pool<SpineComponent>>  poolsBySpine;
    
    static {
        // Pool(16, 64) sets an initial capacity of 16 and keeps at most 64 free objects; objects
        // freed past that limit are not kept.
        Pool<Block> blockPool = new Pool<Block>(16, 64) {
            @Override
            protected Block newObject() {
                return new Block();
            }
        };
        Pool<RectHitComponent> rectPool = new Pool<RectHitComponent>(16, 128) {
            @Override
            protected RectHitComponent newObject() {
                return new RectHitComponent();
            }
        };
        Pool<HpComponent> hpPool = new Pool<HpComponent>(16, 128) {
            @Override
            protected HpComponent newObject() {
                return new HpComponent(1);
            }
        };
        Pool<MotionComponent> motionPool = new Pool<MotionComponent>(16, 128) {
            @Override
            protected MotionComponent newObject() {
                return new MotionComponent();
            }
        };
        Pool<TextureComponent> textPool = new Pool<TextureComponent>(8, 32) {
            @Override
            protected TextureComponent newObject() {
                return new TextureComponent();
            }
        };
        new Pool<ValueComponent<Integer>>() {
            @Override
            protected ValueComponent<Integer> newObject() {
                return new ValueComponent<Integer>();
            }
        };
        new Pool<ValueComponent<Float>>() {
            @Override
            protected ValueComponent<Float> newObject() {
                return new ValueComponent<Float>();
            }
        };

        // Only these five types are registered, so obtain returns null for any other class.
        poolsByClass = new HashMap<Class<? extends Component>, Pool<Component>>(6);
        poolsByClass.put(Block.class, (Pool) blockPool);
        poolsByClass.put(RectHitComponent.class, (Pool) rectPool);
        poolsByClass.put(HpComponent.class, (Pool) hpPool);
        poolsByClass.put(MotionComponent.class, (Pool) motionPool);
        poolsByClass.put(TextureComponent.class, (Pool) textPool);

        // Filled lazily by obtainMeter, with one pool for each distinct i0 key.
        poolsBySpine = new HashMap<i0, Pool<SpineComponent>>(70);
    }

    @SuppressWarnings("unchecked")
    public synchronized static <T extends Component> T obtain(Class<T> type) {
        @SuppressWarnings("unchecked")
        Pool<Component> pool = poolsByClass.get(type);
        if (pool == null) {
            return null;
        }
        // Every object, whether newly made or reused, is reset before it is returned.
        Component res = pool.obtain();
        res.reset();
        return (T) res;
    }

    static final Pool<ComponentActor> componentPool = new Pool<ComponentActor>(16, 128) {
        @Override
        protected ComponentActor newObject() {
            return new ComponentActor();
        }
    };

    static final Pool<SpineComponent> spineComponentPool = new Pool<SpineComponent>() {
        @Override
        protected SpineComponent newObject() {
            return new SpineComponent();
        }
    };
    
    public static ComponentActor obtainComponent() {
        return (ComponentActor) componentPool.obtain();
    }

    public static SpineComponent obtainMeter(final i0 spine) {
        Pool<SpineComponent> pool = poolsBySpine.get(spine);
        if (pool == null) {
            // The new pool captures the key, so every SpineComponent it creates is bound to that
            // key through setSkeletonData, and one pool never hands out objects bound to another
            // key.
            pool = new Pool<SpineComponent>() {
                @Override
                protected SpineComponent newObject() {
                    SpineComponent res = new SpineComponent();
                    res.setSkeletonData(spine);
                    return res;
                }
            };
            poolsBySpine.put(spine, pool);
        }
        SpineComponent res = pool.obtain();
        res.reset();
        return (SpineComponent) res;
    }

    public synchronized static void release(Component obj) {
        Pool<Component> pool;
        // This is an exact class test, so a SpineComponent subclass is looked up in the class map
        // instead, finds no pool there and is dropped.
        if (obj.getClass() == SpineComponent.class) {
            SpineComponent sobj = (SpineComponent) obj;
            i0 spine = sobj.getSkeleton().l();
            // The object goes back to a pool only if the i0 read back from its skeleton equals a
            // key that obtainMeter used.
            pool = (Pool) poolsBySpine.get(spine);
        } else {
            Class<? extends Component> type = obj.getClass();
            pool = poolsByClass.get(type);
        }
        if (pool != null) {
            pool.free(obj);
        }
    }

    public static void releaseComponent(ComponentActor obj) {
        // Subclasses are not freed, so every object in componentPool is exactly a ComponentActor.
        if (obj.getClass() == ComponentActor.class) {
            componentPool.free(obj);
        }
    }
}
