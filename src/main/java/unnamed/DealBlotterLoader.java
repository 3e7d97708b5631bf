package unnamed;

import java.util.Vector;

public final class DealBlotterLoader {
  /**
   * Deal storage object.
   */
  public Vector deals = new Vector(0);

  /**
   * Load deals from the parsed document.
   */
  final boolean loadDeals(final XmlParser parser) {
    // Old deals are cleared first, so a null parser or a failed parse leaves the list empty or
    // partial.
    deals.removeAllElements();

    // Check parser
    if (parser == null) {
      return false;
    }

    // Parse deal records
    boolean ok = true;
    // An error from the parser itself ends the walk. Deals read so far stay, and ok is cleared.
    try {
      final XmlParser p = ValueParser.cloneDocument(parser);
      Quote quote;
      // Walk the document and read every DealBlotter element
      while (p.next() != 1) {
        if (p.getEventType() == 2 && "DealBlotter".equalsIgnoreCase(p.getName())) {
          try {
            DealBlotter deal = new DealBlotter(p);
            // digits takes the quote's digits value, or 2 when the symbol has no quote.
            if ((quote = ConnectionManager.getInstance().pairs.findRateByPair(deal.symbol)) != null) {
              deal.digits = quote.digits;
            }
            else {
              deal.digits = 2;
            }
            deals.addElement(deal);
          }
          catch (Exception ext) {
            // A bad record is skipped and the result becomes false, but later records are still
            // read.
            ok = false;
          }
        }
      }
    }
    catch (Exception ext) {
      ok = false;
    }
    deals.trimToSize();

    System.out.println("Deals: " + deals.size() + " items");

    return ok;
  }

}
