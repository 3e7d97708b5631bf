package unnamed;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Image;

/**
 * Animates a horizontal strip of 32-pixel frames from /spin.png. It reports zero size while
 * stopped or when the image failed to load.
 */
final public class Spinner extends Widget implements Runnable {
  Image img;

  boolean spinning;
  int frame;

  /**
   * Create empty spinner instance.
   */
  public Spinner() {
    super(32, 32);
    try {
      img = Image.createImage("/spin.png");
    } catch (IOException e) {
      img = null;
    }
  }

  public final int getWidth() {
    if (img != null && spinning) {
      return 32;
    }
    return 0;
  }

  public final int getHeight() {
    if (img != null && spinning) {
      return 32;
    }
    return 0;
  }

  private Timer timer;

  /**
   * Start/stop rotation of the image.
   * 
   * @param flag
   *          Flag.
   */
  public final void setSpinning(final boolean flag) {
    // Save new state.
    if (spinning == flag) {
      // Returning on an unchanged state keeps a second timer from being scheduled.
      return;
    }

    spinning = flag;

    // Update rotation state.
    if (spinning) {
      // A new Timer is made on each start because a cancelled java.util.Timer cannot be scheduled
      // again.
      timer = new Timer();
      timer.schedule(new RunnableTask(this), 100, 100);
    } else {
      if (timer != null) {
        timer.cancel();
        timer = null;
      }
    }
  }

  public final void run() {
    if (img != null) {
      frame += 32;

      // For a 128-pixel-wide strip, the frame offsets run 0, 32, 64, 96, then wrap to 0.
      if (frame > (img.getWidth() - 1)) {
        frame = 0;
      }

      repaint2();
    }
  }

  /**
   * Apply color scheme to this item.
   * 
   * @param currentTheme
   *          Current theme.
   */
  public final void applyColor(final DataReader currentTheme) {
  }
}
