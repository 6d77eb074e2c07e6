/*
 * Implemented by tasks whose progress a parent task can restart.
 */
package com.alralor.scene.tree.core;

public interface Resettable {
    void reset();
}
