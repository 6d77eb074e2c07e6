/*
 * Abstract subclass of h that passes null to h's constructor and whose d() returns get().
 */
package kotlin.jvm.internal;

public abstract class g extends h implements kotlin.reflect.b {

    protected g() {
        super(null);
    }

    @Override
    public final Object d() {
        return get();
    }
}
