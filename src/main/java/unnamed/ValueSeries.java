package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A point series drawn as small circles; foreColor holds the drawing color.
 */
public final class ValueSeries extends ChartIndicator {
    private double[] values = null;


    /**
     * Конструктор
     */
    public ValueSeries(double[] values) {
        super(0,0,0,0);
        this.values=values;
        this.foreColor = 0xff0000;    // цвет точек
        if(values!=null) layout(0,values.length);
    }

    /**
     * Максимальное значение видимых точек
     */
    public final double highestValue() {
        if(values==null) return 0;
        // Returns the largest non-NaN value in the visible range. NaN entries are skipped, and NaN
        // comes back only if every visible value is NaN.
        double highest = values[left];
        for(int n=left; n<left+visibleCount; n++) {
            if(!Double.isNaN(values[n]) && (Double.isNaN(highest) || values[n]>highest)) highest = values[n];
        }
        return highest;
    }

    /**
     * Минимальное значение видимых точек
     */
    public final double lowestValue() {
        if(values==null) return 0;
        // Returns the smallest non-NaN value in the visible range, with the same NaN handling.
        double lowest = values[left];
        for(int n=left; n<left+visibleCount; n++) {
            if(!Double.isNaN(values[n]) && (Double.isNaN(lowest) || values[n]<lowest)) lowest = values[n];
        }
        return lowest;
    }

    /**
     * Диапазон видимых точек
     */
    public final void layout(int start,int number) {
        if(values==null) {
            left = visibleCount = 0;
            return;
        }

        // Clamps the range to the array. Example: 10 values with start 12 and number 5 give left 9
        // and visibleCount 1. An empty array leaves left at -1.
        this.left = start;
        if(this.left>=values.length) this.left=(values.length-1);

        this.visibleCount = number;
        if(this.left+this.visibleCount>=values.length) this.visibleCount=(values.length-this.left);
    }

    /**
     * Нарисовать себя
     */
    public final void paint(final Graphics graphics) {
        try {
            // верхняя и нижняя границы могут быть определены внешним образом
            double upper = upperBound;
            double lower = lowerBound;

            // если границы не определены внешним образом, то определяем их по всем данным
            if(Double.isNaN(upper)) {
                // Unset bounds come from the whole array, not just the visible range, so the scale
                // stays fixed while scrolling. upper ends as the largest value and lower as the
                // smallest.
                double value = 0;
                if(values!=null) {
                    value = values[0];
                    for(int n=0; n<values.length; n++) {
                        if(!Double.isNaN(values[n]) && (Double.isNaN(value) || values[n]>value)) value = values[n];
                    }
                }
                upper = value;
            }
            if(Double.isNaN(lower)) {
                double value = 0;
                if(values!=null) {
                    value = values[0];
                    for(int n=0; n<values.length; n++) {
                        if(!Double.isNaN(values[n]) && (Double.isNaN(value) || values[n]<value)) value = values[n];
                    }
                }
                lower = value;
            }

            // в массиве есть данные
            if(values!=null && visibleCount>0) {
                // задаем цвет отрисовки данных
                graphics.setColor(foreColor);

                // масштаб по Y
                double ratio = (double) height/(upper-lower);

                // шаг между точками по X
                double xrow = (double) width/(visibleCount-1);
                if(xrow<0) xrow=1;

                // рисуем точки справа налево
                double x = this.x+width;
                // Points are placed from the right edge leftward at even steps, one per visible
                // value. Drawing stops when x passes the left edge or the index leaves the visible
                // range.
                for(int n=left+visibleCount-1; x+xrow>=this.x; n--,x-=xrow) {
                    if(n<left) return;

                    // вычисляем положение по Y по значению точки
                    double y;
                    // NaN values are not drawn. The smallest value lands on the bottom edge.
                    // Example: height 100 and values 10..20 give ratio 10, so 15 sits 50 px above
                    // the bottom.
                    if(Double.isNaN(values[n])) y = Double.NaN;
                    else y = this.y + height - (int) Math.ceil((values[n] - lower) * ratio);

                    // рисуем точку
                    if(!Double.isNaN(y)) graphics.drawArc((int) x, (int) y, 2, 2, 0, 360);
                }
            }
        }
        catch(Exception e1) { }
    }


    /**
     * Количество точек
     */
    public final int size() {
        if(values==null) return 0;
        return values.length;
    }
}
