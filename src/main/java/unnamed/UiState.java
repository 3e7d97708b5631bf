package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Holds static references to the input form and its elements.
 */
public final class UiState {
   public static DisplayManager savedScreen;
   public static Display display;
   public static Form form;
   public static ChoiceGroup typeChoice, optionsChoice;
   public static TextField nameField, valueField;

   /**
    * Shows the saved screen again, then drops every form reference so they can be collected.
    * display is kept.
    */
   public static final void restoreScreen() {
      display.setCurrent( savedScreen );

      // remove all references.
      optionsChoice = null;
      typeChoice = null;
      valueField = null;
      nameField = null;
      savedScreen = null;
      form = null;

   }
}
