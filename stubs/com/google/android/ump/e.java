// Stand-in for the User Messaging Platform OnConsentInfoUpdateSuccessListener (obfuscated name).
package com.google.android.ump;

public interface e {
    /** The consent information was updated. */
    void c();
}
