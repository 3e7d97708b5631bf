package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Draws several ChartIndicator series in one rectangle, sharing the point count, visible range,
 * style and vertical window.
 */
public final class ChartPanel extends Rectangle {
    /**
     * список индикаторов
     */
    private Vector series = new Vector();

    /**
     * начало диаграммы
     */
    int startIndex;

    /**
     * количество видимых данных
     */
    private int visibleCount;

    /**
     * количество точек
     */
    int pointCount;

    /**
     * цвет растущей свечи
     */
    private int upColor;

    /**
     * второй цвет градиента растущей свечи
     */
    private int upGradientColor;

    /**
     * цвета падающей свечи
     */
    private int downColor;
    private int downGradientColor;

    /**
     * окно
     */
    private double windowUpper = Double.NaN; // верхняя граница окна (наибольшее значение)
    private double windowLower = Double.NaN; // нижняя граница окна (наименьшее значение)

    /**
     * заголовок индикатора
     */
    String title;


    public ChartPanel(int x,int y,int w,int h) {
        super(x,y,w,h);
    }



    // ================================== СТИЛЬ ======================================

    /**
     * цвет растущей свечи
     */
    public final void setUpColor(int upColor) {
        this.upColor = upColor;
        applyStyle();
    }

    /**
     * второй цвет градиента растущей свечи
     */
    public final void setUpGradientColor(int upGradientColor) {
        this.upGradientColor = upGradientColor;
        applyStyle();
    }

    /**
     * цвет падающей свечи
     */
    public final void setDownColor(int downColor) {
        this.downColor = downColor;
        applyStyle();
    }

    /**
     * второй цвет градиента падающей свечи
     */
    public final void setDownGradientColor(int downGradientColor) {
        this.downGradientColor = downGradientColor;
        applyStyle();
    }

    /**
     * Применить стиль
     */
    private void applyStyle() {
        // Panel style is pushed into every series on each change and on each addition, so later
        // series pick up the current settings.
        if(series.size()>0) {
            for(int n=0; n<series.size(); n++) {
                ChartIndicator serx = (ChartIndicator) series.elementAt(n);
                if(serx==null) continue;

                serx.downColor = downColor;
                serx.upColor = upColor;
                serx.foreColor = foreColor;
                serx.upGradientColor = upGradientColor;
                serx.downGradientColor = downGradientColor;
            }
        }
    }


    /**
     * установить диапазон видимых данных
     */
    public final void setRange(int startIndex, int visibleCount) {
        // Clamped like a series layout: start is at most pointCount-1 and the count is trimmed to
        // the remaining points. Every series then gets the same range.
        this.startIndex = startIndex;
        this.visibleCount = visibleCount;
        if(this.startIndex>=pointCount) this.startIndex=pointCount-1;
        if(this.startIndex+this.visibleCount>pointCount) this.visibleCount=pointCount-this.startIndex;
        if(series.size()>0) {
            for(int n=0; n<series.size(); n++) ((ChartIndicator) series.elementAt(n)).layout(this.startIndex, this.visibleCount);
        }
    }


    // =========================== ДАННЫЕ ===========================

    /**
     * добавить данные
     */
    public final void addSeries(ChartIndicator serx) {
        // The first series fixes pointCount and resets the visible range to all of its points.
        // Later series must match that count.
        if(series.size()>0) {
            // серия с размером -1 не проверяется на совпадение количества точек
            if(serx.size()!=-1 && pointCount!=serx.size()) throw new IllegalArgumentException("the number of points is different");
        }
        else {
            this.pointCount = serx.size();
            setRange(0,this.pointCount);
        }
        series.addElement(serx);
        applyStyle();
    }


    /**
     * очистить данные
     */
    public final void clear() {
        series.removeAllElements();
        // A NaN window means no external bounds, so a ValueSeries computes its own from the data
        // on the next paint.
        windowLower = Double.NaN;
        windowUpper = Double.NaN;
    }


    // =========================== ОТРИСОВКА ===========================


    /**
     * рисовать окружение
     */
    public final void paintBackground(Graphics graphics) {
        try {
            graphics.setColor(color);
            graphics.fillRect(x, y, width, height);
            graphics.setColor(foreColor);
            graphics.drawRect(x, y, width, height);
        }
        catch(Exception e) { }
    }

    /**
     * рисовать данные
     */
    public final void paint(Graphics graphics) {
        try {
            if(title!=null) {
                // центр индикатора
                int top = y+(height-font.getHeight())/2;

                // рисуем заголовок
                graphics.setFont(font);
                graphics.setColor(foreColor);
                graphics.drawString(title, x+width/2, top, Graphics.HCENTER|Graphics.TOP);
            }

            // сохраняем графическое окружение
            int tx = graphics.getClipX();
            // The clip is saved and later restored, so series drawing stays inside the panel and
            // the caller's clip survives.
            int ty = graphics.getClipY();
            int tw = graphics.getClipWidth();
            int th = graphics.getClipHeight();

            // меняем
            graphics.setClip(x, y, width, height);

            // макс. и мин. величины диапазона данных (их значение может определяться извне)
            double lower = windowLower;
            // These bounds go to every series on each paint. NaN lets each series pick its own.
            double upper = windowUpper;

            // рисуем данные
            if(series.size()>0) {
                // проходим по списку данных
                for(int n=0; n<series.size(); n++) {
                    // временный объект серии данных
                    Rectangle serx = (Rectangle) series.elementAt(n);

                    // передаем серии границы окна
                    ((ChartIndicator) serx).setRange(upper,lower);

                    // задаем область отрисовки
                    serx.setBounds(x,y,width,height);

                    // рисуем текущий массив данных
                    serx.paint(graphics);
                }
            }

            // восстанавливаем графическое окружение
            graphics.setClip(tx, ty, tw, th);

            // рисуем рамку
            graphics.setColor(foreColor);
            graphics.drawRect(x, y, width, height);
        }
        catch(Exception e) {
        }
    }


    // =========================== РАБОТА С ОКНОМ ===========================

    /**
     * максимальное значение данных
     */
    public final double getMaxValue() {
        // Takes the largest of each series' highestValue(), which for a ValueSeries is its largest
        // visible value. An empty panel gives NaN.
        double value = Double.NaN;
        if(series.size()==0) return value;
        for(int n=0; n<series.size(); n++) {
            ChartIndicator serx = (ChartIndicator) series.elementAt(n);
            double sxMax = serx.highestValue();
            if(sxMax>value || Double.isNaN(value)) value=sxMax;
        }
        return value;
    }

    /**
     * минимальное значение данных
     */
    public final double getMinValue() {
        // Takes the smallest of each series' lowestValue(); an empty panel gives NaN.
        double value = Double.NaN;
        if(series.size()==0) return value;
        for(int n=0; n<series.size(); n++) {
            ChartIndicator serx = (ChartIndicator) series.elementAt(n);
            double sxMin = serx.lowestValue();
            if(sxMin<value || Double.isNaN(value)) value=sxMin;
        }
        return value;
    }

    /**
     * установить границы окна данных
     */
    public final void setWindow(double upper, double lower) {
        windowUpper = upper;
        windowLower = lower;
    }


    // =========================== СВОЙСТВА ===========================

    /**
     * количество индикаторов
     */
    public final int getSeriesCount() {
        if(series==null) return 0;
        return series.size();
    }
}
