package unnamed;

import java.util.Vector;

/**
 * Holds no state; its static initializer only creates an unused vector.
 */
public final class Bootstrap {
    static {
        // The vector is created and dropped when the class initialises; nothing keeps it.
        new Vector();
    }
}
