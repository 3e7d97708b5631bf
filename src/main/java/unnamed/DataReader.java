package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A colour skin, handed to every applyColor and loadStyle. The skins are built here in code:
 * "Default" holds the colours the widgets start with, "Dark" is the second choice. Several
 * getters are other names of one role, e.g. getPositiveColor, getUpColor, getBuyColor and
 * readProfitColor all give the positive (buy) colour.
 */
public final class DataReader
{
    private String name;

    // screens and list rows
    private int background;
    private int detailsBackground;
    private int titleColor;
    private int titleGradientColor;
    private int titleTextColor;
    private int textColor;
    private int selectedTextColor;
    private int selectedBackgroundColor;
    private int selectedGradientColor;
    private int gradientColor;
    private int borderColor;
    private int neutralColor;
    private int labelColor;
    private int accentColor;
    private int positiveColor;
    private int negativeColor;

    // chart
    private int headerColor;
    private int headerTextColor;
    private int titleSize;
    private int paneColor;
    private int frameColor;
    private int gridColor;
    private int upColor;
    private int upGradientColor;
    private int downColor;
    private int downGradientColor;
    private int infoColor;
    private int infoTextColor;

    private DataReader(String name)
    {
        this.name = name;
    }

    /**
     * The first skin is the one in use until another is chosen.
     */
    public static DataReader[] getSkins()
    {
        DataReader light = new DataReader("Default");
        light.background = 0xFFFFFF;
        light.detailsBackground = 0xF0F0F0;
        light.titleColor = 0x334455;
        light.titleGradientColor = 0x556677;
        light.titleTextColor = 0xFFFFFF;
        light.textColor = 0x1D362D;
        light.selectedTextColor = 0xFFFFFF;
        light.selectedBackgroundColor = 0x556677;
        light.selectedGradientColor = 0x8899AA;
        light.gradientColor = 0xE8ECF0;
        light.borderColor = 0xCCCCCC;
        light.neutralColor = 0x222222;
        light.labelColor = 0x6D666D;
        light.accentColor = 0x1D169D;
        light.positiveColor = 0x1D962D;
        light.negativeColor = 0x9D262D;
        light.headerColor = 0x334455;
        light.headerTextColor = 0xFFFFFF;
        light.titleSize = Font.SIZE_SMALL;
        light.paneColor = 0xFFFFFF;
        light.frameColor = 0xAAAAAA;
        light.gridColor = 0xDDDDDD;
        light.upColor = 0x1D962D;
        light.upGradientColor = 0x8DD69D;
        light.downColor = 0x9D262D;
        light.downGradientColor = 0xDD8D8D;
        light.infoColor = 0x334455;
        light.infoTextColor = 0xFFFFFF;

        DataReader dark = new DataReader("Dark");
        dark.background = 0x101820;
        dark.detailsBackground = 0x1C2833;
        dark.titleColor = 0x0B3C5D;
        dark.titleGradientColor = 0x328CC1;
        dark.titleTextColor = 0xFFFFFF;
        dark.textColor = 0xD9E1E8;
        dark.selectedTextColor = 0xFFFFFF;
        dark.selectedBackgroundColor = 0x2E5C8A;
        dark.selectedGradientColor = 0x4F86C6;
        dark.gradientColor = 0x1A2530;
        dark.borderColor = 0x2C3E50;
        dark.neutralColor = 0xC0C0C0;
        dark.labelColor = 0x8A9BA8;
        dark.accentColor = 0x7FB2F0;
        dark.positiveColor = 0x3CCB5A;
        dark.negativeColor = 0xF0504A;
        dark.headerColor = 0x0B3C5D;
        dark.headerTextColor = 0xFFFFFF;
        dark.titleSize = Font.SIZE_SMALL;
        dark.paneColor = 0x000000;
        dark.frameColor = 0x556677;
        dark.gridColor = 0x2A3A4A;
        dark.upColor = 0x3CCB5A;
        dark.upGradientColor = 0x1E7A33;
        dark.downColor = 0xF0504A;
        dark.downGradientColor = 0x8A2020;
        dark.infoColor = 0x328CC1;
        dark.infoTextColor = 0xFFFFFF;

        return new DataReader[] { light, dark };
    }

