package unnamed;

import java.util.Date;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Provides an embedded charting widget for an application.
 */
public final class ChartCanvas extends Widget {
    /**
     * Draws the main series data.
     */
    private ChartPanel mainPane;
    /**
     * Draws the indicator series data.
     */
    private ChartPanel indicatorPane;
    /**
     * Draw the time information.
     */
    private DateAxis timeAxis;
    /**
     * Draw the price scale to the right.
     */
    private AxisScale priceAxis;
    /**
     * Draw the indicator scale to the right.
     */
    private AxisScale indicatorAxis;
    /**
     * Draw the chart grid lines.
     */
    private GridLines grid;
    /**
     * Draw the header of the chart. Configurable.
     */
    private HeaderBar header;
    /**
     * Displays the current price information.
     */
    private PriceLabel infoBox;
    // Members
    /**
     * The price series.
     */
    private double[] openPrices;
    private double[] highPrices;
    private double[] lowPrices;
    private double[] closePrices;
    private Date[]   times;
    private Quote    selectedSymbol;
    // Settings
    /**
     * 1 minute, 5 minutes, 15 minutes, 30 minutes,
     * hour, day, week and month-based time frames
     * to be applied for the current quote.
     */
    private int  timeframe;
    /**
     * One of TYPE_CANDLE, TYPE_LINE, TYPE_OHLC.
     */
    private int  seriesType;
    /**
     * Bit combination of the indicator flags drawn on the main pane.
     */
    private int  indicators;
    private int  overlay;
    private int  barWidth;
    private int  lastX;
    private int  lastY;
    private boolean     dragging;
    private boolean     visible = true;
    private ConnectionManager  dataStore;
    // Timer information
    private Timer           refreshTimer;
    /**
     * Candle series type flag.
     */
    public static int        TYPE_CANDLE = 0x1;
    /**
     * Line series type flag.
     */
    public static int        TYPE_LINE = 0x2;
    /**
     * Bar series type flag.
     */
    public static int        TYPE_OHLC = 0x3;
    /**
     * 1 minute quotes history type flag.
     */
    public static int        PERIOD_1M = 0x1;
    /**
     * 5 minutes quotes history type flag.
     */
    public static int        PERIOD_5M = 0x2;
    /**
     * 15 minutes quotes history type flag.
     */
    public static int        PERIOD_15M = 0x3;
    /**
     * 30 minutes quotes history type flag.
     */
    public static int        PERIOD_30M = 0x4;
    /**
     * 1 hour quotes history flag.
     */
    public static int        PERIOD_HOUR = 0x5;
    /**
     * 1 day quotes history flag.
     */
    public static int        PERIOD_DAY = 0x6;
    /**
     * 1 week quotes history flag.
     */
    public static int        PERIOD_WEEK = 0x7;
    /**
     * 1 month quotes history flag.
     */
    public static int        PERIOD_MONTH = 0x8;

    /**
     * Number of bars in the visible window. setRange on both panes and layout on the time axis
     * take it as a count, not as pixels.
     */
    public final int getBarWidth() {
    	return barWidth;
    }
    
    /**
     * Keeps at least 10 bars, the same floor zoomIn uses. It is not capped by the point count
     * here; zoomOut applies that cap.
     */
    public final void setBarWidth(int value) {
    	barWidth = value;
    	if (barWidth < 10) 
    		barWidth = 10;
    }
    
