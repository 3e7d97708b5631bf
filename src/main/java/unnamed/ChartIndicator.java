package unnamed;

/**
 * Base class for all Graphs on the <c>AppForm</c>
 * 
 *
 */
public abstract class ChartIndicator extends Rectangle {
		
		protected int    left;
		protected int    top;
        protected double lowValue;
        protected double highValue;
        protected int    upColor;
        protected int    upGradientColor;
        protected int    downColor;
        protected int    downGradientColor;
        
        // Constructor
        public ChartIndicator(int x, int y, int width, int height) {
        	super(x, y, width, height);
        	// NaN marks that no range has been set yet.
        	this.lowValue  = Double.NaN;
            this.highValue = Double.NaN;
        }
 
        public abstract void layout(int x, int y);
        
        /**
         * @return Minimal quote value in this Panel
         */
        public abstract double minValue();
        
        /**
         * @return Maximum quote value in this Panel
         */
        public abstract double maxValue();
    	
        /**
         * Set the limits for the Panel
         * @param lowLimit The low limit
         * @param highLimit The high limit
         */
        public void setRange(double lowLimit, double highLimit) {
    		this.lowValue  = lowLimit;
    		this.highValue = highLimit;
    	}
        
        /**
         * @return The size of the Panel in pixels 
         */
        public abstract int size();
}
