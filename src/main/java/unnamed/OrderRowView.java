package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One row of the order list. Fonts, geometry and colors are static, so every row shares one
 * layout, and it is rebuilt only when the paint width changes.
 */
public final class OrderRowView extends Item2 {
    private OrderRecord order;


    private static int rowHeight = 0;
    private static int pairWidth;
    private static int tifWidth;
    private static int priceLabelWidth;
    private static int lotsLabelWidth;

    private static int leftColumnWidth = 0;  // ширина первой колонки
    private static int rightColumnWidth = 0; // ширина второй колонки

    private static int columnCount = 1;           // число колонок. Может быть 1 или 2
    /**
     * Starts at -1, so the first paint with any real width runs computeLayout.
     */
    private static int cachedWidth = -1;          // ширина, на основании которой рассчитывалась геометрия
    private static int textColor = 0x1D362D;      // цвет пары валют
    private static int textColorAlt = 0xFFFFFF;   // цвет пары валют и TIF в выделенной строке
    private static int gtcColor = 0x1D169D;   // цвет TIF при установленном флаге gtc
    private static int tifColor = 0x4D464D;  // цвет TIF без флага gtc
    private static int labelColor = 0x6D666D;     // цвет надписей
    private static int labelColorAlt = 0xFFFFFF;  // цвет надписей в выделенной строке
    private static int neutralColor = 0x222222;   // цвет значений
    private static int profitColor = 0x1D962D;    // цвет значений со знаком плюс
    private static int lossColor = 0x9D262D;      // цвет значений со знаком минус
    private static int valueColorAlt = 0xFFFFFF;  // цвет значений в выделенной строке
    private static int buyColor = 0x1D962D;       // цвет стороны/типа для кода 17408
    private static int sellColor = 0x9D262D;      // цвет стороны/типа для кода 4456448
    private static int defaultColor = 0x1D269D;   // цвет стороны/типа для прочих кодов

    private static Font titleFont;
    private static Font labelFont;
    private static Font valueFont;

    private static int thirdColumnX = 0;  // абсолютное положение координаты надписи "Price:"
    private static int titleBaseline = 0; // позиция бейслайна заголовка относительно начала строки

    private static int pipsBaselineY = 0;  // позиция бейслайна строки Pips
    private static int priceBaselineY = 0; // позиция бейслайна строки Lots/Price






    /**
     * Конструктор
     * @param order запись заказа
     */
    public OrderRowView(OrderRecord order) {
        this.order = order;
    }


    /**
     * Разрешить стиль
     */
    public final void loadStyle(DataReader reader) {
        // The colors are static, so loading a style for one row recolors every row.
        super.loadStyle(reader);
        textColor = reader.getTextColor();            // цвет пары валют
        textColorAlt = reader.getHighlightColor();    // цвет пары валют и TIF в выделенной строке
        gtcColor = reader.getAccentColor();       // цвет TIF при установленном флаге gtc
        tifColor = reader.getSecondaryTextColor(); // цвет TIF без флага gtc
        labelColor = reader.getSecondaryTextColor();  // цвет надписей
        labelColorAlt = reader.getHighlightColor();   // цвет надписей в выделенной строке
        neutralColor = reader.getTextColor();         // цвет значений
        profitColor = reader.getPositiveColor();      // цвет значений со знаком плюс
        lossColor = reader.getNegativeColor();        // цвет значений со знаком минус
        valueColorAlt = reader.getHighlightColor();   // цвет значений в выделенной строке
        buyColor = reader.getPositiveColor();         // цвет стороны/типа для кода 17408
        sellColor = reader.getNegativeColor();        // цвет стороны/типа для кода 4456448
        defaultColor = reader.getAccentColor();       // цвет стороны/типа для прочих кодов
    }


