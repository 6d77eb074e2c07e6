/*
 * Result of one tick: the task failed, succeeded, or is still running.
 */
package com.alralor.scene.tree.core;

public enum Status {
    Failure,
    Success,
    Running
}
