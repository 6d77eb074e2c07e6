// Stand-in for Firebase's JSON fallback encoder (obfuscated name), for encoders/json/f.java.
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.b;
import com.google.firebase.encoders.e;

public class a implements e {
    @Override
    public void a(Object value, Object context) {
        throw new b("Couldn't find encoder for type " + value.getClass().getCanonicalName(), null);
    }
}
