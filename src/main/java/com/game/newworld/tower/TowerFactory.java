/*
 * Creates tower enemies for spawn entries: each call builds and initializes a Tower from its
 * config, places it at the entry's spawn x and a random y drawn through the config, and assigns a
 * behavior tree chosen by the character's name. Six names are recognized, each mapped to one tree
 * builder, and any other name throws IllegalArgumentException.
 */
package com.game.newworld.tower;

import com.alralor.scene.components.ComponentActor;
import com.alralor.scene.components.SpineComponent;
import com.alralor.scene.components.Subsystem;
import com.vellalio.smafdz.newworld.Config;
import com.vellalio.smafdz.newworld.FrameTimeline;
import com.vellalio.smafdz.newworld.SpawnEntry;
import com.alralor.scene.tree.core.Task;

public final class TowerFactory extends FrameTimeline {
    @Override
    protected final ComponentActor createEffect(final SpawnEntry spawnEntry, final Config dataLookup) {
        Tower tower = new Tower(dataLookup);
        getCount();
        Tower behavior = tower.initialize();
        ComponentActor actor = behavior.getOwner();
        actor.setPosition(spawnEntry.getBornX(), spawnEntry.randomBornY(dataLookup));
        // Only actors placed right of x = 400 get the extra skeleton setting; those at 400 or left
        // keep it as created.
        if(actor.getX()>400F){
            SpineComponent spineComp = (SpineComponent) actor.getSystemComponent(Subsystem.RENDER);
            spineComp.getSkeleton().f(true);
        }
        String id = dataLookup.getCharacterData().getName();
        Task tree;
        // Names are compared exactly, so a different case or spelling falls through to the final
        // check.
        if (id.equals("eTowerAssault")) {
            tree = behavior.buildAttackTree(behavior);
            behavior.setBehavior(tree);
        } else if (id.equals("eTowerParachute")) {
            tree = behavior.buildDualShootTree(behavior);
            behavior.setBehavior(tree);
        } else if (id.equals("eTowerBomber")) {
            tree = behavior.buildMeleeTree(behavior);
            behavior.setBehavior(tree);
        } else if (id.equals("eTowerTank")) {
            tree = behavior.buildShootTree(behavior);
            behavior.setBehavior(tree);
        } else if (id.equals("eTowerAircraft")) {
            tree = behavior.buildPatrolTree(behavior);
            behavior.setBehavior(tree);
        } else {
            // A name other than the six listed ends here with an exception, so no actor is
            // returned for it.
            if (!id.equals("eTowerGiant")) {
                throw new IllegalArgumentException("bad char id=" + id);
            }
            tree = behavior.buildQuickAttackTree(behavior);
            behavior.setBehavior(tree);
        }
        return actor;
    }
}
