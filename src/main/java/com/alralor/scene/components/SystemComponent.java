package com.alralor.scene.components;

/**
 * Marks components allowed into the single-per-subsystem RENDER, HIT or DYNAMIC slots.
 */
public abstract class SystemComponent extends Component {

}
