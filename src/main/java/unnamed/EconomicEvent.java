/*
 * Holds one economic calendar entry, built either empty with the current time as its timestamp or
 * from an XML parser positioned inside an entry. The parsing constructor reads child element text
 * into the string fields, defaults a missing time, rejects entries without an indicator and
 * derives the timestamp from the date and time as GMT.
 */
package unnamed;

import java.util.Date;

public final class EconomicEvent
{
    public String date;
    public String time;
    public String country;
    public String indicator;
    public String period;
    public String previous;
    public String forecast;
    long timestamp;
    
    public EconomicEvent() {
        this.date = null;
        this.time = null;
        this.country = null;
        this.indicator = null;
        this.period = null;
        this.previous = null;
        this.forecast = null;
        // Milliseconds since the epoch at construction, as Date.getTime gives.
        this.timestamp = new Date().getTime();
    }
    
    public EconomicEvent(final XmlParser xmlParser) {
        if (xmlParser == null) {
            throw new IllegalArgumentException("Parser is null");
        }
        try {
            // read child elements until the closing EconomicCalendar tag or the end of input
            while (xmlParser.next() != 1) {
                final int eventType = xmlParser.getEventType();
                if (eventType == 2) {
                    final String name = xmlParser.getName();
                    // The text is read before the name is checked, so every start element, known
                    // or not, has its content consumed and the loop resumes after its end.
                    final String text = xmlParser.nextText();
                    if ("Date".equalsIgnoreCase(name)) {
                        // Only date and time are trimmed, because they are joined and parsed into
                        // the timestamp; the other fields keep the text as it was read.
                        this.date = text.trim();
                        continue;
                    }
                    if ("Time".equalsIgnoreCase(name)) {
                        this.time = text.trim();
                        continue;
                    }
                    if ("Country".equalsIgnoreCase(name)) {
                        this.country = text;
                        continue;
                    }
                    if ("Indicator".equalsIgnoreCase(name)) {
                        this.indicator = text;
                        continue;
                    }
                    if ("Period".equalsIgnoreCase(name)) {
                        this.period = text;
                        continue;
                    }
                    if ("Previous".equalsIgnoreCase(name)) {
                        this.previous = text;
                        continue;
                    }
                    if ("Forecast".equalsIgnoreCase(name)) {
                        this.forecast = text;
                    }
                    continue;
                }
                if (eventType == 3 && "EconomicCalendar".equalsIgnoreCase(xmlParser.getName())) {
                    break;
                }
            }
        }
        catch (Exception ex) {
            // Any parser or I/O failure reaches callers as an IllegalArgumentException that
            // carries the original exception's text.
            throw new IllegalArgumentException(ex.toString());
        }
        if (StringUtil.isEmpty(this.time)) {
            this.time = "0:00";
        }
        if (StringUtil.isEmpty(this.indicator)) {
            throw new IllegalArgumentException("Invalid data");
        }
        // Joins date and time with a comma and a space, so a date D with no Time element becomes
        // "D, 0:00" before GMT parsing.
        this.timestamp = ValueParser.parseGmtDate(new StringBuffer(String.valueOf(this.date)).append(", ").append(this.time).toString()).getTime();
    }
}
