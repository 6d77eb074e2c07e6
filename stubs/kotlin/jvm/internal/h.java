// Stand-in for the Kotlin runtime's property-reference base class (obfuscated name), for kotlin/jvm/internal/g.java.
package kotlin.jvm.internal;

public abstract class h {
    protected final Object receiver;

    protected h(Object receiver) {
        this.receiver = receiver;
    }
}
