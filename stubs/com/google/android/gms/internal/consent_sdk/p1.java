// Stand-in for the User Messaging Platform ConsentInformation (obfuscated name), for AdManager and its
// consent listeners. Consent is not required and no form is ever available.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

import com.google.android.ump.d;
import com.google.android.ump.e;
import com.google.android.ump.f;

public final class p1 {
    /** The consent status "not required". */
    static final int NOT_REQUIRED = 1;

    p1() {
    }

    /** Requests a consent information update: it succeeds at once. */
    public void c(Activity activity, f parameters, e successListener, d failureListener) {
        successListener.c();
    }

    /** The consent status. */
    public int a() {
        return NOT_REQUIRED;
    }

    /** Whether a consent form is available. */
    public boolean b() {
        return false;
    }

    /** Resets the consent state. */
    public void d() {
    }
}
