package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Maps the device's key codes to the codes DisplayManager.handleKey switches on: keypad digit n
 * to 200 + n, the soft keys to -201 (left) and -202 (right), the game keys UP, DOWN, LEFT, RIGHT
 * and FIRE to 221 to 225. Any other code passes through unchanged.
 */
public final class Platform
{
    private Canvas canvas;

    public Platform(Canvas canvas)
    {
        this.canvas = canvas;
    }

    public final int mapKey(int keyCode)
    {
        // Digits come first, because many devices also report 2/4/6/8/5 as game keys.
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
        {
            return 200 + keyCode - Canvas.KEY_NUM0;
        }
        switch (keyCode)
        {
        // -6/-7 on most phones, -21/-22 on some
        case -6:
        case -21:
            return -201;
        case -7:
        case -22:
            return -202;
        }
        int action;
        try
        {
            action = canvas.getGameAction(keyCode);
        }
        catch (IllegalArgumentException e)
        {
            // not a key code the device knows
            return keyCode;
        }
        switch (action)
        {
        case Canvas.UP:
            return 221;
        case Canvas.DOWN:
            return 222;
        case Canvas.LEFT:
            return 223;
        case Canvas.RIGHT:
            return 224;
        case Canvas.FIRE:
            return 225;
        }
        return keyCode;
    }
}
