// Stand-in for the User Messaging Platform OnConsentFormLoadSuccessListener (obfuscated name).
package com.google.android.ump;

import com.google.android.gms.internal.consent_sdk.r;

public interface h {
    /** The consent form was loaded. */
    void a(r form);
}
