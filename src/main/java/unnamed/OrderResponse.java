/*
 * Holds the outcome of an order request and turns it into a message for the user. The parser
 * constructor reads an XML document with an objPlaceOrderResponse root and takes the text of each
 * known child element. The no-argument constructor leaves a failure with error number 12 and a
 * generic description.
 */
package unnamed;

public final class OrderResponse
{
      public boolean success                = false;
      String errorDescription               = "Server returned error";
      int errorNumber                       = 12;
      long customerOrderReference           = 0;
      String customerDealRef                = "";


      public OrderResponse()
      {
      }


      /**
       * Error text appears only on failure; a successful result reports just Success.
       */
      public final String toString()
      {
            StringBuffer buf = new StringBuffer();
            buf.append("Order operation completed.\n");
            buf.append("Result: ");
            if (success)
            {
                  buf.append("Success\n");
            } else {
                  buf.append("Error.\n");
                  buf.append("Description: ");
                  buf.append(errorDescription);
            }
            return buf.toString();
      }


      public OrderResponse(XmlParser parser)
      {
            if (parser == null)
            {
                  throw new IllegalArgumentException("Parser is null");
            }

            // Without an ErrorDescription element the message comes from the error number.
            errorDescription = null;
            try
            {
                  // 0 = document start, 1 = document end, 2 = start tag
                  parser.require(0, null, null);
                  parser.next();
                  parser.require(2,
                              null,
                              "objPlaceOrderResponse");

                  // Scans every start tag until the document ends, so element order does not
                  // matter. A repeated element keeps its last value, and the text of unknown tags
                  // is read and ignored.
                  while (true)
                  {
                        int ev = parser.next();
                        if (ev == 1)
                        {
                              break;
                        }
                        ev = parser.getEventType();
                        if (ev == 2)
                        {
                              String tagName = parser.getName();
                              // Reads the element's text before matching the name, so every start
                              // tag's text is consumed here, whether or not it is recognised.
                              String data = parser.nextText();
                              if ("Success".equalsIgnoreCase(tagName))
                              {
                                    success = ValueParser.parseBoolean(data);
                              } else if ("ErrorDescription".equalsIgnoreCase(tagName))
                              {
                                    errorDescription = data;
                              } else if ("ErrorNumber".equalsIgnoreCase(tagName))
                              {
                                    errorNumber = ValueParser.parseInt(data);
                              } else if ("CustomerOrderReference".equalsIgnoreCase(tagName))
                              {
                                    customerOrderReference = ValueParser.parseLong(data);
                              } else if ("OrderConfirmation".equalsIgnoreCase(tagName))
                              {
                              } else if ("CustomerDealRef".equalsIgnoreCase(tagName))
                              {
                                    customerDealRef = data;
                              }
                        }
                  }

                  // With no description, the message follows errorNumber, which stays 12, Unknown
                  // error, if no ErrorNumber element arrives.
                  if (StringUtil.isEmpty(errorDescription))
                  {
                        errorDescription = OrderService.getErrorMessage(errorNumber);
                  }
            } catch (Exception ex) {
                  // Any parse or number-format failure surfaces as an IllegalArgumentException
                  // carrying the original exception's text.
                  throw new IllegalArgumentException(ex.toString());
            }
      }
}
