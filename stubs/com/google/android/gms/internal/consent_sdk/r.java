// Stand-in for the User Messaging Platform ConsentForm (obfuscated name). No form is ever available on the
// stand-ins, so nothing implements it.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

import com.google.android.ump.c;

public interface r {
    /** Shows the form; the listener hears when it is dismissed. */
    void a(Activity activity, c dismissedListener);
}
