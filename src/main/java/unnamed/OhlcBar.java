package unnamed;

import java.util.Date;

/**
 * Represents one OHLC bar - Open-High-Low-Close
 * Used to draw Chart OHLC bars
 * 
 *
 */
public final class OhlcBar {
    /**
     * Plain data holder. Callers read and set the public fields directly.
     */
    public Date time;
    public double open;
    public double high;
    public double low;

    public double close;
}
