package unnamed;

/**
 * This class is used to encapsulate generic UI events.
 * 
 */
final public class UiEvent {
  /**
   * Event type. 1 is a key press; other values identify internal events.
   */
  public int type;

  /**
   * Key code for key events.
   */
  public int keyCode;

  /**
   * Id of menu item related to the event.
   */
  public int command;

  /**
   * X coordinate of pointer related to the event.
   */
  public int x;

  /**
   * Y coordinate of pointer related to the event.
   */
  public int y;

  /**
   * Any object attached to the event.
   */
  public Object data;

  /**
   * Whether event has been processed or not.
   */
  public boolean processed;

  /**
   * Describe the event fields.
   */
  public final String toString() {
    // The attached data object is left out of the description.
    StringBuffer str;

    (str = new StringBuffer()).append("ID: ");
    str.append(type);
    str.append(", keyCode: ");
    str.append(keyCode);
    str.append(", menuId: ");
    str.append(command);
    str.append(", X: ");
    str.append(x);
    str.append(", y: ");
    str.append(y);
    str.append(", processed: ");
    str.append(processed);

    return str.toString();
  }

  /**
   * Constructor for UiEvent class.
   * <p>
   * 
   * @param type
   *          Event type.
   * @param keyCode
   *          Key code for key-related event.
   * @param menuId
   *          Menu id for menu item selection event.
   */
  public UiEvent(final int type, final int keyCode, final int menuId, final int x, final int y, final Object data) {
    // The factory methods below set the pointer coordinates to 0 and data to null.
    this.type = type;
    this.keyCode = keyCode;
    this.command = menuId;
    this.x = x;
    this.y = y;
    this.data = data;
    processed = false;
  }

  // factory methods for internal event types
  public static final UiEvent createKeyEvent(final int keyCode) {
    // Type 1 is a key press, and only keyCode carries information.
    return new UiEvent(1, keyCode, 0, 0, 0, null);
  }
	
  public static final UiEvent createMenuEvent() {
    // Menu is 21 and select is 22; left, right, up and down are 11 to 14. The type code alone
    // tells these events apart, so the codes must stay distinct.
    return new UiEvent(21, 0, 0, 0, 0, null);
  }

  public static final UiEvent createSelectEvent() {
    return new UiEvent(22, 0, 0, 0, 0, null);
  }

  public static final UiEvent createLeftEvent() {
    return new UiEvent(11, 0, 0, 0, 0, null);
  }

  public static final UiEvent createRightEvent() {
    return new UiEvent(12, 0, 0, 0, 0, null);
  }

  public static final UiEvent createUpEvent() {
    return new UiEvent(13, 0, 0, 0, 0, null);
  }

  public static final UiEvent createDownEvent() {
    return new UiEvent(14, 0, 0, 0, 0, null);
  }
}
