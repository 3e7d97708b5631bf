package unnamed;

/**
 * Base class for all Graphs on the <c>AppForm</c>
 * 
 *
 */
public abstract class ChartIndicator extends Rectangle {
		
		protected int    left;
		protected int    visibleCount;
        protected double upperBound;
        protected double lowerBound;
        protected int    upColor;
        protected int    upGradientColor;
        protected int    downColor;
        protected int    downGradientColor;
        
        // Constructor
        public ChartIndicator(int x, int y, int width, int height) {
        	super(x, y, width, height);
        	// NaN marks that no range has been set yet.
        	this.upperBound  = Double.NaN;
            this.lowerBound = Double.NaN;
        }
 
        public abstract void layout(int x, int y);
        
        /**
         * @return Highest visible value in this Panel (drawn at the top)
         */
        public abstract double highestValue();
        
        /**
         * @return Lowest visible value in this Panel (drawn at the bottom)
         */
        public abstract double lowestValue();
    	
        /**
         * Set the limits for the Panel
         * @param upper The upper limit, drawn at the top
         * @param lower The lower limit, drawn at the bottom
         */
        public void setRange(double upper, double lower) {
    		this.upperBound  = upper;
    		this.lowerBound = lower;
    	}
        
        /**
         * @return The number of data points (-1: any number), not pixels
         */
        public abstract int size();
}
