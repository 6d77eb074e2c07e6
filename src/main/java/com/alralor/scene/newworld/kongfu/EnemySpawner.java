/*
 * Builds one enemy fighter per spawn entry, places its actor at the entry's birth point and picks
 * its behavior from the config's one-character "type" string, rejecting any other value. spawnWave
 * passes a round's entries to the inherited timeline start, along with whether that round's score
 * is capped.
 */
package com.alralor.scene.newworld.kongfu;

import com.badlogic.gdx.math.MathUtils;
import com.alralor.scene.components.ComponentActor;
import com.vellalio.smafdz.newworld.Config;
import com.vellalio.smafdz.newworld.FrameTimeline;
import com.vellalio.smafdz.newworld.LevelRules;
import com.vellalio.smafdz.newworld.SpawnEntry;

import java.util.List;

/**
 * Spawns enemy fighters and assigns one of the supported combat behaviors
 * based on the entry's one-character enemy type.
 */
public final class EnemySpawner extends FrameTimeline {

    @Override
    protected final ComponentActor createEffect(SpawnEntry entry, Config ctx) {
        // configure receives the count kept by the inherited timeline. The fighter's owner actor
        // is what gets positioned and returned.
        KungfuFighter fighter = new KungfuFighter(ctx).configure(getCount());
        ComponentActor owner = fighter.getOwner();
        owner.setPosition(entry.getBornX(), entry.getBornY());

        // The empty default fails the length check below, as does any longer value such as "gg".
        String type = ctx.getString("type", "");
        if (type.length() != 1) throw new IllegalArgumentException("bad enemy type = " + type);
        // Letters are case-sensitive: 'g' gets a chase behavior while 'G' gets a weapon attack.
        switch (type.charAt(0)) {
            case 'j':
                // The spin attack takes a random boolean, so two 'j' spawns can behave
                // differently.
                fighter.resetBehavior(fighter.buildSpinAttack(MathUtils.randomBoolean()));
                break;
            case 'g':
            case 's':
                fighter.resetBehavior(fighter.buildChaseAttack());
                break;
            case 'a':
                fighter.resetBehavior(fighter.buildChaseAttack());
                break;
            case 'r':
                fighter.resetBehavior(fighter.buildPatrolBehavior());
                break;
            case 'T':
                fighter.resetBehavior(fighter.buildChaseAttack());
                // The chase is installed first, and then the throw attack is pushed on top of it
                // with a weapon name drawn from NAMES.
                fighter.pushBehavior(fighter.buildThrowAttack(randomName()));
                break;
            case 'G':
                fighter.resetBehavior(fighter.buildWeaponAttack(randomName()));
                break;
            case 'S':
                fighter.resetBehavior(fighter.buildWeaponAttack(randomName()));
                break;
            case 'B':
                fighter.resetBehavior(fighter.buildChaseAttack());
                fighter.pushBehavior(fighter.buildThrowAttack(randomName()));
                break;
            case 'A':
                fighter.resetBehavior(fighter.buildWeaponAttack(randomName()));
                break;
            default:
                throw new IllegalArgumentException("invalid enemy type");
        }
        return owner;
    }

    /** Starts the timeline for the given round with the given spawn entries. */
    public void spawnWave(int roundIndex, List<SpawnEntry> entries) {
        // The capped flag comes from the round index alone.
        super.start(roundIndex, LevelRules.isScoreCapped(roundIndex), entries);
    }

    static final String[] NAMES = {"bang", "fuzi", "guan", "kandao", "sdao"};
    /**
     * MathUtils.random(int, int) includes both bounds, so any of the five names can be returned.
     */
    private static String randomName() { return NAMES[MathUtils.random(0, NAMES.length - 1)]; }
}
