// Stand-in for Firebase encoders' ValueEncoderContext (obfuscated name), for encoders/json/b.java and f.java.
package com.google.firebase.encoders;

import java.io.IOException;

public interface h {
    h b(String value) throws IOException;

    h c(boolean value) throws IOException;
}