    /**
     * Applies the color configuration taken from the specified data reader.
     * @param reader the reader to get the color configuration values from.
     */
    public final void applyColor(DataReader reader) {
        // All children must exist, so call this only after construction. Axes draw their lines and
        // labels in the text color. The grid's bandColor, which drawHorizontalBand uses,
        // comes from the frame color.
        backgroundColor = reader.getBackgroundColor();
        header.fillColor = reader.getHeaderColor();
        header.color = reader.getHeaderTextColor();
        header.titleSize = reader.getTitleSize();
        mainPane.color = reader.getPaneColor();
        mainPane.foreColor = reader.getFrameColor();
        mainPane.setUpColor(reader.getRisingColor());
        mainPane.setUpGradientColor(reader.getRisingGradientColor());
        mainPane.setDownColor(reader.getFallingColor());
        mainPane.setDownGradientColor(reader.getFallingGradientColor());
        indicatorPane.color = reader.getPaneColor();
        indicatorPane.foreColor = reader.getFrameColor();
        indicatorPane.setUpColor(reader.getRisingColor());
        indicatorPane.setUpGradientColor(reader.getRisingGradientColor());
        indicatorPane.setDownColor(reader.getFallingColor());
        indicatorPane.setDownGradientColor(reader.getFallingGradientColor());
        timeAxis.foreColor = reader.getFrameColor();
        timeAxis.color = reader.getTextColor();
        priceAxis.foreColor = reader.getFrameColor();
        priceAxis.color = reader.getTextColor();
        indicatorAxis.foreColor = reader.getFrameColor();
        indicatorAxis.color = reader.getTextColor();
        grid.foreColor = reader.getGridColor();
        grid.color = reader.getGridColor();
        grid.bandColor = reader.getFrameColor();
        infoBox.setColor(reader.getInfoColor());
        infoBox.setForeColor(reader.getInfoTextColor());
    }

    /**
     * Ctor.
     * @param dataSource the data source object providing charting information.
     * @param width the width of the canvas in pixels.
     * @param height the height of the canvas in pixels.
     */
    public ChartCanvas(ConnectionManager dataSource, int width, int height) {
        // Children start with zero bounds; layoutPanels gives them their real positions. The grid
        // is shared by both axes and the price label.
        super(width, height);
        this.dataStore = dataSource;
        this.header = new HeaderBar(width, "");
        this.mainPane = new ChartPanel(0, 0, 0, 0);
        this.indicatorPane = new ChartPanel(0, 0, 0, 0);
        this.grid = new GridLines(0, 0, 0, 0);
        this.timeAxis = new DateAxis(0, 0, width, null, this.grid);
        this.priceAxis = new AxisScale(0, 0, 0, 0, this.grid, 5);
        this.indicatorAxis = new AxisScale(0, 0, 0, 0, this.grid, 3);
        this.backgroundColor = 0xF0F0F0;
        this.infoBox = new PriceLabel(0, 0, 0, 0, null, this.grid);
    }

