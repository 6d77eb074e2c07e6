// Stand-in for the User Messaging Platform OnConsentFormDismissedListener (obfuscated name).
package com.google.android.ump;

public interface c {
    /** The consent form was dismissed. */
    void a();
}
