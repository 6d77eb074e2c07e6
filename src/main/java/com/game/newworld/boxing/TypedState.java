/*
 * Single-method contract exposing a short type code; the states in BoxingStates return 4 and 5.
 */
package com.game.newworld.boxing;

public interface TypedState {
    short getType();
}