    /**
     * Processes the event object.
     * @param event an event object to process.
     * @return the processed event object.
     */
    public final UiEvent handleEvent(UiEvent event) {
        // Dispatches by event type. 1 is a key press: 7 zooms out, 9 zooms in. 11 and 12 scroll by
        // one bar, and 13 and 14 zoom. 101 to 103 are pointer events. 3011 is a history result,
        // 3001 a price tick and 3000 a symbol reload. Pointer events return directly; every other
        // type also passes through super.handleEvent.
        ChartCanvas chart = this;
        if (event.type == 1) {
            // Key press
            switch (event.keyCode) {
                case Canvas.KEY_NUM7 : {
                    chart.zoomOut();
                    event.processed = true;
                }
                break;
                case Canvas.KEY_NUM9 : {
                    chart.zoomIn();
                    event.processed = true;
                }
                break;
            }
        } else if (event.type == 11) {
            chart.scrollLeft(1);
            event.processed = true;
        } else if (event.type == 12) {
            chart.scrollBy(1);
            event.processed = true;
        } else if (event.type == 13) {
            chart.zoomOut();
            event.processed = true;
        } else if (event.type == 14) {
            chart.zoomIn();
            event.processed = true;
        } else if (event.type == 101) {
            // Pointer pressed: remember the position
            chart.lastX = event.x;
            chart.lastY = event.y;
            chart.dragging = false;
            event.processed = true;
            // The pressed point is the origin for the 7 pixel drag thresholds and the tap test on
            // release. Clearing dragging lets the release tell a tap from a drag.
            return event;
        } else if (event.type == 102) {
            // Pointer dragged
            return chart.onDrag(event);
        } else if (event.type == 103) {
            // Pointer released: select event if no dragging occurred
            if (Math.abs(event.x - chart.lastX) < 7 && Math.abs(event.y - chart.lastY) < 7 && !chart.dragging) {
                // Create a select event
                event = UiEvent.createSelectEvent();
            } else {
                // Activate event
                event.processed = true;
            }
            // A release within 7 pixels on both axes with no drag in between is replaced by a select
            // event. Otherwise the release is consumed. Either way super is skipped.
            return event;
        } else if (event.type == 3011) {
            // Quotes history received: display the results
            chart.resume();
            // resume first drops the "Loading" prefix from the title. An empty rates vector falls
            // to the "No data available" branch below.
            if (chart.dataStore.rateStore.items.size() > 0) {
            	// Get the rates data
            	Vector rates = chart.dataStore.rateStore.items;
            	// Dump the data to the current series
        		try {
	                if (rates == null) {
	                    chart.clearData();
	                    chart.layoutPanels();
	                    chart.mainPane.title = "No data available";
	                    chart.repaint2();
	                } else {
		                // Fill the series class-level data
		                if (chart.timeframe == PERIOD_1M) 
		                	chart.fillSeries(rates, rates.size());
		                else if (chart.timeframe == PERIOD_5M) 
		                	chart.fillSeries(rates, rates.size());
		                else if (chart.timeframe == PERIOD_15M) 
		                	chart.fillSeries(rates, rates.size());
		                else if (chart.timeframe == PERIOD_30M) 
		                	chart.fillSeries(rates, rates.size());
		                else if (chart.timeframe == PERIOD_HOUR) 
		                	chart.fillSeries(rates, rates.size());
		                else if (chart.timeframe == PERIOD_DAY) 
		                	chart.fillSeries(rates, rates.size());
		                else if (chart.timeframe == PERIOD_WEEK) 
		                	chart.fillSeries(rates, rates.size());
		                else if (chart.timeframe == PERIOD_MONTH) 
		                	chart.fillSeries(rates, rates.size());
		                // Reset the panes
		                chart.clearData();
		                // Prepare the chart
		                chart.header.setTitle(chart.buildTitle());
		                // Create series based on the chart series type
		                if (chart.seriesType == TYPE_CANDLE) {
		                    // Exactly one main series is added for a known series type; any other
		                    // value adds none.
		                    chart.mainPane.addSeries(new CandlestickChart(chart.openPrices, chart.highPrices, chart.lowPrices,
		                                             chart.closePrices));
		                } else if (chart.seriesType == TYPE_LINE) {
		                    chart.mainPane.addSeries(new LineChart(chart.closePrices));
		                } else if (chart.seriesType == TYPE_OHLC) {
		                    chart.mainPane.addSeries(new OhlcChart(chart.openPrices, chart.highPrices, chart.lowPrices, chart.closePrices));
		                }
		                // Adds series depending on the indicators
		                if ((chart.indicators & TechnicalIndicators.FLAG_1) > 0) {
		                    // Indicator flags are independent bits, so several overlays can be
		                    // drawn on the main pane together, each on closing prices.
		                    chart.mainPane.addSeries(new LineChart(TechnicalIndicators.simpleMovingAverage(chart.closePrices, 9)));
		                }
		                if ((chart.indicators & TechnicalIndicators.FLAG_2) > 0) {
		                    chart.mainPane.addSeries(new LineChart(TechnicalIndicators.weightedMovingAverage(chart.closePrices, 9)));
		                }
		                if ((chart.indicators & TechnicalIndicators.FLAG_4) > 0) {
		                    chart.mainPane.addSeries(new LineChart(TechnicalIndicators.exponentialMovingAverage(chart.closePrices, 9)));
		                }
		                if ((chart.indicators & TechnicalIndicators.FLAG_16) > 0) {
		                    // These are Bollinger bands over 20 bars with factor 2. The 20 bar
		                    // simple average is added as the middle line.
		                    chart.mainPane.addSeries(new LineChart(TechnicalIndicators.bollingerUpper(chart.closePrices, 20, 2)));
		                    chart.mainPane.addSeries(new LineChart(TechnicalIndicators.bollingerLower(chart.closePrices, 20, 2)));
		                    chart.mainPane.addSeries(new LineChart(TechnicalIndicators.simpleMovingAverage(chart.closePrices, 20)));
		                }
		                if ((chart.indicators & TechnicalIndicators.FLAG_8192) > 0) {
		                    // The labels pair with the returned levels by position. The array
		                    // length must stay in step with fibonacciRetracementLevels.
		                    chart.mainPane.addSeries(new PriceLevels(TechnicalIndicators.fibonacciRetracementLevels(chart.highPrices,
		                                                                                                            chart.lowPrices),
		                                                             new String[]{"0%", "23.6%", "38.2%", "50%", "61.8%", "100%", "123.6%",
		                                                                          "138.2%", "150%"}));
		                }
		                if ((chart.indicators & TechnicalIndicators.FLAG_16384) > 0) {
		                    chart.mainPane.addSeries(new PriceLevels(TechnicalIndicators.pivotPoints(chart.openPrices, chart.highPrices,
		                                                                                               chart.lowPrices,
		                                                                                               chart.closePrices),
		                                                             new String[]{"S3", "S2", "S1", "P", "R1", "R2", "R3"}));
		                }
		                if ((chart.indicators & TechnicalIndicators.FLAG_32768) > 0) {
		                    chart.mainPane.addSeries(new ValueSeries(TechnicalIndicators.parabolicSar(chart.highPrices, chart.lowPrices,
		                                                                                                5)));
		                }
		                // Fill the overlay series
		                if (chart.overlay == TechnicalIndicators.FLAG_128) {
		                    // overlay is compared with ==, so at most one series goes in the lower
		                    // pane. A combination of flags matches no branch and clears it.
		                    chart.indicatorPane.addSeries(new LineChart(TechnicalIndicators.macd(chart.closePrices, 12, 26)));
		                } else if (chart.overlay == TechnicalIndicators.FLAG_256) {
		                    chart.indicatorPane.addSeries(new LineChart(TechnicalIndicators.commodityChannelIndex(chart.highPrices,
		                                                                                                            chart.lowPrices,
		                                                                                                            chart.closePrices, 14)));
		                } else if (chart.overlay == TechnicalIndicators.FLAG_512) {
		                    chart.indicatorPane.addSeries(new LineChart(TechnicalIndicators.relativeStrengthIndex(chart.closePrices, 14)));
		                } else if (chart.overlay == TechnicalIndicators.FLAG_1024) {
		                    chart.indicatorPane.addSeries(new LineChart(TechnicalIndicators.rateOfChange(chart.closePrices, 14)));
		                } else if (chart.overlay == TechnicalIndicators.FLAG_2048) {
		                    chart.indicatorPane.addSeries(new LineChart(TechnicalIndicators.williamsPercentR(chart.highPrices,
		                                                                                                       chart.lowPrices,
		                                                                                                       chart.closePrices, 14)));
		                } else if (chart.overlay == TechnicalIndicators.FLAG_8) {
		                    chart.indicatorPane.addSeries(new LineChart(TechnicalIndicators.standardDeviation(chart.closePrices, 14)));
		                } else {
		                    // With no series, layoutPanels gives the indicator pane zero height.
		                    chart.indicatorPane.clear();
		                }
		                // The view starts right-aligned on the newest bars. With 200 points and 50
		                // bars, start is 150.
		                int start = chart.mainPane.pointCount - chart.barWidth;
		                // Adjust the data range
		                chart.mainPane.setRange(start, chart.barWidth);
		                chart.indicatorPane.setRange(start, chart.barWidth);
		                // Adjust the chart axis range
		                chart.timeAxis.setDates(chart.times);
		                chart.timeAxis.layout(start, chart.barWidth);
		                chart.timeAxis.setScale(chart.timeframe);
		                // Dump the current selection
		                chart.infoBox.setValue(chart.selectedSymbol.bid);
		                chart.infoBox.setText(chart.selectedSymbol.formatBid());
		                // Scale the panels
		                chart.updateLayout();
		                chart.layoutPanels();
		                // Display the results
		                chart.resume();
		                chart.repaint2();
	                }
        		} catch (Throwable t) {
        		}
            } else {
                chart.clearData();
                chart.layoutPanels();
                chart.mainPane.title = "No data available";
                chart.repaint2();
            }
        } else if (event.type == 3001) {
            // Price ticks only refresh the label once a history series is shown.
            if (chart.mainPane.getSeriesCount() > 0) {
                // Dump the current price
            	chart.infoBox.setValue(chart.selectedSymbol.bid);
                chart.infoBox.setText(chart.selectedSymbol.formatBid());
                chart.repaint2();
            }
        } else if (event.type == 3000) {
            // Reload the selected symbol
        	chart.selectedSymbol = chart.dataStore.pairs.findRateByPair(chart.selectedSymbol.pairName);
            chart.repaint2();
        }
        return super.handleEvent(event);
    }

