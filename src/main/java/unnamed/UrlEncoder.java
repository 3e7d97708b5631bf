package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/*
 * Provides an URL encoding support.
 */
public final class UrlEncoder {
	/**
	 * One flag per char code from 0 to 255. Characters at 256 and above always fail the bounds
	 * check and are encoded.
	 */
	private static boolean[] safeChars = new boolean[256];
	private static String charset = null;
	
	static {
		// Digits from 0 to 9 are always safe
		for (int i = '0'; i <= '9'; i++) {
			safeChars[i] = true;
		}
		// Capital letters from A to Z
		for (int i = 'A'; i <= 'Z'; i++) {
			safeChars[i] = true;
		}
		// Small letters from a to z
		for (int i = 'a'; i <= 'z'; i++) {
			safeChars[i] = true;
		}
		// Special characters that stay unencoded
		safeChars[' '] = true;
		safeChars['-'] = true;
		safeChars['_'] = true;
		safeChars['.'] = true;
		safeChars['*'] = true;
		// Set the default charset
		charset = "UTF-8";
	}
	
	private UrlEncoder() {
	} 
	
	/**
     * Returns the URL-encoded characters contained in the input string.
     * @return the new string with the desired characters encoded.
     */
	public static String encode(String url) {
		String encoded = null;
		try {
			encoded = encodeWithCharset(url, charset);
		} catch (UnsupportedEncodingException e) {
			// Return null if the charset is not supported
		}
		return encoded;
	}
	
	/**
	 * Returns the same string instance when nothing changed. A space becomes '+'. Other characters
	 * are converted to bytes in the charset and each byte is written as %XX. In UTF-8, 'é' becomes
	 * "%C3%A9".
	 */
	private static String encodeWithCharset(String url, String charset) throws UnsupportedEncodingException {
        boolean needToChange = false;
        boolean wroteUnencodedChar = false;
        StringBuffer sb = new StringBuffer(url.length());
        OutputStreamWriter writer = null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(10);
        // Try to create an output stream
        writer = new OutputStreamWriter(buffer, charset);
        // Process each symbol
        for (int i = 0; i < url.length(); i++) {
            int character = url.charAt(i);
            // Safe characters are written as is
            if (character < safeChars.length && safeChars[character]) {
                wroteUnencodedChar = true;
                // Replace whitespace with a plus sign
                if (character == ' ') {
                	character = '+';
                	needToChange = true;
                }
                sb.append((char)character);
            } else {
                try {
                	// Write the bad chars
                    if (wroteUnencodedChar) {
                        writer = new OutputStreamWriter(buffer, charset);
                        wroteUnencodedChar = false;
                    }
                    writer.write(character);
                    // Write the low surrogate of a surrogate pair
                    char next;
                    // A valid surrogate pair is written in one go so the charset encodes the full
                    // code point. A lone high surrogate is written by itself.
                    if (character >= 0xD800 && character <= 0xDBFF
                            && i + 1 < url.length()
                            && (next = url.charAt(i + 1)) >= 0xDC00 && next <= 0xDFFF) {
                        writer.write(next);
                        i++;
                    }
                    // Save the encoded value in the internal memory
                    writer.flush();
                } catch(IOException ioe) {
                    // Ignore
                    buffer.reset();
                    continue;
                }
                // Encode and append the bad character
                byte[] ba = buffer.toByteArray();
                for (int j = 0; j < ba.length; j++) {
                    // Append the percent sign
                    sb.append('%');
                    // Convert it to hexadecimal value
                    char ch = toHexDigit(((ba[j] >> 4) & 0xF), 16);
                    // Append converted digit as uppercase letter
                    ch = (isAsciiLetter(ch)) ? (char)((ch - 'a') + 'A') : ch;
                    sb.append(ch);
                    ch = toHexDigit((ba[j]) & 0xF, 16);
                    ch = (isAsciiLetter(ch)) ? (char)((ch - 'a') + 'A') : ch;
                    sb.append(ch);
                }
                // Reset the stream
                buffer.reset();
                needToChange = true;
            }
        }
        return (needToChange) ? sb.toString() : url;
    }
	
	/**
	 * 'W' is ten below 'a', so 10 maps to 'a' and 15 to 'f'. Values outside 0 to radix-1 give
	 * '\0'.
	 */
	private static char toHexDigit(int value, int radix) {
		if (value < radix && value >= 0) {
			// Convert to char value
			if (value < 10) {
				return (char)(value + '0');
			} else {
				// Convert to lowercase letter
				return (char)(value + 'W');
			}
		}
        return '\0';
    }
	
	private static boolean isAsciiLetter(char character) {
		if (character >= 'a' && character <= 'z') {
			return true;
		}
		if (character >= 'A' && character <= 'Z') {
			return true;
		}
		return false;
	}
}
