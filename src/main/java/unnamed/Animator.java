/*
 * Animates a switch between two widgets by painting both, one of them shifted by an offset that a
 * timer moves. start records the pair and mode, sets the starting offset and schedules a task
 * every 100 ms. Each run() call moves the offset, repaints and, once the motion is done, stops the
 * timer through stop(). paintBackground reads the same mode and offsets to decide which widget
 * lies underneath and which is drawn shifted on top.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public final class Animator extends Widget implements Runnable {

    private Timer timer;

    //1 = slide from left, 2 = slide from right, 3 = slide up, 4 = slide down,
    //5 = reverse slide up
    private int mode;

    /**
     * Horizontal offset of the moving widget; starts at minus or plus the full width in modes 1
     * and 2 and is zero otherwise.
     */
    private int offsetX;

    //Vertical offset of the moving widget
    private int offsetY;

    //Forms 1st and second, the transition between which must be animated
    private Widget from;
    private Widget to;

    boolean running = false;

    public Animator(int inWidth, int inHeight) {
        super(inWidth, inHeight);
    }

    public final void setSize(int inWidth, int inHeight) {
        super.setSize(inWidth, inHeight);
        repaint2();

    }

    /**
     * Advances animation
     */
    final public void run() {
        try {
            int height = getHeight();

            switch (mode) {
            case 1:
            case 2:
                // Halving moves the widget half the remaining distance per tick; integer division
                // truncates toward zero, so from -240 the offset goes -120, -60, -30, -15, -8, -4,
                // -2, -1 and the animation stops there.
                offsetX -= offsetX / 2;
                if (Math.abs(offsetX) <= 1) {
                    stop();
                }
                break;
            case 3:
            case 4:
                offsetY -= offsetY / 2;
                if (Math.abs(offsetY) <= 1) {
                    stop();
                }
                break;
            case 5:
                // The outgoing widget drops by a third of the height per tick; with height 300 it
                // reaches 100, 200, 300, 400 and stops on the fourth tick, since 300 is not
                // greater than 300.
                offsetY += height / 3;
                if (offsetY > height) {
                    stop();
                }
                break;
            }

            repaint2();

        } catch (Throwable t) {
            System.out.println("Exception in Animator.run: " + t.toString());
        }
    }

    final protected void paintBackground(Graphics g) {
        try {
            switch (mode) {
            case 1:
            case 2:
                g.translate(0, 0);
                from.paintBackground(g);
                g.translate(offsetX, offsetY);
                to.paintBackground(g);
                break;
            case 3:
            case 4:
                g.translate(0, 0);
                from.paintBackground(g);
                g.translate(offsetX, offsetY);
                to.paintBackground(g);
                break;
            case 5:
                // Here the incoming widget is drawn still underneath and the outgoing one shifted
                // on top, the reverse of the other modes.
                g.translate(0, 0);
                to.paintBackground(g);
                g.translate(offsetX, offsetY);
                from.paintBackground(g);
                break;
            }

        } catch (Throwable e) {
            System.out.println("Exception in Animator.paint: " + e.toString());
        }
    }

    final public void applyColor(DataReader s) {
    }

    public final synchronized void start(Widget from, Widget to, int mode) {
        // Cancels any animation still running so its timer does not keep moving the new pair.
        stop();
        this.mode = mode;
        this.from = from;
        this.to = to;
        switch (mode) {
        case 1:
            offsetY = 0;
            offsetX = -getWidth();
            break;
        case 2:
            offsetY = 0;
            offsetX = getWidth();
            break;
        case 3:
            offsetX = 0;
            offsetY = getHeight();
            break;
        case 4:
            offsetX = 0;
            offsetY = -getHeight();
            break;
        case 5:
            offsetX = 0;
            offsetY = 0;
            break;
        }
        timer = new Timer();
        timer.schedule(new RunnableTask(this), 0, 100);
        running = true;
        repaint2();
    }

    private synchronized void stop() {
        if (running) {
            timer.cancel();
            timer = null;
            running = false;
            repaint2();
        }
    }
}
