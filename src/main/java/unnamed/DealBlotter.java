package unnamed;

/**
 * Class contains trading information for one deal
 */
public final class DealBlotter extends TradeRecord {
    /**
     * Contract value
     */
    private long contractValue = 0;
    /**
     * Deal price
     */
    public double price = 0.0;
    /**
     * Trade date
     */
    public String tradeDate = null;
    /**
     * Confirmation number
     */
    private String confirmationNumber = null;
    /**
     * Number of lots
     */
    public int quantity = 0;
    /**
     * Decimal digits of the pair's rates
     */
    public int digits = 0;

    /**
     * Constructs a DealBlotter entry from XML
     *
     * @param parser The XML parser set to the DealBlotter XML element.
     */
    public DealBlotter(XmlParser parser) {
        if (parser == null) {
            throw new IllegalArgumentException("Parser is null");
        }
        try {
            /*-
             * The parser should be positioned on the DealBlotter XML element.
             */
            while (true) {
                // The current event is checked before advancing, so a parser already at event 1
                // ends the loop at once.
                int nodeType = parser.getEventType();
                if (nodeType == 1) break;
                nodeType = parser.next();

                // Event 2 is read as an element with its text. Event 3 is a closing element, and
                // only the closing DealBlotter element ends the loop.
                if (nodeType == 2) {
                    String name = parser.getName();
                    String value = parser.nextText();
                    if ("CustomerReference".equalsIgnoreCase(name)) {
                        /* parsed, value ignored */
                        ValueParser.parseLong(value);
                    } else if ("Symbol".equalsIgnoreCase(name)) {
                        symbol = value;
                    } else if ("BuySell".equalsIgnoreCase(name)) {
                        setSide(value);
                    } else if ("ContractValue".equalsIgnoreCase(name)) {
                        contractValue = ValueParser.parseLong(value);
                    } else if ("Price".equalsIgnoreCase(name)) {
                        price = ValueParser.parseDouble(value);
                    } else if ("CounterValue".equalsIgnoreCase(name)) {
                        /* parsed, value ignored */
                        ValueParser.parseDouble(value);
                    } else if ("TradeDate".equalsIgnoreCase(name)) {
                        tradeDate = value;
                    } else if ("ConfirmationNumber".equalsIgnoreCase(name)) {
                        confirmationNumber = value;
                    } else if ("Status".equalsIgnoreCase(name)) {
                        setStatus(value);
                    } else if ("lTID".equalsIgnoreCase(name)) {
                        /* parsed, value ignored */
                        ValueParser.parseLong(value);
                    }
                } else if (nodeType == 3) {
                    String name = parser.getName();
                    if ("DealBlotter".equalsIgnoreCase(name)) break;
                }
            }

        } catch (Exception exception) {
            // Any parse failure becomes an IllegalArgumentException carrying the original message.
            throw new IllegalArgumentException(exception.toString());
        }
        /* Did retriever parse the XML correctly? */
        if (StringUtil.isEmpty(symbol) || StringUtil.isEmpty(confirmationNumber)) {
            // Symbol and confirmation number are both required; without either, no entry is built.
            throw new IllegalArgumentException("Invalid data");
        }

        /* Look up the pair of the symbol: */
        Quote pairInfo = ConnectionManager.getInstance().pairs.findRateByPair(symbol);
        /* Complete other fields by evaluation */
        quantity = (pairInfo != null) ? ((int) contractValue / pairInfo.orderLotSize) : 0;
        digits = 2;

        if (statusCode != null) {
            // This overrides setStatus's text: "O" reads "Open" instead of "Active", and unknown
            // codes show as they are instead of "Inactive".
            statusText = "C".equalsIgnoreCase(statusCode) ? "Closed"
                    : "O".equalsIgnoreCase(statusCode) ? "Open" : statusCode;
        }
    }
}
