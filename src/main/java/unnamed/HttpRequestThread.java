package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Fetches chart bars for one symbol and period over HTTP GET into owner.rateStore, then calls
 * owner.onChartFinished with null on success or with the exception.
 */
public final class HttpRequestThread extends Thread
{
	private ConnectionManager owner;

	HttpConnection	connection;
	InputStream		stream;
	private InflaterStream	inflaterstream;
	volatile boolean	cancelled;

	private String	symbol;
	private int		period;
	private boolean	encoded;
	private int		mode;
	private String userId;

	public HttpRequestThread(ConnectionManager owner,
		String symbol, int period, boolean encoded,
		String userId, int mode)
	{
		this.connection = null;
		this.stream = null;
		this.owner = owner;
		this.symbol = symbol;
		this.period = period;
		this.encoded = false;
		this.mode = mode;
		this.userId = userId;
	}

	/**
	 * Joins the fields with '|' and hex-encodes the result as the param value, for example
	 * "0|SYM|ONE_MINUTE|user|P" before encoding. An unmatched period gives an empty field.
	 */
	private String buildParams()
	{
		final String mode_list[] = {"P", "L", "L"};
		StringBuffer request = new StringBuffer("param=");
		StringBuffer elements = new StringBuffer();
		//
		//	Build parameter string:
		//
		//	0 - Encoding flag (0 or 2)
		//	1 - Symbol string.
		//	2 - One of the interval period codes.
		//	3 - User ID.
		//	4 - Mode of operation.
		//
		elements.append(encoded ? "2" : "0");
		elements.append("|");
		elements.append(symbol);
		elements.append("|");
		elements.append(ChartCanvas.PERIOD_1M == period ? "ONE_MINUTE" :
			ChartCanvas.PERIOD_5M == period ? "FIVE_MINUTE" :
			ChartCanvas.PERIOD_15M == period ? "FIFTEEN_MINUTE" :
			ChartCanvas.PERIOD_30M == period ? "THIRTY_MINUTE" :
			ChartCanvas.PERIOD_HOUR == period ? "ONE_HOUR" :
			ChartCanvas.PERIOD_DAY == period ? "DAILY" :
			ChartCanvas.PERIOD_WEEK == period ? "WEEKLY" :
			ChartCanvas.PERIOD_MONTH == period ? "MONTHLY" :
			"");
		elements.append("|");
		elements.append(userId);
		elements.append("|");
		elements.append((mode == 0) ? mode_list[0] :
			(mode == 1) ? mode_list[1] :
			(mode == 2) ? mode_list[2] :
			"OOPS!");
		//
		//	Encode the elements as
		//	the request parameter.
		//
		return request.append(HexCodec.encode(elements.toString())).toString();
	}

	public final void run()
	{
		//
		//	Run the chart connection,
		//	and process received
		//	data. Set owner thread
		//	to complete upon exiting.
		//
		stream = null;
		inflaterstream = null;
		try
		{
			// buildParams runs twice; both calls yield the same string because the fields do not
			// change in between.
			System.out.println(new StringBuffer().append("Encoded parameters: ").append(buildParams()).toString());
			connection = (HttpConnection)
				Connector.open(new StringBuffer().append(ConnectionManager.getFxChartUrl()).append("?").append(buildParams()).toString());
			connection.setRequestMethod(HttpConnection.GET);
			// A cancel() that came before the connection was open ends the request here.
			if (cancelled)
			{
				throw new IOException("Cancelled");
			}
			//
			//	Throw an IOException if the
			//	HTTP response code is not
			//	200.
			//
			int code = connection.getResponseCode();
			// Any code other than 200 closes the connection and throws, so the failure reaches the
			// catch block below.
			if (code == HttpConnection.HTTP_OK)
			{
				stream = connection.openInputStream();
				if (stream != null)
				{
					if (encoded)
					{
						//
						//	Use InflaterStream class to handle
						//	the compressed data stream.
						//	Convert server response into chart bars.
						//
						inflaterstream = new InflaterStream(stream);
						// A response that yields no bars is turned into an exception, so the owner
						// is told of an error rather than success.
						if (!owner.rateStore.readItems(inflaterstream))
						{
							throw new Exception("Data error");
						}
						try
						{
							inflaterstream.close();
						}
						catch (Exception e)
						{
						}
					}
					else
					{
						//
						//	Convert server response into chart bars.
						//
						if (!owner.rateStore.readItems(stream))
						{
							throw new Exception("Data error");
						}
					}
					try
					{
						stream.close();
					}
					catch (Exception e)
					{
					}
				}
				try
				{
					connection.close();
				}
				catch (Exception e)
				{
				}
			}
			else
			{
				connection.close();
				connection = null;
				throw new IOException(new StringBuffer().append("HTTP response code: ").append(code).toString());
			}
			// Reached only after the streams and connection are closed.
			owner.onChartFinished(null);
		}
		catch (Exception e)
		{
			// Each close sits in its own try, so one failing close does not skip the others.
			try
			{
				if (inflaterstream != null)
				{
					inflaterstream.close();
				}
			}
			catch (Exception ex)
			{
			}
			try
			{
				if (stream != null)
				{
					stream.close();
				}
			}
			catch (Exception ex)
			{
			}
			try
			{
				connection.close();
			}
			catch (Exception ex)
			{
			}
			if (cancelled)
			{
				owner.rateStore.items.removeAllElements();
			}
			System.out.println(new StringBuffer().append(getClass().getName()).append(": Exception: ").append(e.toString()).toString());
			owner.onChartFinished(e);
		}
	}

	public final void cancel()
	{
		//
		//	Mark the thread as cancelled,
		//	and close the HTTP connection
		//	plus the data reception.
		//
		//	This should cause an exception,
		//	so the run() method will call
		//	onChartFinished() to clean up.
		//
		cancelled = true;
		// connection or stream may still be null if run has not opened them yet; the resulting
		// exception is swallowed here, and run checks the flag once the connection is open.
		try
		{
			connection.close();
			stream.close();
			connection.close();
		}
		catch (Exception ex)
		{
		}
	}
}
