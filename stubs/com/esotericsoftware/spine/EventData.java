// Stands in for the skeletal-animation runtime (written from the project's callers; no published source used).
package com.esotericsoftware.spine;

/** A named event that animations fire. */
public class EventData {
    final String name;

    EventData(String name) {
        this.name = name;
    }

    /** The event's name. */
    public String a() {
        return name;
    }
}