    /**
     * Пересчет геометрии
     */
    private static void computeLayout(int width) {
        // Stored first, so paint skips the recomputation while the width stays the same.
        cachedWidth = width;

        // шрифт заголовков
        titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

        // шрифт значений
        valueFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

        // шрифт описаний
        labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        // определяем ширину пары
        pairWidth = titleFont.stringWidth("EUR/USD ");

        // определяем ширину TIF
        tifWidth = titleFont.stringWidth("[GTC] ");

        // первая колонка состоит из пары и TIF
        leftColumnWidth = pairWidth + tifWidth; // minimal value

        // выясняем ширину описаний в правой колонке (Lots: Price: )
        lotsLabelWidth = labelFont.stringWidth("Lots: ");
        priceLabelWidth = labelFont.stringWidth("Price: ");

        // The right column's minimum width fits the "Price:" label plus an eight-character number,
        // or the date line if that is wider.
        rightColumnWidth = priceLabelWidth + valueFont.stringWidth("0.000000");

        int w = labelFont.stringWidth("2009-00-00 00:00 ");
        if(w > rightColumnWidth) rightColumnWidth = w;     // инициализация минимума

        // Example: width 240 with a left minimum of 100 and a right minimum of 120 leaves 20 spare
        // pixels. The left column grows to 110 and the right column takes the remaining 130.
        if(width >= leftColumnWidth+rightColumnWidth) {
            // ----- 2 КОЛОНКИ -------
            // свободное место распределяем поровну
            columnCount = 2;
            int w1 = (width-leftColumnWidth-rightColumnWidth) / 2;
            leftColumnWidth += w1;        // расширяем левую колонку на половину свободного места
            rightColumnWidth = width - leftColumnWidth; // правая колонка - все оставшееся место
        }
        else {
            // ======= ПОПЫТКА СЖИМАНИЯ =========
            titleFont  = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            valueFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

            // определяем ширину пары
            pairWidth = titleFont.stringWidth("EUR/USD ");

            // определяем ширину TIF
            tifWidth = titleFont.stringWidth("[GTC] ");

            // первая колонка состоит из пары и TIF
            leftColumnWidth = pairWidth + tifWidth; // minimal value

            // вторая колонка
            rightColumnWidth = width - leftColumnWidth;

            // After switching to medium title and small value fonts, any positive remainder keeps
            // two columns, even when it is below the right-column minimum. The label font is not
            // shrunk.
            if(rightColumnWidth > 0) {
                // ==== ЭКРАН ЕЩЕ СОДЕРЖИТ 2 КОЛОНКИ. НО СЛЕГКА СЖАТЫЕ ======
                columnCount = 2;
            }
            else {
                // ====== 1 КОЛОНКА =========
                columnCount = 1;
                // With one column, paint skips Price, the date and side/type, and the left column
                // is capped at the width.
                rightColumnWidth = 0;
                if(leftColumnWidth > width) leftColumnWidth = width;
            }
        }

        // =================== РАССЧИТЫВАЕМ ВЫСОТУ СТРОКИ =================
        rowHeight=titleFont.getHeight();
        // Height is the title line plus two value lines plus 3 px of padding. Example: 20 + 2×16 +
        // 3 = 55.
        rowHeight+=valueFont.getHeight()<<1; // строка Lots/Price + строка Pips

        // ----------------------- отступы строки -------------------
        rowHeight+=3;

        // рассчитываем абсолютное положение координаты надписи "Price:"
        thirdColumnX = leftColumnWidth+3;

        // ----------------------- позиции бейслайнов строк
        titleBaseline = titleFont.getBaselinePosition();
        // Baselines are offsets from the row top after the 3 px padding. Lots/Price sits one
        // value-font height below the title baseline, and Pips one more.
        priceBaselineY = titleBaseline + valueFont.getHeight();
        pipsBaselineY = priceBaselineY + valueFont.getHeight();

    }


    /**
     * Колоруем значение
     */
    private static void setValueColor(Graphics graphics,boolean selected,int sign) {
        // Selection overrides the code-based color. Codes other than the two listed fall back to
        // defaultColor.
        graphics.setColor(selected?valueColorAlt:(sign==17408?buyColor:(sign==4456448?sellColor:defaultColor)));
    }

