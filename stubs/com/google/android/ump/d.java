// Stand-in for the User Messaging Platform OnConsentInfoUpdateFailureListener (obfuscated name).
package com.google.android.ump;

public interface d {
    /** The consent information could not be updated. */
    void b(androidx.core.util.e error);
}