    /**
     * Moves the window toward newer bars without passing the last point. With 200 points, 50 bars
     * and a start of 148, a step of 5 clamps the start to 150.
     */
    private void scrollBy(int count) {
        // Calculate the correct starting point
        int index = mainPane.startIndex + count;
        if (index + barWidth > mainPane.pointCount) {
            index = mainPane.pointCount - barWidth;
        }
        // Adjust the data chart range
        mainPane.setRange(index, barWidth);
        indicatorPane.setRange(index, barWidth);
        timeAxis.layout(index, barWidth);
        updateLayout();
        repaint2();
    }

    /**
     * Panes take their window from the axes' max and min rather than their own values, so data is
     * drawn on the scale the axes label. The price range is stretched to cover the current bid so
     * its label stays inside the pane.
     */
    private void updateLayout() {
        // Calculate the correct panel boundaries
        indicatorAxis.setRange(indicatorPane.getMaxValue(), indicatorPane.getMinValue());
        indicatorPane.setWindow(indicatorAxis.max, indicatorAxis.min);
        priceAxis.setRange(Math.max(mainPane.getMaxValue(), infoBox.getValue()),
                            Math.min(mainPane.getMinValue(), infoBox.getValue()));
        mainPane.setWindow(priceAxis.max, priceAxis.min);
        infoBox.setRange(priceAxis.max, priceAxis.min);
    }

