// Stand-in for Firebase encoders' FieldDescriptor (obfuscated name), for encoders/json/f.java.
package com.google.firebase.encoders;

public interface d {
    /** The field's name. */
    String b();
}
