// Stand-in for the compiler-made helper class that R8 placed under androidx.activity.result (obfuscated name),
// called at LevelRules:71 and TutorialOverlay:1992.
package androidx.activity.result;

public final class c {
    private c() {
    }

    /** String concatenation of a text and a number. */
    public static String f(String text, int value) {
        return text + value;
    }

    /** a * b * c + d (TutorialOverlay: the falling arc, -800 * t * t added to the straight line). */
    public static float b(float a, float b, float c, float d) {
        return a * b * c + d;
    }
}
