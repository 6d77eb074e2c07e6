// Stand-in for the User Messaging Platform ConsentRequestParameters and its builder (one obfuscated name for
// both), for AdManager.initialize; carries nothing.
package com.google.android.ump;

public class f {
    public f() {
    }

    /** Builds the parameters from a builder. */
    public f(f builder) {
    }

    /** A builder setting. */
    public void c() {
    }
}
