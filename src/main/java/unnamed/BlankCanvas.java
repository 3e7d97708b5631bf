/*
 * A canvas whose paint draws nothing; its constructor ignores the owner it receives.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class BlankCanvas extends Canvas {

    BlankCanvas(DisplayManager owner) {
    }

    // Draws nothing
    protected final void paint(Graphics g) {
    }
}
