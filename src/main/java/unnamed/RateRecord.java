package unnamed;

/**
 * Plain mutable holder whose fields callers fill directly. A new record holds null or zero in
 * every field except digits, which starts at 2.
 */
public final class RateRecord
{
    public String label;
    public long reference;
    public String expiry;
    public String unit;
    public int lots;
    public double value;
    public String source;
    public String target;
    public int lots1;
    public double ratio;
    public String code;
    public String region;
    public int lots2;
    public double amount;
    public String note;
    public double low;
    public double high;
    public int kind;
    public int digits;
    
    public RateRecord() {
        this.label = null;
        this.reference = 0L;
        this.expiry = null;
        this.unit = null;
        this.lots = 0;
        this.value = 0.0;
        this.source = null;
        this.target = null;
        this.lots1 = 0;
        this.ratio = 0.0;
        this.code = null;
        this.region = null;
        this.lots2 = 0;
        this.amount = 0.0;
        this.note = null;
        this.low = 0.0;
        this.high = 0.0;
        this.kind = 0;
        this.digits = 2;
    }
}
