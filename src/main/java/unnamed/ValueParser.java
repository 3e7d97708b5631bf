package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class ValueParser
{
    /** Group separator */
    private static String groupSeparator = " ";

    /**
     * String to <code>double</code>.
     * @param src the string to parse.
     * @return the corresponding double value, or 0 if it cannot be parsed.
     */
    public static double parseDouble(String src)
    {
        // Any failure, including a null string, yields 0, so a real 0.0 cannot be told apart from
        // bad input.
        try
        {
            return Double.parseDouble(src);
        }
        catch (Exception e)
        {
            return 0.0;
        }
    }

    /**
     * String to <code>int</code>.
     * @param src the string to parse.
     * @return the corresponding int value, or 0 if it cannot be parsed.
     */
    public static int parseInt(String src)
    {
        // Like parseDouble: null, empty or out-of-range text all come back as 0.
        try
        {
            return Integer.parseInt(src);
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * String to <code>long</code>.
     * @param src the string to parse.
     * @return the corresponding long value, or 0 if it cannot be parsed.
     */
    public static long parseLong(String src)
    {
        // Values outside the long range, null and non-numeric text all return 0.
        try
        {
            return Long.parseLong(src);
        }
        catch (Exception e)
        {
            return 0L;
        }
    }

    /**
     * String to boolean
     * @param src the string to parse.
     * @return the corresponding boolean value.
     */
    public static boolean parseBoolean(String src)
    {
        try
        {
            // A null src throws here and ends in the catch, so null reads as false.
            if (src.equalsIgnoreCase("true"))
            {
                return true;
            }
            else if (src.equalsIgnoreCase("false"))
            {
                return false;
            }
            else
            {
                // Other text falls back to an integer test: "1" or "-3" give true, "0" or "yes"
                // give false.
                return (0 != parseInt(src));
            }
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Parses a date in the GMT time zone from a string that looks like this:
     * "6/22/2004, 5:14"
     * @param str the string to be parsed as a date.
     * @return the corresponding date, or the current date if parsing fails.
     */
    public static Date parseGmtDate(String str)
    {
        // Seconds and milliseconds are not set below, so they keep the values of the current time.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        try
        {
            /* "6/22/2004, 5:14" */

            int pos1 = str.indexOf('/');
            // If a separator is missing, indexOf returns -1 and substring throws, which leads to
            // the current date being returned.
            int month = ValueParser.parseInt(str.substring(0, pos1));
            // Calendar months start at 0, so "6" becomes 5 (June).
            calendar.set(Calendar.MONTH, month - 1);
            int pos2 = str.indexOf('/', pos1 + 1);
            int day = ValueParser.parseInt(str.substring(pos1 + 1, pos2));
            calendar.set(Calendar.DAY_OF_MONTH, day);
            int pos3 = str.indexOf(',', pos2 + 1);
            int year = ValueParser.parseInt(str.substring(pos2 + 1, pos3));
            calendar.set(Calendar.YEAR, year);
            // The +2 skips the comma and the following space: "2004, 5:14" gives hour text "5".
            int pos4 = str.indexOf(':', pos3 + 2);
            int hour = ValueParser.parseInt(str.substring(pos3 + 2, pos4));
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            // For "6/22/2004, 5:14" this gives month 5, day 22, year 2004, 05:14 GMT.
            int minute = ValueParser.parseInt(str.substring(pos4 + 1,
                                                            str.length()));
            calendar.set(Calendar.MINUTE, minute);
        }
        catch (Exception e)
        {
            System.out.println("Exception Time string: " + str);
            return new Date();
        }
        return calendar.getTime();
    }

    /**
     * Parses a GMT date with a 12-hour clock and an AM/PM suffix.
     * @param str the string to be parsed as a date.
     * @return the corresponding date, or the current date if parsing fails.
     */
    public static Date parseAmPmDate(String str)
    {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        try
        {
            /* "10/3/2005 7:00:00 AM" */

            int pos1 = str.indexOf('/');
            int month = ValueParser.parseInt(str.substring(0, pos1));
            calendar.set(Calendar.MONTH, month - 1);
            int pos2 = str.indexOf('/', pos1 + 1);
            int day = ValueParser.parseInt(str.substring(pos1 + 1, pos2));
            calendar.set(Calendar.DAY_OF_MONTH, day);
            // Unlike parseGmtDate, the year ends at a space, with no comma.
            int pos3 = str.indexOf(' ', pos2 + 1);
            int year = ValueParser.parseInt(str.substring(pos2 + 1, pos3));
            calendar.set(Calendar.YEAR, year);
            int pos4 = str.indexOf(':', pos3 + 1);
            int hour = ValueParser.parseInt(str.substring(pos3 + 1, pos4));

            // 12 o'clock counts as hour 0 before the AM/PM adjustment
            if(hour >= 12) {
                hour = 0;
            }

            int pos5 = str.indexOf(':', pos4 + 1);
            int minute = ValueParser.parseInt(str.substring(pos4 + 1, pos5));
            int pos6 = str.indexOf(' ', pos5 + 1);
            int second = ValueParser.parseInt(str.substring(pos5 + 1, pos6));
            // Only "PM" adds 12; any other suffix is taken as AM. "12:30:00 AM" gives 00:30,
            // "12:30:00 PM" gives 12:30, and "7:00:00 PM" gives 19:00.
            if(str.substring(pos6 + 1, str.length()).equalsIgnoreCase("PM"))
            {
                hour = hour + 12;
            }
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
        }
        catch (Exception e)
        {
            System.out.println("Exception Time string: " + str);
            return new Date();
        }
        return calendar.getTime();
    }

    /**
     * Formats the timestamp for display: keeps the first 16 characters
     * and replaces 'T' with a space.
     * @param time timestamp to be formatted.
     * @param timeOnly not used.
     * @return formatted timestamp.
     */
    public static String formatTimestamp(String time, boolean timeOnly)
    {
        // Inputs shorter than 16 characters have no full date and minute, so they get the same
        // placeholder as empty ones.
        if (StringUtil.isEmpty(time))
        {
            return "No date";
        }
        else if (time.length() < 16)
        {
            return "No date";
        }
        else
        {
            // "2004-06-22T05:14:33" becomes "2004-06-22 05:14"; seconds and zone are dropped.
            String result = time.substring(0, 16);
            result = result.replace('T', ' ');
            return result;
        }
    }

    /**
     * Reformats a decimal number to have certain
     * number of digits beyond the decimal point.
     * @param value the <code>double</code> value to parse.
     * @param afterDotDigits number of digits to have beyond the decimal point.
     * @return formatted decimal value.
     */
    public static String formatDecimal(double value, int afterDotDigits)
    {
        String result = "0.0";
        try
        {
            // Rounded at the last digit kept and written out here: Double.toString gives "4.0E-4"
            // below 0.001, and a computed 1.9999999 would otherwise be cut to 1.99.
            long scale = 1;
            for (int i = 0; i < afterDotDigits; i++)
            {
                scale *= 10;
            }
            long units = (long) Math.floor(Math.abs(value) * scale + 0.5);
            result = (value < 0 && units != 0 ? "-" : "") + units / scale + "." + Long.toString(scale + units % scale).substring(1);

            int dotIndex = result.indexOf('.');

            if (dotIndex == 0)
            {
                result = "0" + result;
            }
            else if (dotIndex == 1)
            {
                char firstChar = result.charAt(0);

                if ((firstChar == '-') || (firstChar == '+'))
                {
                    result = String.valueOf((int) firstChar) + "0" + result.substring(1);
                }
            }
            else if (dotIndex < 0)
            {
                result = result + ".0";
            }

            dotIndex = result.indexOf('.');
            int dotRealIndex = result.length();
            int currentDigits = dotRealIndex - dotIndex - 1;

            // 3.14159 with 2 gives "3.14", 2.5 with 3 gives "2.500", and 2.5 with 0 gives "3".
            if (afterDotDigits <= 0)
            {
                result = result.substring(0, dotIndex);
            }
            else if (afterDotDigits != currentDigits)
            {
                if (afterDotDigits > currentDigits)
                {
                    while (afterDotDigits > currentDigits)
                    {
                        result += "0";
                        currentDigits++;
                    }
                }
                else /* afterDotDigits < currentDigits */
                {
                    result = result.substring(0, dotIndex + afterDotDigits + 1);
                }
            }
        }
        catch (Exception e)
        {
        }

        return result;
    }

    /**
     * Reformats the decimal number to include thousand separators.
     * @param value the <code>double</code> value to format.
     * @param afterDotDigits number of digits to have beyond the decimal point.
     * @return formatted decimal value.
     */
    public static String formatGrouped(double value, int afterDotDigits)
    {
        String result = formatDecimal(value, afterDotDigits);

        int dotIndex = result.indexOf('.');
        // Groups are counted leftward from the dot, or from the end when formatDecimal dropped the
        // fraction.
        int startIndex = (dotIndex < 0) ? result.length() - 3 : dotIndex - 3;
        // A leading minus sign is not a digit, so no separator is placed right after it.
        int minIndex = (result.charAt(0) == '-') ? 1 : 0;

        // Inserting at i only shifts the characters to its right, so the lower indices still
        // visited stay valid. For example, 1234567.5 with 2 becomes "1 234 567.50".
        for (int i = startIndex; i > minIndex; i -= 3)
        {
            String front = result.substring(0, i);
            String back = result.substring(i);
            result = front + groupSeparator + back;
        }
        return result;
    }

    /**
     * Builds a new parser over a UTF-8 copy of the root element's content. The source parser is
     * advanced by these calls. Null comes back for a null input or any failure.
     */
    public static XmlParser cloneDocument(XmlParser doc)
    {
        if (doc == null)
        {
            return null;
        }
        try
        {
            // The source must still be at event 0 and must move straight to a start tag (2).
            doc.require(0, null, null);
            doc.next();
            doc.require(2, null, null);
            String xmlStr = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + doc.nextText();

            if (xmlStr.length() <= 0)
            {
                return null;
            }

            XmlParser res = new XmlParser();
            byte bytes[] = xmlStr.getBytes("UTF-8");
            InputStream in = new ByteArrayInputStream(bytes);
            res.setInput(in, null);
            return res;
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