    /**
     * Отрисовка заказа
     */
    public final void paint(final Graphics graphics,int x,int y,final int width) {
        try {
            // The layout is static, so a different width recomputes the geometry for all rows.
            if (width != cachedWidth) computeLayout(width);

            // -------------------------- ОТРИСОВЫВАЕМ СТРОКУ
            if (isSelected()) {
                // The top third of the row is a gradient and the rest a flat fill. Example:
                // rowHeight 55 gives an 18 px gradient and a 37 px fill.
                InflaterStream.drawGradientBar(graphics, Item2.selectedGradientColor, Item2.selectedGradientEndColor, 0, y, width, (rowHeight / 3), 0);
                graphics.setColor(Item2.selectedBackgroundColor);
                graphics.fillRect(0, y + (rowHeight / 3), width, rowHeight - (rowHeight / 3));
            }
            else {
                InflaterStream.drawGradientBar(graphics, Item2.gradientColor, Item2.gradientEndColor, 0, y, width, (rowHeight / 3), 0);
                graphics.setColor(Item2.normalBackgroundColor);
                graphics.fillRect(0, y + (rowHeight / 3), width, rowHeight - (rowHeight / 3));
            }
            graphics.setColor(Item2.borderColor);
            graphics.drawRect(0, y, width - 1, rowHeight);


            final int col3 = thirdColumnX;

            // отступ сверху
            y += 3;

            // рассчитываем положение чуть ниже начала
            final int titleY     = y + titleBaseline;
            final int priceY     = y + priceBaselineY;
            final int pipsY = y + pipsBaselineY;

            // --------------------------- КОЛОНКА  1 -------------------------
             // --- наименование пары
            graphics.setColor(isSelected()?textColorAlt:textColor);
            graphics.setFont(titleFont);
            // The title is anchored at TOP on the padded y. Labels and values use BASELINE
            // anchoring at the computed baselines.
            graphics.drawString(order.symbol,3,y,Graphics.TOP|Graphics.LEFT);

            // --- TIF
            graphics.setColor(isSelected() ? textColorAlt : (order.gtc ? gtcColor : tifColor));
            // TIF is placed at the reserved pair width, measured on "EUR/USD ", whatever the
            // actual pair text is.
            graphics.drawString("[" + order.expiry + "]", 3 + pairWidth, y, Graphics.TOP | Graphics.LEFT);

            // --- надписи Lots: Pips:
            graphics.setColor(isSelected() ? labelColorAlt : labelColor);
            graphics.setFont(labelFont);
            graphics.drawString("Lots:",3, priceY, Graphics.BASELINE | Graphics.LEFT);
            graphics.drawString("Pips:", 3, pipsY, Graphics.BASELINE | Graphics.LEFT);

            // ---------------------------- КОЛОНКА 2 -----------------------------
            if (columnCount > 1) {
                graphics.drawString("Price:", col3, priceY, Graphics.BASELINE | Graphics.LEFT);
            }

            // --------------------------- КОЛОНКА 1 -----------------------------
            // --- lots
            graphics.setColor(isSelected() ? valueColorAlt : neutralColor);
            graphics.setFont(valueFont);
            // The Lots and Pips values share the x after the "Lots: " label width, so both line up
            // in one column.
            graphics.drawString(Integer.toString(order.lots), 3 + lotsLabelWidth, priceY, Graphics.BASELINE | Graphics.LEFT);

            // --- pips
            graphics.setColor(isSelected()?valueColorAlt:(order.pips>0?profitColor:(order.pips<0?lossColor:neutralColor)));
            graphics.setFont(valueFont);
            // The color set above follows the sign of pips: positive uses profitColor,
            // negative lossColor, zero neutralColor.
            graphics.drawString(ValueParser.formatDecimal(order.pips,2), 3+lotsLabelWidth, pipsY, Graphics.BASELINE|Graphics.LEFT);

            // ---------------------------- КОЛОНКА 2 -----------------------------
            if (columnCount > 1) {
                // ------------------------ ДАТА ---------------------------
                graphics.setFont(labelFont);
                graphics.setColor(isSelected() ? labelColorAlt : labelColor);
                // The date is drawn on the title baseline in the right column, so it shares a line
                // with the pair and TIF.
                graphics.drawString(ValueParser.formatTimestamp(order.orderDate,true), col3, titleY, Graphics.BASELINE | Graphics.LEFT);

                // ------------------- ЦЕНА ------------------------
                graphics.setFont(valueFont);
                graphics.setColor(isSelected()?valueColorAlt:neutralColor);
                graphics.drawString(ValueParser.formatDecimal(order.price,order.digits), col3+priceLabelWidth, priceY, Graphics.BASELINE|Graphics.LEFT);

                // ------------------- СТОРОНА ------------------------
                int x2 = col3;

                // side
                setValueColor(graphics,isSelected(),order.sideColor);
                graphics.drawString(order.sideText, x2, pipsY, Graphics.BASELINE | Graphics.LEFT);
                // Side, separator and type are drawn one after another. Each x advance uses
                // valueFont widths, which matches the font set for the price.
                x2+=valueFont.stringWidth(order.sideText);

                // разделитель
                graphics.setColor(isSelected()?valueColorAlt:neutralColor);
                graphics.drawString(" - ", x2, pipsY, Graphics.BASELINE | Graphics.LEFT);
                x2+=valueFont.stringWidth(" - ");

                // type
                setValueColor(graphics,isSelected(),order.typeColor);
                graphics.drawString(order.typeText, x2, pipsY, Graphics.BASELINE | Graphics.LEFT);
            }
        }
        catch(Throwable e) {
            ;
        }
    }







    /**
     * Высота строки
     */
    public final int getHeight() {
        // Before the first paint cachedWidth is -1, so this builds a one-column layout with a
        // nonzero height. The next paint with a real width recomputes it.
        if(rowHeight==0) {
            computeLayout(cachedWidth);
        }
        return rowHeight;
    }


    /**
     * Сделка
     */
    public final OrderRecord getOrder() { return order; }
}
