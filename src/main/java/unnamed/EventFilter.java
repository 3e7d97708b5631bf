package unnamed;

/**
 * Classes that implement this interface filter UiEvents.<br>
 */
public interface EventFilter {
  /**
   * Apply filter to the given event.
   * 
   * @param event
   *          UiEvent.
   * @return Resulting UiEvent.
   */
  UiEvent filter(UiEvent event);
}
