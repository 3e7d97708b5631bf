package unnamed;

/**
 * Base class for orders etc.
 */
public class TradeRecord {
    /**
     * Status code
     */
    protected String statusCode = null;
    public String symbol = null;
    public String side = null;
    /**
     * Order/trade type
     */
    private String orderType = null;
    /**
     * Buy and Limit share one color, and Sell and Stop share another. 68 is the fallback for null
     * or unknown codes.
     */
    public int sideColor = 68;
    public int typeColor = 68;
    public String typeText = "N/A";
    public String sideText = "N/A";
    public String statusText = "N/A";

    /**
     * Assigns a side value (Buy or Sell). This also assigns the side name and color for display.
     *
     * @param sideValue The string representation of the side value to assign.
     */
    public final void setSide(String sideValue) {
        side = sideValue;
        if (side != null) {
            // Matching ignores case. Unknown codes are shown as given. Null shows "N/A".
            if ("B".equalsIgnoreCase(side)) {
                sideColor = 17408;
                sideText = "Buy";
            } else if ("S".equalsIgnoreCase(side)) {
                sideColor = 4456448;
                sideText = "Sell";
            } else {
                sideColor = 68;
                sideText = side;
            }
        } else {
            sideColor = 68;
            sideText = "N/A";
        }
    }

    /**
     * Returns the order type
     *
     * @return The order type
     */
    public final String getOrderType() {
        return orderType;
    }

    /**
     * Assigns an order type and resolves its display name and color
     *
     * @param e The order type code
     */
    public final void setOrderType(String e) {
        orderType = e;
        if (orderType != null) {
            // "T" is shown as "Limit" and "S" as "Stop". Other codes are shown as given.
            if ("T".equalsIgnoreCase(orderType)) {
                typeColor = 17408;
                typeText = "Limit";
            } else if ("S".equalsIgnoreCase(orderType)) {
                typeColor = 4456448;
                typeText = "Stop";
            } else {
                typeColor = 68;
                typeText = orderType;
            }
        } else {
            typeColor = 68;
            typeText = "N/A";
        }
    }

    public final void setStatus(String e) {
        statusCode = e;
        if (statusCode != null) {
            // Only "C" and "O" are recognised. Null or any other code reads "Inactive".
            if ("C".equalsIgnoreCase(statusCode)) statusText = "Closed";
            else if ("O".equalsIgnoreCase(statusCode)) statusText = "Active";
            else statusText = "Inactive";
        } else statusText = "Inactive";
    }
}
