// Stand-in for Firebase encoders' ObjectEncoder (obfuscated name), for encoders/json/f.java.
package com.google.firebase.encoders;

import java.io.IOException;

public interface e {
    void a(Object value, Object context) throws IOException;
}
