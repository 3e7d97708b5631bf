/*
 * Static string helpers for splitting on a delimiter, testing for empty strings and building
 * random alphanumeric strings.
 */
package unnamed;

import java.util.Date;
import java.util.Random;
import java.util.Vector;

public class StringUtil 
{
  public StringUtil()
  {
  }

  /**
   * A null or empty source gives an empty Vector. A missing or empty delimiter gives the whole
   * source as one element. Adjacent and trailing delimiters produce empty elements, so
   * split("a,,b,", ",") gives "a", "", "b", "".
   */
  public static Vector split(String source, String delimeter)
  {
	Vector splitList = new Vector(0);
    if (source != null && source.length() > 0)
    {
      if ((delimeter == null) || (delimeter.length() <= 0) || (source.indexOf(delimeter) < 0))
      {
        splitList.addElement(source);
        return splitList;
      }

      int startIdx;
      int currPos = startIdx = source.indexOf(delimeter);
      // The first search result goes to currPos only; the scan itself starts from position 0.
      startIdx = 0;
      int delimLength = delimeter.length();

      while (currPos >= 0)
      {
        if (currPos == startIdx)
          splitList.addElement("");
        else
          splitList.addElement(source.substring(startIdx, currPos));
        startIdx = currPos + delimLength;
        currPos = source.indexOf(delimeter, startIdx);
      }

      splitList.addElement(source.substring(startIdx, source.length()));
    }

    return splitList; 
  }

  public static boolean isEmpty(String source)
  {
    if (source == null || source.length() <= 0)
      return true;

    return false;
  }

  /**
   * Builds iterationCount characters drawn from a 36-character set of capital letters and digits,
   * using a Random seeded with the current time.
   */
  public static String randomString(int bytesPerElement, int iterationCount)
  {
    String ranStr = "";
    int alphLength = "QWERTYUIOPASDFGHJKLZXCVBNM1234567890".length();
    Date date = new Date();

    Random rand = new Random(date.getTime());
    int tmpVal;
    for(int j = 0; j < iterationCount; j++)
    {
    	// Math.abs keeps the index in range because nextInt can be negative. The loop builds
    	// iterationCount characters.
    	tmpVal = Math.abs(rand.nextInt()  % alphLength);
    	ranStr += "QWERTYUIOPASDFGHJKLZXCVBNM1234567890".substring(tmpVal, tmpVal + 1);
    }
    
    return ranStr;
  }

  int value;

  StringUtil(int x, int y, int wid, int hgt, int value)
  {
    this.value = value;
  }
}
