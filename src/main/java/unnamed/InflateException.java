/*
 * IOException thrown when zlib inflation reports an error status.
 */
package unnamed;

import java.io.IOException;

public final class InflateException extends IOException {

	public InflateException() {
    }

    public InflateException(String s) {
        super(s);
    }
}