    public String getName()
    {
        return name;
    }

    // screen background
    public int getColor()
    {
        return background;
    }

    public int getBackgroundColor()
    {
        return background;
    }

    // background of the details screens (MenuItem also draws its selected row's border in it)
    public int getDetailsBackgroundColor()
    {
        return detailsBackground;
    }

    public int readColor()
    {
        return detailsBackground;
    }

    public int readDetailsBackgroundColor()
    {
        return detailsBackground;
    }

    // list header
    public int getTitleColor()
    {
        return titleColor;
    }

    public int getTitleGradientColor()
    {
        return titleGradientColor;
    }

    public int getTitleTextColor()
    {
        return titleTextColor;
    }

    // row text
    public int getTextColor()
    {
        return textColor;
    }

    public int getPrimaryTextColor()
    {
        return textColor;
    }

    public int getForegroundColor()
    {
        return textColor;
    }

    public int readTextColor()
    {
        return textColor;
    }

    // text of the selected row
    public int getSelectedTextColor()
    {
        return selectedTextColor;
    }

    public int getHighlightColor()
    {
        return selectedTextColor;
    }

    public int readActiveTextColor()
    {
        return selectedTextColor;
    }

    // row backgrounds: the top third of a row is a gradient from the gradient colour into the
    // background (Item2: gradientColor, selectedGradientColor and their *EndColor pairs)
    public int getSelectedBackgroundColor()
    {
        return selectedBackgroundColor;
    }

    public int getSelectedGradientColor()
    {
        return selectedGradientColor;
    }

    public int getGradientColor()
    {
        return gradientColor;
    }

    // row border (Item2.borderColor)
    public int getBorderColor()
    {
        return borderColor;
    }

    public int getNeutralColor()
    {
        return neutralColor;
    }

    // labels and secondary text
    public int getSecondaryTextColor()
    {
        return labelColor;
    }

    public int getLabelColor()
    {
        return labelColor;
    }

    public int readLabelColor()
    {
        return labelColor;
    }

    public int getAccentColor()
    {
        return accentColor;
    }

    public int getDetailTextColor()
    {
        return accentColor;
    }

    // positive values and buy
    public int getPositiveColor()
    {
        return positiveColor;
    }

    public int getUpColor()
    {
        return positiveColor;
    }

    public int getBuyColor()
    {
        return positiveColor;
    }

    public int readProfitColor()
    {
        return positiveColor;
    }

    // negative values and sell
    public int getNegativeColor()
    {
        return negativeColor;
    }

    public int getDownColor()
    {
        return negativeColor;
    }

    public int getSellColor()
    {
        return negativeColor;
    }

    public int readLossColor()
    {
        return negativeColor;
    }

    // chart header bar: fill, text and font size (a Font.SIZE_ value)
    public int getHeaderColor()
    {
        return headerColor;
    }

    public int getHeaderTextColor()
    {
        return headerTextColor;
    }

    public int getTitleSize()
    {
        return titleSize;
    }

    // fill of the chart panes
    public int getPaneColor()
    {
        return paneColor;
    }

    public int getFrameColor()
    {
        return frameColor;
    }

    public int getGridColor()
    {
        return gridColor;
    }

    // candles: ChartPanel hands point size/style to a series as the rising colours and offset
    // x/y as the falling ones (wick and gradient start, gradient end)
    public int getRisingColor()
    {
        return upColor;
    }

    public int getRisingGradientColor()
    {
        return upGradientColor;
    }

    public int getFallingColor()
    {
        return downColor;
    }

    public int getFallingGradientColor()
    {
        return downGradientColor;
    }

    // price box on the chart: fill and text
    public int getInfoColor()
    {
        return infoColor;
    }

    public int getInfoTextColor()
    {
        return infoTextColor;
    }
}
