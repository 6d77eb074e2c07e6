// Stand-in for Firebase encoders' EncodingException (obfuscated name), for encoders/json/f.java.
package com.google.firebase.encoders;

public class b extends RuntimeException {
    public b(String message, Throwable cause) {
        super(message, cause);
    }
}
