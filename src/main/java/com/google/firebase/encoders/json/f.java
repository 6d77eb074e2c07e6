/*
 * Streams an object graph as JSON through an Android JsonWriter wrapped around the given writer.
 * The recursive method e dispatches on runtime type: null, numbers, arrays (byte arrays as one
 * Base64 string), collections and maps become JSON primitives, arrays and objects. Other objects
 * go to an object encoder registered for their exact class, whose output is wrapped in a JSON
 * object, then a value encoder, then the enum name, then the wrapped fallback encoder. Field
 * writes arrive through a, d and f, which emit a name followed by its value. The guard h checks
 * the flag a before writes, and g flushes once encoding is done.
 */
package com.google.firebase.encoders.json;

import android.util.Base64;
import android.util.JsonWriter;

import com.google.firebase.encoders.g;
import com.google.firebase.encoders.h;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class f implements com.google.firebase.encoders.f, h {
    /**
     * Fallback encoder for objects that match no registered encoder and are not enums; its output
     * is wrapped in a JSON object.
     */
    private final com.google.firebase.encoders.e e;
    /**
     * When true, a field whose value is null is skipped entirely, name included.
     */
    private final boolean f;
    /**
     * Object encoders keyed by exact class; e wraps what they write in beginObject/endObject.
     */
    private final Map c;
    /**
     * Writes go ahead only while this is true; h throws IllegalStateException when it is false.
     */
    private boolean a = true;
    /**
     * Value encoders keyed by exact class; they write a bare value with no surrounding object.
     */
    private final Map d;
    private final JsonWriter b;

    f(BufferedWriter bufferedWriter, HashMap objectEncoders, HashMap valueEncoders, a fallbackEncoder, boolean ignoreNullValues) {
        this.b = new JsonWriter(bufferedWriter);
        this.c = objectEncoders;
        this.d = valueEncoders;
        this.e = fallbackEncoder;
        this.f = ignoreNullValues;
    }

    /**
     * Writes obj as one JSON value and returns this for chaining; elements of arrays, collections
     * and maps come back through here, so nesting is handled by recursion.
     */
    final f e(Object obj) throws IOException {
        JsonWriter jsonWriter = this.b;
        if (obj == null) {
            jsonWriter.nullValue();
            return this;
        }
        if (obj instanceof Number) {
            jsonWriter.value((Number) obj);
            return this;
        }
        if (obj.getClass().isArray()) {
            // Flag 2 is Base64.NO_WRAP, so the whole byte array becomes one string with no line
            // breaks rather than a JSON array of numbers.
            if (obj instanceof byte[]) {
                byte[] bytes = (byte[]) obj;
                h();
                jsonWriter.value(Base64.encodeToString(bytes, 2));
                return this;
            }
            jsonWriter.beginArray();
            if (obj instanceof int[]) {
                for (int value : (int[]) obj) {
                    jsonWriter.value(value);
                }
            } else if (obj instanceof long[]) {
                for (long value : (long[]) obj) {
                    h();
                    jsonWriter.value(value);
                }
            } else if (obj instanceof double[]) {
                for (double value : (double[]) obj) {
                    jsonWriter.value(value);
                }
            } else if (obj instanceof boolean[]) {
                for (boolean value : (boolean[]) obj) {
                    jsonWriter.value(value);
                }
            } else if (obj instanceof Number[]) {
                // Boxed elements go back through e, so a null element is written as JSON null.
                for (Number number : (Number[]) obj) {
                    e(number);
                }
            } else {
                for (Object element : (Object[]) obj) {
                    e(element);
                }
            }
            jsonWriter.endArray();
            return this;
        }
        if (obj instanceof Collection) {
            Iterator it = ((Collection) obj).iterator();
            jsonWriter.beginArray();
            while (it.hasNext()) {
                e(it.next());
            }
            jsonWriter.endArray();
            return this;
        }
        // Every entry is written as a named field through f, which needs String keys; the cast
        // failure becomes an encoding exception that names the key and its class.
        if (obj instanceof Map) {
            Iterator it2 = ((Map) obj).entrySet().iterator();
            jsonWriter.beginObject();
            while (it2.hasNext()) {
                Map.Entry entry = (Map.Entry) it2.next();
                Object key = entry.getKey();
                try {
                    f(entry.getValue(), (String) key);
                } catch (ClassCastException cause) {
                    throw new com.google.firebase.encoders.b(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), cause);
                }
            }
            jsonWriter.endObject();
            return this;
        }
        // Lookups use the exact runtime class, so a subclass of a registered type does not match
        // and falls through to the later cases.
        Class<?> type = obj.getClass();
        com.google.firebase.encoders.e encoder = (com.google.firebase.encoders.e) this.c.get(type);
        if (encoder != null) {
            jsonWriter.beginObject();
            encoder.a(obj, this);
            jsonWriter.endObject();
            return this;
        }
        g valueEncoder = (g) this.d.get(obj.getClass());
        if (valueEncoder != null) {
            valueEncoder.a(obj, this);
            return this;
        }
        // Enums are tested only after both registries, so an encoder registered for an enum class
        // takes precedence over writing its name.
        if (obj instanceof Enum) {
            h();
            jsonWriter.value(((Enum) obj).name());
            return this;
        }
        jsonWriter.beginObject();
        this.e.a(obj, this);
        jsonWriter.endObject();
        return this;
    }

    private void h() {
        if (!this.a) {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }

    @Override // com.google.firebase.encoders.f
    public final com.google.firebase.encoders.f a(com.google.firebase.encoders.d descriptor, long value) throws IOException {
        String name = descriptor.b();
        h();
        JsonWriter jsonWriter = this.b;
        jsonWriter.name(name);
        h();
        jsonWriter.value(value);
        return this;
    }

    @Override // com.google.firebase.encoders.h
    public final h b(String str) throws IOException {
        h();
        this.b.value(str);
        return this;
    }

    @Override // com.google.firebase.encoders.h
    public final h c(boolean value) throws IOException {
        h();
        this.b.value(value);
        return this;
    }

    @Override // com.google.firebase.encoders.f
    public final com.google.firebase.encoders.f d(com.google.firebase.encoders.d descriptor, Object obj) throws IOException {
        return f(obj, descriptor.b());
    }

    /**
     * Writes a named field. With ignoreNulls false, f(null, "x") writes "x": null. With it true,
     * the same call writes nothing, so the name is never left without a value. A non-null value
     * goes through e.
     */
    public final f f(Object obj, String str) throws IOException {
        boolean ignoreNulls = this.f;
        JsonWriter jsonWriter = this.b;
        if (!ignoreNulls) {
            h();
            jsonWriter.name(str);
            if (obj == null) {
                jsonWriter.nullValue();
                return this;
            }
            return e(obj);
        }
        if (obj == null) {
            return this;
        }
        h();
        jsonWriter.name(str);
        return e(obj);
    }

    /**
     * Called once encoding is finished so buffered output reaches the underlying writer; the
     * writer is not closed here.
     */
    final void g() throws IOException {
        h();
        this.b.flush();
    }
}
