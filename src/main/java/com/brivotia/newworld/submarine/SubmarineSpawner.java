package com.brivotia.newworld.submarine;

import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.SpineComponent;
import com.alralor.scene.components.Subsystem;
import com.vellalio.smafdz.newworld.Config;
import com.vellalio.smafdz.newworld.FrameTimeline;
import com.vellalio.smafdz.newworld.SpawnEntry;

/**
 * Timeline spawner for the submarine scene.
 * Positions each spawned submarine and builds its behavior tree
 * via createEffect().
 */
public final class SubmarineSpawner extends FrameTimeline {

    SubmarineSpawner() {
    }

    @Override protected ComponentActor createEffect(SpawnEntry record, Config data) {
        EnemySubmarine ent = new EnemySubmarine(data);
        getCount();
        // init() must come before the behavior is built, because DeathCheckNode reads the
        // healthComponent it creates.
        ent.init();

        ComponentActor entity = ent.getOwner();
        entity.setPosition(record.getBornX(), record.randomBornY(data));

        // Submarines on the right half face the other way
        if (entity.getX() > 400) {
            // This uses the same x > 400 test the behaviors use to head left, so the submarines
            // handled here are the ones moving left.
            SpineComponent sc = (SpineComponent) entity.getSystemComponent(Subsystem.RENDER);
            sc.getSkeleton().f(true);
        }


        // Only this type gets the patrol tree, which never attacks.
        if (data.getCharacterData().getName().equals("eSubDaojuqianting")) {
            ent.setBehavior(ent.buildPatrolBehavior());
        } else {
            ent.setBehavior(ent.buildAttackBehavior());
        }

        return entity;
    }
}
