package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Supplier;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.device.ui.CommandUI;

import stubs.StandInServer;

/**
 * Test helper: starts the stand-in server on free ports and the MIDlet in the headless emulator
 * (one run per JVM), and drives it as a user would, by soft keys, keys and form fields.
 */
public final class Phone {

    public static final String USER = "demo";
    public static final String PASSWORD = "demo123";

    public static StandInServer server;
    public static MIDlet midlet;

    private Phone() {
    }

    /** Starts the stand-in and the MIDlet; extra JAD lines may be given. */
    public static void start(String... jadLines) throws Exception {
        server = StandInServer.start(0, 0);
        Path home = Files.createTempDirectory("phone");
        System.setProperty("user.home", home.toString());
        StringBuilder jad = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get("selrotix.jad"))) {
            if (!line.startsWith("Server-Override:")) jad.append(line).append('\n');
        }
        jad.append("Server-Override: 127.0.0.1:").append(server.httpPort()).append(':')
                .append(server.socketPort()).append('\n');
        for (String line : jadLines) jad.append(line).append('\n');
        Path file = home.resolve("selrotix.jad");
        Files.writeString(file, jad);
        restart();
    }

    /**
     * Starts the MIDlet (again, once it has exited) in a new emulator with the JAD and the record
     * stores of start(): they are files under the temporary user.home, so what it stored comes back.
     */
    public static void restart() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
                "selroTix.selroTixMain", "--propertiesjad",
                Paths.get(System.getProperty("user.home"), "selrotix.jad").toString()});
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Runs r on the emulator's event thread, as a key or soft key would, and waits for it. */
    public static void onEventThread(Runnable r) {
        Object done = new Object();
        boolean[] ran = {false};
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                r.run();
            } finally {
                synchronized (done) {
                    ran[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 10000;
            while (!ran[0] && System.currentTimeMillis() < end) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        if (!ran[0]) throw new AssertionError("event thread busy");
    }

    /** Presses the soft key of the command with this label on the screen shown. */
    public static void command(String label) {
        Displayable shown = current();
        for (Object o : access().getCurrentUI().getCommandsUI()) {
            Command c = ((CommandUI) o).getCommand();
            if (c.getLabel().equals(label)) {
                onEventThread(() -> access().commandAction(c, shown));
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + shown);
    }

    /** Presses and releases a key (a character code, or a Canvas game action when negative -1..-n is given via gameKey). */
    public static void key(int keyCode) {
        onEventThread(() -> {
            access().keyPressed(keyCode);
            access().keyReleased(keyCode);
        });
        // the emulator queues the key behind this call; wait until it has been handled
        onEventThread(() -> {
        });
    }

    public static void gameKey(int action) {
        key(((Canvas) Phone.main()).getKeyCode(action));
    }

    /** The main canvas. */
    public static Displayable main() {
        return selroTix.selroTixMain.screen;
    }

    /** The menu shown now (the active screen's or the modal screen's), or null. */
    public static MenuScreen activePanel() {
        try {
            java.lang.reflect.Method m = DisplayManager.class.getDeclaredMethod("getActivePanel");
            m.setAccessible(true);
            return (MenuScreen) m.invoke(main());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens the shown screen's menu with the menu soft key and selects the row with this text. */
    public static void menu(String row) {
        key(-6);
        MenuScreen panel = waitFor("a menu", () -> activePanel());
        for (int i = 0; i < panel.items.size() && !row.equals(selectedText(panel)); i++) {
            gameKey(Canvas.DOWN);
        }
        if (!row.equals(selectedText(panel))) throw new AssertionError("no menu row " + row);
        gameKey(Canvas.FIRE);
    }

    static String selectedText(VisualList list) {
        return list.selectedIndex < 0 ? null : ((MenuItem) list.items.elementAt(list.selectedIndex)).text;
    }

    /** Logs in from the login form shown, and waits for the Rates screen with its pairs. */
    public static void login() {
        waitFor("the login form", () -> current() instanceof Form);
        field("Username: ").setString(USER);
        field("Password:").setString(PASSWORD);
        command("Login");
        waitFor("the rates", () -> {
            if (current() instanceof Alert) dismissAlert();
            return current() == main() && ConnectionManager.getInstance().pairs.rates.size() > 0;
        });
    }

    /** Dismisses the alert shown with its (first) soft key. */
    public static void dismissAlert() {
        Displayable shown = current();
        Command c = ((CommandUI) access().getCurrentUI().getCommandsUI().elementAt(0)).getCommand();
        onEventThread(() -> access().commandAction(c, shown));
    }

    /** Waits up to 20 s for a non-null, non-false value. */
    public static <T> T waitFor(String what, Supplier<T> probe) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            T value;
            try {
                value = probe.get();
            } catch (RuntimeException e) {
                value = null;
            }
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for an alert and returns its text. */
    public static String alertText() {
        return waitFor("an alert", () -> current() instanceof Alert ? ((Alert) current()).getString() : null);
    }

    /** The form field (TextField) with this label on the form shown. */
    public static TextField field(String label) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (label.equals(item.getLabel()) && item instanceof TextField) return (TextField) item;
        }
        throw new AssertionError("no field " + label);
    }

    /** Paints the screen shown into target/screens/name.png, to look at. */
    public static BufferedImage screenshot(String name) throws Exception {
        int w = access().getDisplay().getCurrent() instanceof Canvas ? ((Canvas) current()).getWidth() : 176;
        int h = current() instanceof Canvas ? ((Canvas) current()).getHeight() : 220;
        Image image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        onEventThread(() -> access().paint(g));
        BufferedImage shot = (BufferedImage) ((J2SEMutableImage) image).getImage();
        File dir = new File("target/screens");
        dir.mkdirs();
        ImageIO.write(shot, "png", new File(dir, name + ".png"));
        return shot;
    }
}
