package unnamed;

/**
 * Plain mutable holder whose fields callers fill directly. A new record holds null or zero in
 * every field except version, which starts at 2.
 */
public final class RateRecord
{
    public String label;
    public long timestamp;
    public String title;
    public String unit;
    public int digits;
    public double value;
    public String source;
    public String target;
    public int count;
    public double ratio;
    public String code;
    public String region;
    public int level;
    public double amount;
    public String note;
    public double low;
    public double high;
    public int kind;
    public int version;
    
    public RateRecord() {
        this.label = null;
        this.timestamp = 0L;
        this.title = null;
        this.unit = null;
        this.digits = 0;
        this.value = 0.0;
        this.source = null;
        this.target = null;
        this.count = 0;
        this.ratio = 0.0;
        this.code = null;
        this.region = null;
        this.level = 0;
        this.amount = 0.0;
        this.note = null;
        this.low = 0.0;
        this.high = 0.0;
        this.kind = 0;
        this.version = 2;
    }
}
