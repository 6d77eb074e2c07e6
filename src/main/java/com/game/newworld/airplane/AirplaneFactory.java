/*
 * Spawns airplane enemies from a level's spawn list. addActors asks LevelRules whether the level's
 * score is capped and passes that flag, with the list, to the inherited start. createEffect
 * overrides the FrameTimeline hook: it builds an AirplaneEnemy from the entry's Config, places it
 * at the entry's birth point and assigns a root action chosen by the character name.
 */
package com.game.newworld.airplane;

import com.alralor.scene.components.ComponentActor;
import com.vellalio.smafdz.newworld.Config;
import com.vellalio.smafdz.newworld.FrameTimeline;
import com.vellalio.smafdz.newworld.LevelRules;
import com.vellalio.smafdz.newworld.SpawnEntry;
import com.alralor.scene.tree.core.Task;

import java.util.List;

public final class AirplaneFactory extends FrameTimeline {
    final public void addActors(int levelIndex, List<SpawnEntry> spawnEntryList) {
        final boolean scoreCap = LevelRules.isScoreCapped(levelIndex);
        start(levelIndex, scoreCap, spawnEntryList);
    }

    protected final @Override
    ComponentActor createEffect(SpawnEntry spawnEntry, Config countConfig) {
        final AirplaneEnemy enemyBuilder = new AirplaneEnemy(countConfig);
        getCount();
        final Task rootAction;
        AirplaneEnemy instance = enemyBuilder.init();
        ComponentActor actor = instance.getOwner();

        // just set the pos to the actor
        actor.setPosition(spawnEntry.getBornX(), spawnEntry.getBornY());

        // the behaviour depends on the character type
        final String type = countConfig.getCharacterData().getName();

        // Only exact, case-sensitive names get a behaviour. Any other name returns the placed
        // actor without a root action.
        if(type.equals("eAirAssault")) {
            rootAction = instance.createFall();
        } else if(type.equals("eAirTank")) {
            rootAction = instance.createAttack();
        } else if(type.equals("eAirBomber")) {
            rootAction = instance.createFlyIn();
        } else if(type.equals("eAirParachute")) {
            // Config.getInt checks bundle data first, then character data; any nonzero "shoot"
            // makes the parachute drop shoot, and a missing key means 0.
            final boolean b = countConfig.getInt("shoot", 0) != 0;
            rootAction = instance.createParachuteDrop(b);
        } else {
            // nothing
            return actor;
        }

        // The action is set only after the actor has been positioned, so it starts from the birth
        // point.
        instance.setRootAction(rootAction);
        return actor;
    }
}
