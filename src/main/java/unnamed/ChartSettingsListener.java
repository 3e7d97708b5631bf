/*
 * Item-state listener whose itemStateChanged does nothing, so any item it is registered on gets no
 * reaction to changes.
 */
package unnamed;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

final public class ChartSettingsListener implements ItemStateListener {
  public ChartSettingsListener() {
  }

  /*
   * @see
   * javax.microedition.lcdui.ItemStateListener#itemStateChanged(javax.microedition
   * .lcdui.Item)
   */
  public final void itemStateChanged(final Item item) {
  }

}
