/*
 * Declares an empty final class; Fighter keeps one field of this type.
 */
package com.game.newworld.boxing;

public final class Placeholder {}
