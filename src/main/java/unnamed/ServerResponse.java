/*
 * Reads a subscription reply into an error code, message and success flag, and turns the code into
 * display text; it also carries two static string splitters. The constructor starts from a
 * connection failure, -1, so a null parser or a reply without ErrorNo keeps that state, while any
 * parse failure switches to -2.
 */
package unnamed;

import java.util.Vector;

public class ServerResponse
{
    public String message;
    public int errorCode;
    boolean success;

    /**
     * Codes -1, -2, 9102 and 9103 show the server's message when one is present, code 2029 appends
     * it to a fixed prefix, and unlisted codes fall back to a generic connection error.
     */
    public final String getErrorText() {
        switch (errorCode) {
            case 0: return "Successfull";
            case 3: return "Authentication problem";
            case 2001: return "Invalid pair selected";
            case 2029: return "These pairs must be selected: " + message;
            case 4001: return "Request failed";
            case 9100: return "Invalid credentials";
            case 9101: return "Pairs list can not be empty";
            case 9102: return StringUtil.isEmpty(message) ? "Too few pairs selected" : message;
            case 9103: return StringUtil.isEmpty(message) ? "Too many pairs selected" : message;
            case -1: return StringUtil.isEmpty(message) ? "Connection error" : message;
            case -2: return StringUtil.isEmpty(message) ? "Server error" : message;
            default: return "Connection Error";
        }
    }

    public ServerResponse(XmlParser parser) {
        this.errorCode = -1;
        this.message = "Connection Error";
        this.success = false;
        if (parser == null) {
            return;
        }
        try {
            // The reply must open at the document start with the objProductSubscriptionResponse
            // root; otherwise require throws and the response becomes -2.
            parser.require(0, null, null);
            parser.next();
            parser.require(2, null, "objProductSubscriptionResponse");
			do {
                int eventType = parser.next();
				if (eventType != 1) {
					if (parser.getEventType() == 2) {
                        String tagName = parser.getName();
                        // nextText expects a text-only element, so a child with nested tags throws
                        // and ends parsing as a server error; unknown tags are read and ignored.
                        String tagValue = parser.nextText();
                        if ("Message".equalsIgnoreCase(tagName)) {
                            this.message = tagValue;
                        } else if ("Success".equalsIgnoreCase(tagName)) {
                            this.success = ValueParser.parseBoolean(tagValue);
                        } else if ("ErrorNo".equalsIgnoreCase(tagName)) {
                            this.errorCode = ValueParser.parseInt(tagValue);
                        }
                    }
                } else {
                    return;
                }
            } while (1 != 0);
        } catch (Exception e) {
            this.message = "Server Error";
            this.errorCode = -2;
        }
    }

    public ServerResponse() {
    }

    /**
     * Splits on any character of splitCharset and drops empty pieces, so "a,,b;" with ",;" gives a
     * and b. A null or empty charset returns the original in a one-element array, even when it is
     * null; otherwise a null original gives an empty array.
     */
    public static String[] splitByAnyChar(String original, String splitCharset) {
        if (splitCharset == null || splitCharset.length() == 0) {
            String[] sArr = new String[1];
            sArr[0] = original;
            return sArr;
        } else if (original == null) {
            return new String[0];
        } else {
            StringBuffer buffer = new StringBuffer();
            Vector vector = new Vector();
            char[] chs = original.toCharArray();
            for (int i = 0; i < chs.length; i++) {
                if (splitCharset.indexOf(chs[i]) != -1) {
                    if (buffer.length() > 0) {
                        vector.addElement(buffer.toString());
                        buffer.setLength(0);
                    }
                } else {
                    buffer.append(chs[i]);
                }
            }
            if (buffer.length() > 0) {
                vector.addElement(buffer.toString());
            }
            String[] stringArray = new String[vector.size()];
            for (int i2 = 0; i2 < stringArray.length; i2++) {
                stringArray[i2] = (String) vector.elementAt(i2);
            }
            return stringArray;
        }
    }

    /**
     * Splits on the backslash character alone and drops empty pieces, so leading, trailing or
     * repeated backslashes add nothing; null input gives an empty array.
     */
    public static String[] splitOnBackslash(String s, char c) {
        if (s == null) {
            return new String[0];
        }
        StringBuffer buffer = new StringBuffer();
        Vector v = new Vector();
        char[] chs = s.toCharArray();
        for (int i = 0; i < chs.length; i++) {
            if (92 == chs[i]) { // check for backslash
                if (buffer.length() > 0) {
                    v.addElement(buffer.toString());
                    buffer.setLength(0);
                }
            } else {
                buffer.append(chs[i]);
            }
        }
        if (buffer.length() > 0) {
            v.addElement(buffer.toString());
        }
        String[] result = new String[v.size()];
        for (int i2 = 0; i2 < result.length; i2++) {
            result[i2] = (String) v.elementAt(i2);
        }
        return result;
    }
}