    /**
     * Moves toward older bars, stopping at index 0.
     */
    private void scrollLeft(int count) {
        // Calculate the correct starting point
        int index = mainPane.startIndex - count;
        if (index < 0) {
            index = 0;
        }
        // Adjust the series data range
        mainPane.setRange(index, barWidth);
        indicatorPane.setRange(index, barWidth);
        timeAxis.layout(index, barWidth);
        updateLayout();
        repaint2();
    }

    /**
     * The right edge of the window stays fixed. With start 150 and width 50, the end is 200, the
     * width becomes 33 and the start becomes 167. The width never drops below 10.
     */
    private void zoomIn() {
        int index = mainPane.startIndex;
        int oldEnd = index + barWidth;

        if (barWidth > 0) {
            // Decrease number of bars
            barWidth = (int)(barWidth / 1.5);
            // Do not zoom too much!
            if (barWidth < 10) {
                barWidth = 10;
            }
            // Adjust the starting point
            index = oldEnd - barWidth;
        }
        // Adjust the series data range
        mainPane.setRange(index, barWidth);
        indicatorPane.setRange(index, barWidth);
        timeAxis.layout(index, barWidth);
        updateLayout();
        repaint2();
    }

    /**
     * This keeps the right edge, grows the width by half, caps it at the point count and clamps
     * the start at 0. With start 167 and width 33, the width becomes 49 and the start 151.
     */
    private void zoomOut() {
        int index = mainPane.startIndex;
        int oldEnd = index + barWidth;
        // Increase number of bars
        barWidth = (int)(barWidth * 1.5);
        // Do not zoom too much!
        if (barWidth > mainPane.pointCount) {
            barWidth = mainPane.pointCount;
        }
        // Adjust the starting point
        index = oldEnd - barWidth;
        if (index < 0) {
            index = 0;
        }
        // Adjust the series data range
        mainPane.setRange(index, barWidth);
        indicatorPane.setRange(index, barWidth);
        timeAxis.layout(index, barWidth);
        updateLayout();
        repaint2();
    }

    /**
     * Order sets the stacking: background, header, pane backgrounds, axes, series data, then the
     * price label on top.
     */
    protected final void paintBackground(Graphics g) {
    	try {
	        if (!visible) {
	            return;
	        }
	        // Clear the background
	        g.setColor(backgroundColor);
	        g.fillRect(0, 0, width, height);
	        // Paint the header bar if any
	        if (header != null) {
	            header.paint(g);
	        }
	        // Draw each series
	        mainPane.paintBackground(g);
	        indicatorPane.paintBackground(g);
	        // Paint the axis
	        timeAxis.paint(g);
	        priceAxis.paint(g);
	        indicatorAxis.paint(g);
	        // Paint the data
	        mainPane.paint(g);
	        indicatorPane.paint(g);
	        // Paint the price information
	        infoBox.paint(g);
    	} catch (Throwable t) {
    	}
    }

    public final void setSymbol(Quote value) {
        selectedSymbol = value;
    }

