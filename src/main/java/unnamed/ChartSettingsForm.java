/*
 * Holds static slots for one Form, four ChoiceGroups and a ChartSettingsListener; each stays null
 * until other code assigns it.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

public final class ChartSettingsForm {
    public static Form form=null;

    public static ChoiceGroup intervalChoice = null;
    public static ChoiceGroup typeChoice = null;
    public static ChoiceGroup topChoice = null;
    public static ChoiceGroup bottomChoice = null;

    public static ChartSettingsListener listener = null;
}
