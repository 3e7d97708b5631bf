/*
 * Parses a character stream of '$'-terminated records into OHLC bars, held in the shared items
 * vector. The two readItems overloads run the same loop, one over an InflaterStream and one over a
 * plain InputStream. Each call clears the list first, so it only ever holds bars from the latest
 * read.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ItemListParser
{
	public Vector	items;

	public ItemListParser()
	{
		items = new Vector();
	}

	public final boolean readItems(InflaterStream stream)
	{
		boolean okay;
		int ch;
		String text;
		OhlcBar bar;
		StringBuffer buffer = new StringBuffer();
		String fields[];
		try
		{
			items.removeAllElements();
			while (true)
			{
				ch = stream.read();
				// The end of the stream also closes the current record, so a last record with no
				// trailing '$' is still parsed.
				if ((ch == '$') || (ch == -1))
				{
					text = buffer.toString();
					buffer.setLength(0);
					//
					//	Parse received string.
					//
					if (!StringUtil.isEmpty(text))
					{
						// Field 0 is the time and fields 1 to 4 are open, high, low and close. A
						// record with fewer fields, or an unparsable number, throws an exception
						// that only the IOException handler below does not catch.
						fields = ServerResponse.splitOnBackslash(text, '\\');
						bar = new OhlcBar();
						bar.time = ValueParser.parseAmPmDate(fields[0]);
						bar.open = Double.parseDouble(fields[1]);
						bar.high = Double.parseDouble(fields[2]);
						bar.low = Double.parseDouble(fields[3]);
						// Each bar goes to index 0, so the list ends up in reverse order: "A$B$"
						// gives [B, A].
						bar.close = Double.parseDouble(fields[4]);
						//
						//	Insert OHLC bar at the start
						//	of the list.
						//
						items.insertElementAt(bar, 0);
					}
					if (ch == -1)
					{
						break;
					}
				}
				else
				{
					buffer.append((char) ch);
				}
			}
		}
		catch (IOException e)
		{
			// A read failure drops the bars parsed so far, so the method returns false.
			items.removeAllElements();
		}
		okay = (items.size() > 0) ? true : false;
		return okay;
	}

	public final boolean readItems(InputStream stream)
	{
		boolean okay;
		int ch;
		String text;
		OhlcBar bar;
		StringBuffer buffer = new StringBuffer();
		String fields[];
		try
		{
			items.removeAllElements();
			while (true)
			{
				ch = stream.read();
				if ((ch == '$') || (ch == -1))
				{
					text = buffer.toString();
					buffer.setLength(0);
					//
					//	Parse received string.
					//
					if (!StringUtil.isEmpty(text))
					{
						fields = ServerResponse.splitOnBackslash(text, '\\');
						bar = new OhlcBar();
						bar.time = ValueParser.parseAmPmDate(fields[0]);
						bar.open = Double.parseDouble(fields[1]);
						bar.high = Double.parseDouble(fields[2]);
						bar.low = Double.parseDouble(fields[3]);
						bar.close = Double.parseDouble(fields[4]);
						//
						//	Insert OHLC bar at the start
						//	of the list.
						//
						items.insertElementAt(bar, 0);
					}
					if (ch == -1)
					{
						break;
					}
				}
				else
				{
					buffer.append((char) ch);
				}
			}
		}
		catch (IOException e)
		{
			items.removeAllElements();
		}
		okay = (items.size() > 0) ? true : false;
		return okay;
	}
}
