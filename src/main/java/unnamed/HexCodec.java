/*
 * Converts text to and from a chained-XOR hex form. encode writes a random starting byte, then the
 * running XOR of that byte with each message byte in turn, each byte as two uppercase hex digits.
 * decode works on an instance whose constructor has drained an InputStream into the inherited
 * buffer. It XORs each pair of adjacent hex-encoded bytes to recover one character.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

public final class HexCodec extends ByteArrayOutputStream
{
    /**
     * Returns "" unless the buffered count of hex characters is even. For example, "1051" decodes
     * as 0x10 ^ 0x51 = 0x41, giving "A"; a single pair has no neighbour, so it gives "".
     */
    public final String decode()
    {
        byte[] buf = this.buf;
        int count = this.count;
        String decodedMessage = "";

        if (buf != null && count % 2 == 0 && buf.length >= count)
        {
            StringBuffer output = new StringBuffer();
            byte[] aHexGroup = new byte[2];
            aHexGroup[0] = buf[0];
            aHexGroup[1] = buf[1];

            byte decodedByte;
            for (int index = 0; index < (count - 3); index += 2)
            {
                aHexGroup[0] = buf[index];
                aHexGroup[1] = buf[index + 1];
                decodedByte = fromHexPair(aHexGroup);

                aHexGroup[0] = buf[index + 2];
                aHexGroup[1] = buf[index + 3];
                decodedByte = (byte) (decodedByte ^ fromHexPair(aHexGroup));
                output.append((char) decodedByte);
            }

            decodedMessage = output.toString();
        }

        return decodedMessage;
    }

    /**
     * Only '0'-'9' and uppercase 'A'-'F' are recognised, and any other byte counts as 0.
     */
    private static byte fromHexPair(byte[] chrs)
    {
        return (byte) ((hexValue(chrs[0]) << 4) | hexValue(chrs[1]));
    }

    /**
     * The high nibble comes first, so 0xA5 becomes "A5". Masking with 0x0F discards the sign bits
     * that the shift copies in from a negative byte.
     */
    private static String toHexPair(byte aByte)
    {
        char[] hexChars = new char[2];
        hexChars[0] = hexDigit((byte) ((aByte >> 4) & 0x000F));
        hexChars[1] = hexDigit((byte) (aByte & 0x000F));
        return new String(hexChars);
    }

    private static char hexDigit(byte digit)
    {
        switch (digit)
        {
            case 0x00:
                return '0';
            case 0x01:
                return '1';
            case 0x02:
                return '2';
            case 0x03:
                return '3';
            case 0x04:
                return '4';
            case 0x05:
                return '5';
            case 0x06:
                return '6';
            case 0x07:
                return '7';
            case 0x08:
                return '8';
            case 0x09:
                return '9';
            case 0x0a:
                return 'A';
            case 0x0b:
                return 'B';
            case 0x0c:
                return 'C';
            case 0x0d:
                return 'D';
            case 0x0e:
                return 'E';
            case 0x0f:
                return 'F';
            default:
                return '0';
        }
    }

    private static byte hexValue(byte hexDigit)
    {
        switch (hexDigit)
        {
            case 0x30:
                return 0;
            case 0x31:
                return 1;
            case 0x32:
                return 2;
            case 0x33:
                return 3;
            case 0x34:
                return 4;
            case 0x35:
                return 5;
            case 0x36:
                return 6;
            case 0x37:
                return 7;
            case 0x38:
                return 8;
            case 0x39:
                return 9;
            case 0x41:
                return 10;
            case 0x42:
                return 11;
            case 0x43:
                return 12;
            case 0x44:
                return 13;
            case 0x45:
                return 14;
            case 0x46:
                return 15;
            default:
                return 0;
        }
    }

    /**
     * For example, with a random start of 0x10, "A" (0x41) yields "10" and then 0x10 ^ 0x41 =
     * 0x51, giving "1051". Each call picks a new start, so the same message encodes differently
     * each time.
     */
    public static String encode(String message)
    {
        if (StringUtil.isEmpty(message)) return "";

        StringBuffer hexEncodedMessage = new StringBuffer();
        byte encrKeyChar = (byte) new Random().nextInt();
        byte[] messageBytes = message.getBytes();
        byte newVal;

        hexEncodedMessage.append(toHexPair(encrKeyChar));
        for (int i = 0; i < message.length(); i++)
        {
            newVal = messageBytes[i];
            encrKeyChar ^= newVal;
            hexEncodedMessage.append(toHexPair(encrKeyChar));
        }

        return hexEncodedMessage.toString();
    }

    /**
     * Copies every byte until read returns -1. Any Throwable, including a checked IOException, is
     * passed on unchanged through rethrow.
     */
    public HexCodec(InputStream input)
    {
        int value;
        try
        {
            while ((value = input.read()) != -1)
                write(value);
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    // Rethrows any exception, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
