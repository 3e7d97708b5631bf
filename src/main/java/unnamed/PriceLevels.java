/*
 * Chart indicator that draws one labelled horizontal line per price level. The vertical scale
 * comes from the indicator's bounds, or from the levels' own extremes when a bound is NaN.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PriceLevels extends ChartIndicator {

	private double[] values = null;
	private String[] labels = null;
	
	public PriceLevels(double[] levelPoints, String[] levelLabels) {
		super(0, 0, 0, 0);
		
		this.values = levelPoints;
		this.labels = levelLabels;
	}
	
	public final double highestValue() {
		return computeMax();
	}
	
	public final double lowestValue() {
		return computeMin();
	}
	
	/**
	 * NaN entries are skipped. A NaN first value is replaced by the first real one, so [NaN, 3, 1]
	 * gives 3.
	 */
	private double computeMax() {
		if (this.values == null) return 0;
		double v = values[0];
		for (int i = 1; i < this.values.length; i++)
			if (!Double.isNaN(this.values[i]) && (Double.isNaN(v) || this.values[i] > v))
				v = this.values[i]; 
		return v;
	}
	
	private double computeMin() {
		if (this.values == null) return 0;
		double v = values[0];
		for (int i = 1; i < this.values.length; i++)
			if (!Double.isNaN(this.values[i]) && (Double.isNaN(v) || this.values[i] < v))
				v = this.values[i]; 
		return v;		
	}

	public final int size() {
		return -1;
	}

	public final void layout(int width, int height) {
	}

	public final void paint(Graphics g) {
		try
		{
			double topValue = super.upperBound;
			double minValue = super.lowerBound;
			if (Double.isNaN(topValue)) 
				topValue = computeMax();
			if (Double.isNaN(minValue))
				minValue = computeMin();
			
			if (this.values == null) return;
			
			g.setColor(super.foreColor);
			// With height 100, a minimum of 1 and a maximum of 3, the scale is 50, so level 2 is
			// drawn 50 pixels above the bottom edge.
			double vscale = (double)super.height / (topValue - minValue);
			for (int i = 0; i < values.length; i++) {
				if (Double.isNaN(values[i])) {
					continue;
				}
				double y = (double) super.y + (double)super.height
					- (int)Math.ceil( (values[i] - (double)minValue) * vscale);
				g.drawLine(super.x, (int) y, super.x + super.width, (int) y);
				// The label array is indexed in step with the values, and any exception while
				// painting is swallowed.
				if (labels != null)
					g.drawString(this.labels[i], super.x, (int) y, Graphics.BOTTOM | Graphics.LEFT);
			}
		} catch (Exception e) {
		}
	}
}
