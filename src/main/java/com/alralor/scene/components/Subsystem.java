package com.alralor.scene.components;

/**
 * Slot kinds; BEHAVIOR and PART hold many components, the others hold one each.
 */
public enum Subsystem {
    RENDER, HIT, DYNAMIC, BEHAVIOR, PART
}
