package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

public final class UiForms {
    /**
     * Shared static UI references. All start null, so check before use.
     */
    public static Form form=null;

    public static ChoiceGroup sortGroup = null;
    public static ChoiceGroup filterGroup = null;
    public static ChoiceGroup displayGroup = null;
    public static ChoiceGroup alertGroup = null;

    public static EmptyItemListener mainScreen = null;
}
