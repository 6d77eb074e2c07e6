// Stand-in for the User Messaging Platform FormError (obfuscated name under androidx.core.util), for
// ConsentRequestListener and the consent listeners.
package androidx.core.util;

public class e {
    public e() {
    }
}
