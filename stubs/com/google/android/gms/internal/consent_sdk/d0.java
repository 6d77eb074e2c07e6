// Stand-in for the User Messaging Platform entry (UserMessagingPlatform; obfuscated name), for AdManager:
// gives the consent information and loads consent forms, of which none is ever available.
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;

import com.google.android.ump.g;
import com.google.android.ump.h;

public final class d0 {
    private static final d0 INSTANCE = new d0();
    private final p1 consentInformation = new p1();

    private d0() {
    }

    public static d0 b(Context context) {
        return INSTANCE;
    }

    /** The consent information. */
    public p1 c() {
        return consentInformation;
    }

    /** The form loader. */
    public d0 d() {
        return this;
    }

    /** Loads the consent form: there is none, so the failure listener is told at once. */
    public void b(h successListener, g failureListener) {
        failureListener.b(new androidx.core.util.e());
    }
}
