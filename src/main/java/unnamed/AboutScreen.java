package unnamed;

/**
 * The About page; the caller adds its rows.
 */
public final class AboutScreen extends VisualList {

    public AboutScreen(int width, int height) {
        super(width, height);
        setTitle("About");
    }
}
