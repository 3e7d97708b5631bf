/*
 * Static holder for the settings form and its input fields, so that other code can reach them;
 * close returns to the saved screen and then drops the held references.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Holds static references to the input form and its elements.
 */
public final class SettingsForm {
   public static DisplayManager screen;
   public static Display display;
   public static Form form;
   public static ChoiceGroup autologonChoice, themeChoice;
   public static TextField stopField, limitField;

   public static final void close() {
      // The screen must be shown before it is cleared below.
      display.setCurrent( screen );

      // remove all references.
      themeChoice = null;
      autologonChoice = null;
      limitField = null;
      stopField = null;
      screen = null;
      form = null;

   }
}
