// Stand-in for Firebase encoders' ObjectEncoderContext (obfuscated name), for encoders/json/f.java.
package com.google.firebase.encoders;

import java.io.IOException;

public interface f {
    f a(d descriptor, long value) throws IOException;

    f d(d descriptor, Object value) throws IOException;
}