    /**
     * Updates the current time series settings with new information and refreshes the screen.
     * @param period time series period to use.
     * @param type series type to use.
     * @param flags indicator series flags to use.
     * @param overlay the overlay indicator to use.
     */
    public final void configure(int period, int type, int flags, int overlay) {
        // Set the class level data
        timeframe = period;
        seriesType = type;
        indicators = flags;
        this.overlay = overlay;
        // Set up the view
        clearData();
        layoutPanels();
        repaint2();
        pause();
        // Handle refreshes if any
        pushSelection();
        if (timeframe == PERIOD_1M) {
            stopRefresh();
            startRefresh(60);
        } else if (timeframe == PERIOD_5M) {
            stopRefresh();
            startRefresh(300);
        } else if (timeframe == PERIOD_15M) {
            stopRefresh();
            startRefresh(900);
        } else if (timeframe == PERIOD_30M) {
            stopRefresh();
            startRefresh(1800);
        } else {
            stopRefresh();
        }
    }

    /**
     * Needs a symbol set through setSymbol beforehand; buildTitle dereferences it too.
     */
    private void pushSelection() {
    	dataStore.startChartSnapshot(selectedSymbol.pairName, timeframe);
    }

    // Resets the panes and axes
    private void clearData() {
        header.setTitle(buildTitle());
        mainPane.clear();
        mainPane.title = null;
        indicatorPane.clear();
        timeAxis.setDates(null);
        priceAxis.setRange(0.0, 0.0);
        indicatorAxis.setRange(0.0, 0.0);
        infoBox.setText(null);
    }

    /**
     * The right column is as wide as the wider axis or the price label plus 1. The indicator pane
     * gets a seventh of the height below the header gap. With height 320, header 20 and time axis
     * 15, that is (320 - 15 - 25) / 7 = 40 pixels.
     */
    private void layoutPanels() {
        // Set up the panel layout
        header.setBounds(0, 0, width, header.getHeight());
        int maxRightAxisWidth = Math.max(Math.max(priceAxis.getWidth(), indicatorAxis.getWidth()), infoBox.measureWidth() + 1);
        // Take the vertical positioning into account
        int verticalPos = header.getHeight() + 5;
        // The indicator pane takes a seventh of the remaining height
        int indicatorPaneHeight = (getHeight() - timeAxis.getHeight() - verticalPos) / 7;
        if (indicatorPane.getSeriesCount() == 0) {
            indicatorPaneHeight = 0;
        }
        // Adjust the layout of the children
        timeAxis.setBounds(5, getHeight() - timeAxis.getHeight() - 5, getWidth() - maxRightAxisWidth - 10, timeAxis.getHeight());
        // Bounds are derived bottom-up: the time axis sits 5 pixels above the bottom, the indicator
        // axis sits on it, and the price axis fills the rest. This order must be kept.
        indicatorAxis.setBounds(getWidth() - maxRightAxisWidth - 5, timeAxis.getY() - indicatorPaneHeight, maxRightAxisWidth, indicatorPaneHeight);
        priceAxis.setBounds(indicatorAxis.getX(), verticalPos, maxRightAxisWidth, indicatorAxis.getY() - verticalPos);
        mainPane.setBounds(timeAxis.getX(), verticalPos, timeAxis.getWidth(), priceAxis.getHeight());
        indicatorPane.setBounds(timeAxis.getX(), indicatorAxis.getY(), timeAxis.getWidth(), indicatorAxis.getHeight());
        // The grid spans both panes so vertical lines run through the indicator pane as well.
        grid.setBounds(mainPane.getX(), mainPane.getY(), mainPane.getWidth(), mainPane.getHeight() + indicatorPane.getHeight());
        infoBox.setBounds(priceAxis.getX() + 1, mainPane.getY(), infoBox.measureWidth(), mainPane.getHeight());
    }

    public final void resume() {
        super.resume();
        header.setTitle(buildTitle());
    }

    public final void pause() {
        super.pause();
        header.setTitle("Loading " + buildTitle());
    }

    public final void setSize(int width, int height) {
        super.setSize(width, height);
        layoutPanels();
        repaint2();
    }

