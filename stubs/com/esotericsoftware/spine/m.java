// Stands in for the skeletal-animation runtime (written from the project's callers; no published source used).
package com.esotericsoftware.spine;

/** A listener that does nothing; subclasses override what they need. */
public class m implements n {
    public void a(int trackIndex) {
    }

    public void b(int trackIndex) {
    }

    public void a(int trackIndex, int loopCount) {
    }

    public void a(u event) {
    }
}
