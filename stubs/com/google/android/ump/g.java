// Stand-in for the User Messaging Platform OnConsentFormLoadFailureListener (obfuscated name).
package com.google.android.ump;

public interface g {
    /** The consent form could not be loaded. */
    void b(androidx.core.util.e error);
}
