/*
 * Builds a form where the user picks which currency pairs to subscribe to. The constructor fills a
 * multiple-choice list from the connection manager's pairs, checking those already subscribed and
 * recording each pair's canUnsubscribe flag. itemStateChanged keeps mandatory pairs checked. Save
 * copies the choices into each pair's wasSubscribed flag and starts a rates subscription.
 * showResult then either closes the form or restores the list and shows the error in an alert.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

import selroTix.selroTixMain;

/**
 * Represents the form to perform currency pairs subscription.
 */
public final class PairsForm extends Form
                                       implements CommandListener, ItemStateListener {
    // Commands
    private Command saveCommand = new Command("Save", Command.OK, 1);
    private Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    // Members
    private DisplayManager owner;
    private Display display;
    private selroTixMain app;
    private ChoiceGroup symbolList;
    private boolean[] originalFlags;
    private boolean[] selectedFlags;

    public PairsForm(selroTixMain application, DisplayManager dm, Display display) {
        super("Pairs subscription");
        // Set the screen
        this.owner = dm;
        this.display = display;
        this.app = application;
        // Create the pair items
        this.originalFlags = null;
        ConnectionManager connector = ConnectionManager.getInstance();
        int count = connector.pairs.rates.size();
        // With no pairs the form stays empty, with no commands or listeners, and originalFlags
        // stays null.
        if (count <= 0) {
            return;
        }
        String[] data = new String[count];
        this.selectedFlags = new boolean[count];
        this.originalFlags = new boolean[count];
        for (int i = 0; i < count; i++) {
            Quote pair = connector.pairs.getRateAt(i);
            data[i] = pair.pairName;
            // Keep the original flags intact
            this.originalFlags[i] = pair.canUnsubscribe;
            // selectedFlags is a snapshot taken when the form opens; later checks compare against
            // it, not against the live list.
            this.selectedFlags[i] = pair.subscribed;
        }
        this.symbolList = new ChoiceGroup("Symbols to display", Choice.MULTIPLE, data, null);
        this.symbolList.setSelectedFlags(this.selectedFlags);
        this.append(this.symbolList);
        // Add commands
        this.addCommand(this.saveCommand);
        this.addCommand(this.cancelCommand);
        this.setCommandListener(this);
        this.setItemStateListener(this);
    }

    /**
     * Returns to the owner screen and nulls the commands, list and flag arrays, so the form cannot
     * act on later commands or results.
     */
    private void close() {
        // Return to the owner screen and release references
        this.display.setCurrent(this.owner);
        this.symbolList = null;
        this.owner = null;
        this.app = null;
        this.saveCommand = null;
        this.cancelCommand = null;
        this.originalFlags = null;
        this.selectedFlags = null;
    }

    public final void itemStateChanged(Item item) {
        // Disable flags for mandatory pairs
        ChoiceGroup selectionList = (ChoiceGroup)item;
        ConnectionManager connector = ConnectionManager.getInstance();
        int count = this.originalFlags.length;
        // Skips the check when the list has fewer entries than flags were recorded for.
        if (count > selectionList.size()) {
            return;
        }
        boolean[] values = new boolean[count];
        selectionList.getSelectedFlags(values);
        // Keep mandatory pairs selected
        for (int i = 0; i < count; i++) {
            // A pair is forced back on only if it cannot be unsubscribed and was checked at start.
            // For example, with canUnsubscribe false and subscribed true, unchecking it marks it
            // subscribed again and re-checks the box.
            if (this.originalFlags[i] == false && this.selectedFlags[i]) {
                connector.pairs.getRateAt(i).subscribed = true;    // Mark as visible
                values[i] = true;
            }
        }
        // Update the status of mandatory symbols
        selectionList.setSelectedFlags(values);
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == this.cancelCommand) {
            selroTixMain.closePairsScreen();
            this.close();
        } else if (cmd == this.saveCommand) {
            // Switch to the waiting mode
            this.deleteAll();
            // The list and both commands are removed while saving, so a second Save cannot start
            // until showResult puts them back.
            this.append("Saving changes. Please wait...");
            this.removeCommand(this.saveCommand);
            this.removeCommand(this.cancelCommand);
            // Start the subscription
            ConnectionManager connector = ConnectionManager.getInstance();
            int count = connector.pairs.rates.size();
            boolean[] values = new boolean[count];
            symbolList.getSelectedFlags(values);
            for (int i = 0; i < count; i++) {
                // Applies the mandatory-pair rule again, so values sent to the subscription match
                // what itemStateChanged enforced.
                if (this.originalFlags[i] == false && this.selectedFlags[i]) {
                    values[i] = true;
                }
                connector.pairs.getRateAt(i).wasSubscribed = values[i];
            }
            // Subscribe for pairs
            ConnectionManager.getInstance().startRatesSubscription(true, true);
        }
    }

    public final void showResult(Object data) {
        // Dump the results
        ServerResponse result = (ServerResponse)data;
        // A null response means success. Any other response carries the error text to show.
        if (result == null) {
            // No need for interaction
            selroTixMain.closePairsScreen();
            // Close the form
            this.close();
        } else {
            // Dump the error text
            this.deleteAll();
            // Re-appends the same ChoiceGroup instance, so the user's earlier choices are still
            // checked after a failed save.
            this.append(this.symbolList);
            this.addCommand(this.saveCommand);
            this.addCommand(this.cancelCommand);
            Alert alert = new Alert("Operation result", result.getErrorText(), null, AlertType.WARNING);
            // Show the form
            alert.setTimeout(Alert.FOREVER);
            // The alert stays until the user dismisses it, and the display then returns to this
            // form.
            this.display.setCurrent(alert, this);
        }
    }
}
