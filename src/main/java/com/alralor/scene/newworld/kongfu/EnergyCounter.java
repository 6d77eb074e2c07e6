/*
 * Holds a single package-visible count with no logic of its own.
 */
package com.alralor.scene.newworld.kongfu;

public final class EnergyCounter { int count; }