    /**
     * Bars are copied right-aligned, so the last vector element lands in the last slot. If count
     * exceeds the vector size, the leading slots become NaN with a null time. With count 5 and 3
     * bars, slots 0 and 1 are NaN.
     */
    private void fillSeries(Vector bars, int count) {
    	try {
	    	try {
		        // Create series arrays
		        this.openPrices = new double[count];
		        this.highPrices = new double[count];
		        this.lowPrices = new double[count];
		        this.closePrices = new double[count];
		        this.times = new Date[count];
	    	} catch (Throwable t) {
	    		// Allocation failures are ignored
	    	}
	        // Dump the OHLC data into series
	        for (int i = count - 1, index = bars.size() - 1; i >= 0; i--, index--) {
	        	if (index < 0) {
	        		// Insert NaN to indicate missed bar
	                this.openPrices[i] = Double.NaN;
	                this.highPrices[i] = Double.NaN;
	                this.lowPrices[i] = Double.NaN;
	                this.closePrices[i] = Double.NaN;
	                this.times[i] = null;
	        		continue;
	        	}
	        	// Set the OHLCDT values
	        	OhlcBar data = (OhlcBar)bars.elementAt(index);
	            this.openPrices[i] = data.open;
	            this.highPrices[i] = data.high;
	            this.lowPrices[i] = data.low;
	            this.closePrices[i] = data.close;
	            this.times[i] = data.time;
	        }
    	} catch (Throwable t) {
    	}
    }
    
    /**
     * Horizontal movement is tested first and scrolls by half the pixel distance. From 100 to 80
     * it calls scrollBy(10), toward newer bars. Vertical movement beyond 7 pixels zooms in when
     * moving down. Only the coordinate acted on is re-anchored.
     */
    private UiEvent onDrag(UiEvent event) {
        // Determine if axis should perform scrolling or zooming (and in which direction)
        int x = event.x;
        int y = event.y;
        try {
            if (Math.abs(x - lastX) > 7) {
                // Set the current dragging mode
                dragging = true;
                int count = (lastX - x) / 2;
                if (count < 0) {
                    scrollLeft(-count);
                } else {
                    scrollBy(count);
                }
                lastX = x;
                event.processed = true;
            } else if (Math.abs(event.y - lastY) > 7) {
                // Set the current dragging mode
                dragging = true;
                if (y > lastY) {
                    zoomIn();
                } else {
                    zoomOut();
                }
                lastY = y;
                event.processed = true;
            }
        } catch (Exception e) {
        }
        return event;
    }

    /**
     * An unknown timeframe leaves empty parentheses after the pair name.
     */
    private String buildTitle() {
        StringBuffer sb = new StringBuffer();
        sb.append(selectedSymbol.pairName);
        sb.append(" (");
        if (timeframe == PERIOD_1M) {
            sb.append("1 MINUTE");
        } else if (timeframe == PERIOD_5M) {
            sb.append("5 MINUTES");
        } else if (timeframe == PERIOD_15M) {
            sb.append("15 MINUTES");
        } else if (timeframe == PERIOD_30M) {
            sb.append("30 MINUTES");
        } else if (timeframe == PERIOD_HOUR) {
            sb.append("HOUR");
        } else if (timeframe == PERIOD_DAY) {
            sb.append("DAY");
        } else if (timeframe == PERIOD_WEEK) {
            sb.append("WEEK");
        } else if (timeframe == PERIOD_MONTH) {
            sb.append("MONTH");
        }
        sb.append(')');
        return sb.toString();
    }

    /**
     * Does nothing while a timer runs. The first refresh comes one full interval after scheduling,
     * not immediately.
     */
    private void startRefresh(int secInterval) {
        if (this.refreshTimer == null) {
            int interval = 0;
            if (secInterval > 0) {
                interval = secInterval;
            }
            this.refreshTimer = new Timer();
            this.refreshTimer.schedule(new TimerRefreshTask(this), interval * 1000, interval * 1000);
        }
    }

    /**
     * Nulling the field lets a later startRefresh create a new timer.
     */
    private void stopRefresh() {
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
    }

    public final void show() {
    	try {
    		super.show();
    	} catch (Exception e) { }
    }

    public final void hide() {
    	try {
	        super.hide();
	        // Refresh only starts again through configure; show does not restart it.
	        stopRefresh();
    	} catch (Exception e) { }
    }

    /**
     * Periodic reload: requests the same history again without clearing the panes or showing
     * "Loading".
     */
    static void refresh(ChartCanvas cc) {
    	cc.pushSelection();
    }
}
