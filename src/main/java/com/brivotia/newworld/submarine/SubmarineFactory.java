/*
 * Builds the seabed decoration. spawnWeeds places four seaweed spine actors in one call, while
 * BubbleSpawner is a behavior that, as it is updated, adds one repeating bubble effect per random
 * interval to its owner's parent group until all four of its positions are used.
 */
package com.brivotia.newworld.submarine;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.i0;
import com.alralor.scene.HudFactory;
import com.app.scene.action.RandomDelayAction;
import com.alralor.scene.components.Behavior;
import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.SpineComponent;
import com.game.data.PoolCache;
import com.vellalio.smafdz.newworld.SpineInfo;
import com.alralor.scene.platform.Platform;

/**
 * Spawns the seabed decorations of the submarine scene.
 */
public final class SubmarineFactory {

    /**
     * 海底水草spine
     * Spawn seaweed entities in the parent group.
     */
    static void spawnWeeds(Group parent) {
        Platform platform = Platform.getInstance();
        SpineInfo weedInfo = platform.getGameData().getSpine("SubWaterweed");
        // The skeleton data is loaded once and shared by all four seaweed components.
        i0 skData = platform.loadSkeletonData(weedInfo, false);

        // 4 positions: (120,40), (320,40), (450,40), (660,50)
        short[] positions = {120, 40, 320, 40, 450, 40, 660, 50};
        // positions holds x,y pairs, so weed i uses entries 2i and 2i+1; for example, i 2 gives
        // (450, 40).
        for (int i = 0; i < 4; i++) {
            SpineComponent sc = new SpineComponent();
            sc.setSkeletonData(skData);
            sc.setBatch(platform.getPolygonBatch());

            ComponentActor actor = new ComponentActor();
            actor.addComponent(sc);
            sc.getSkeleton().t();
            sc.getAnimationState().m(weedInfo.getParam("animation"), true);

            // Random scale 0.75 ~ 1.0
            float scale = MathUtils.random(0.75f, 1.0f);
            actor.setScale(scale);

            HudFactory.placeActor(parent, sc.getOwner(), positions[i * 2], positions[i * 2 + 1]);

            // Random flip and speed
            sc.getSkeleton().f(MathUtils.randomBoolean(0.3f));
            sc.getAnimationState().c(MathUtils.random(0.4f, 1.1f));
        }
    }

    /**
     * Spawns looping bubble effects one at a time at shuffled fixed positions,
     * with a random pause before each.
     */
    static final class BubbleSpawner extends Behavior {
        /**
         * Bounds, in seconds, for the random pause before each bubble.
         */
        float minInterval = 0.1f;
        float maxInterval = 3.0f;
        /**
         * Number of bubbles spawned so far; it also indexes order.
         */
        int bubbleIndex;
        float[] positions = {100, 20, 300, 20, 600, 20, 750, 20};
        float nextDelay;
        float elapsed;
        /**
         * Shuffled pair indices into positions; for example, [2, 0, 3, 1] spawns the first bubble
         * at (600, 20).
         */
        short[] order;
        /**
         * Looked up on the first spawn and reused afterwards.
         */
        SpineInfo bubbleData;

        public BubbleSpawner() {
            // Random interval in [minInterval, maxInterval]
            nextDelay = MathUtils.random(minInterval, maxInterval);
            elapsed = 0;

            // Fisher-Yates shuffle on position indices
            order = new short[positions.length / 2];
            for (int i = 0; i < order.length; i++) order[i] = (short) i;
            for (int i = order.length; i > 0; i--) {
                int j = (int) (Math.random() * i);
                short tmp = order[j];
                order[j] = order[i - 1];
                order[i - 1] = tmp;
            }
        }

        @Override
        public void update(float dt) {
            // Stops for good once all four positions have been used.
            if (bubbleIndex >= order.length) return;
            elapsed += dt;
            // At most one bubble spawns per update, even when dt covers several intervals.
            if (elapsed < nextDelay) return;

            int idx = order[bubbleIndex];
            float x = positions[idx * 2];
            float y = positions[idx * 2 + 1];

            // Spawn one bubble with repeating spine animation
            Platform platform = Platform.getInstance();
            if (bubbleData == null) {
                bubbleData = platform.getGameData().getSpine("SubBubble");
            }
            i0 skData = platform.loadSkeletonData(bubbleData, false);

            // Reuse component and spine from pool
            SpineComponent spine = PoolCache.obtainMeter(skData);

            ComponentActor actor = PoolCache.obtainComponent();
            actor.addComponent(spine);
            // The bubble goes into the parent of the spawner's owner, which must be a Group; the
            // owner itself is not the bubble's parent.
            Group layer = (Group) getOwner().getParent();
            String anim = bubbleData.getParam("animation");
            spine.getAnimationState().m(anim, false);
            layer.addActor(actor);
            // A repeat count of -1 loops forever: each round waits a RandomDelayAction and then
            // restarts the animation, and act returns true so the sequence moves on at once.
            actor.addAction(Actions.repeat(-1, Actions.sequence(
                    new RandomDelayAction(),
                    new Action() {
                        @Override
                        public boolean act(float t) {
                            spine.getSkeleton().s();
                            spine.getAnimationState().m(anim, false);
                            return true;
                        }
                    }
            )));
            actor.setPosition(x, y);

            // A fresh pause is drawn after each spawn, and the timer restarts from zero.
            nextDelay = MathUtils.random(minInterval, maxInterval);
            elapsed = 0;
            bubbleIndex++;
        }
    }
}
