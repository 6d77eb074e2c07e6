/*
 * Writes one value to the encoding context passed as target, with the method chosen by the kind
 * fixed at construction.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.g;
import com.google.firebase.encoders.h;

import java.io.IOException;

public final class b implements g {
    public final int a;

    public b(int kind) {
        this.a = kind;
    }

    @Override // com.google.firebase.encoders.g
    public final void a(Object value, Object target) throws IOException {
        int kind = this.a;
        h context = (h) target;
        // Kind 0 casts the value to String and passes it to b. Any other kind unboxes a Boolean
        // for c, so a value of the wrong type throws ClassCastException.
        switch (kind) {
            case 0:
                context.b((String) value);
                break;
            default:
                context.c(((Boolean) value).booleanValue());
                break;
        }
    }
}
