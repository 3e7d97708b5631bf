/*
 * Holds the outcome of a deal request: the parsing constructor fills its fields from an
 * objDealResponse document, and toString turns them into a message for the user. Fields whose tags
 * are missing keep their defaults, so a reply with no Success tag reads as an error.
 */
package unnamed;

// Parses a deal placement response: success flag,
// confirmation number, and error details as a single object.
public final class DealResult
{
	boolean success = false;
	String errorDescription = "Server returned error";
	int errorNumber = 12;
	
	private String confirmation = "";
	String confirmationNumber = "";
	
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("Deal operation completed.\n");
		
		buf.append("Result: ");
		if (success)
		{
			buf.append("Success\n");
			buf.append("Deal ");
			// Line breaks in the number become spaces so the "Deal ... placed." sentence stays on
			// one line.
			buf.append(confirmationNumber.replace('\n', ' '));
			buf.append(" placed.\n");
			buf.append("Confirmation: ");
			buf.append(confirmation);
		}
		else
		{
			buf.append("Error.\n");
			buf.append("Description: ");
			buf.append(errorDescription);
		}
		
		return buf.toString();
	}

	public DealResult()
	{
	}
	
	public DealResult(XmlParser parser)
	{
		if (parser == null)
		{
			throw new IllegalArgumentException("Parser is null");
		}
		
		try
		{
			parser.require(0, null, null); // start of document
			parser.next();
			parser.require(2, null, "objDealResponse"); // start tag
			
			// read child tags until the end of the document
			while (parser.next() != 1)
			{
				// Only start tags are read; text, end tags and other events are passed over.
				int status = parser.getEventType();
				if (status == 2)
				{
					String tagName = parser.getName();
					String value = parser.nextText();
					
					if ("Success".equalsIgnoreCase(tagName))
					{
						success = ValueParser.parseBoolean(value);
					}
					else if ("ErrorDescription".equalsIgnoreCase(tagName))
					{
						errorDescription = value;
					}
					else if ("ErrorNumber".equalsIgnoreCase(tagName))
					{
						errorNumber = ValueParser.parseInt(value);
					}
					else if ("Confirmation".equalsIgnoreCase(tagName))
					{
						confirmation = value;
					}
					else if ("ConfirmationNumber".equalsIgnoreCase(tagName))
					{
						confirmationNumber = value;
					}
					else if ("CustomerDealRef".equalsIgnoreCase(tagName))
					{
						ValueParser.parseDouble(value);
					}
				}
			}
			
			// Only an empty ErrorDescription tag triggers the lookup by errorNumber; when the tag
			// is absent the preset text is kept.
			if (StringUtil.isEmpty(errorDescription))
			{
				errorDescription = OrderService.getErrorMessage(errorNumber);
			}
		} catch (Exception ex)
		{
			// Any parse failure, including a wrong root tag, reaches the caller as an
			// IllegalArgumentException.
			throw new IllegalArgumentException(ex.toString());
		}
	}
}
