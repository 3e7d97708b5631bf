package unnamed;

import org.kxml2.io.KXmlParser;

/**
 * The XML pull parser every server reply is read with (kXML2's).
 */
public class XmlParser extends KXmlParser
{
}
