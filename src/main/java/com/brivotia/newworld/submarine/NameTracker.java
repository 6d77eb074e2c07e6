/*
 * Counts the submarines passed to record() and keeps their type names in arrival order; record
 * always returns true.
 */
package com.brivotia.newworld.submarine;

import java.util.ArrayList;
import java.util.List;

public final class NameTracker {
    int count;
    List<String> names = new ArrayList<>();

    public boolean record(EnemySubmarine sub) {
        count++;
        names.add(sub.typeName);
        return true;
    }
}
