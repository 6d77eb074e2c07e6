// Stand-in for Firebase encoders' ValueEncoder (obfuscated name), for encoders/json/b.java and f.java.
package com.google.firebase.encoders;

import java.io.IOException;

public interface g {
    void a(Object value, Object context) throws IOException;
}
