/*
 * Immutable, serializable pair whose equality, hash and text form all come from both key and
 * value.
 */
package unnamed;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class KeyValuePair implements Serializable {
    public final Object key;
    public final Object value;

    public KeyValuePair(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof KeyValuePair)) {
            return false;
        }

        KeyValuePair other = (KeyValuePair) object;

        // Both parts must match through Intrinsics.areEqual, and order matters, so (a, b) differs
        // from (b, a).
        if (!Intrinsics.areEqual(this.key, other.key)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.value, other.value)) {
            return false;

        }
        return true;
    }

    @Override
    public final int hashCode() {
        Object obj = this.key;
        // A null part hashes to 0. Example: key hash 1 and value hash 2 give 1 * 31 + 2 = 33.
        int hash = (obj == null ? 0 : obj.hashCode()) * 31;
        Object obj2 = this.value;

        return hash + (obj2 == null ? 0 : obj2.hashCode());
    }

    @Override
    public final String toString() {
        return "(" + this.key + ", " + this.value + ")";
    }

}
