/*
 * Holds one shared, eagerly created instance of an empty serializable class.
 */
package unnamed;

import java.io.Serializable;

public final class SerializableSingleton implements Serializable {

    public static final SerializableSingleton INSTANCE;

    static {
        INSTANCE = new SerializableSingleton();
    }
}
