/*
 * Empty final class with no members, so it declares nothing callable.
 */
package com.game.newworld.boxing;

public final class BoxingActions {
}
