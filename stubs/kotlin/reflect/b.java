// Stand-in for the Kotlin runtime's KProperty0 (obfuscated name), for kotlin/jvm/internal/g.java.
package kotlin.reflect;

public interface b {
    Object get();

    Object d();
}
