/*
 * Classifies short type codes: isGuard is true for exactly 2 and 3, and false for every other
 * value, including 4 and 5.
 */
package com.game.newworld.boxing;

public final class TypeCodes {

    public static boolean isGuard(short input) {
        boolean result = false;

        if (input != 2) {
            if (input != 3) {
                result = false;
            } else {
                result = true;
            }
        } else {
            result = true;
        }

        return result;
        }
}
