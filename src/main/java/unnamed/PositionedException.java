package unnamed;

public final class PositionedException extends Exception {

  private Throwable cause;

  /**
   * Build exception.
   * 
   * @param message
   *          Exception message.
   * @param position
   *          Position.
   * @param cause
   *          Original cause.
   */
  public PositionedException(final String message, final XmlParser position, final Throwable cause) {
    // Each present part ends with a space, e.g. "Bad tag (position:line 3) caused by: ...". When
    // all three arguments are null, the message is empty.
    super((message == null ? "" : message + " ")
        + (position == null ? "" : "(position:" + position.getPositionDescription() + ") ")
        + (cause == null ? "" : "caused by: " + cause));
    this.cause = cause;
  }

  /**
   * Print stack trace for this exception.
   */
  public final void printStackTrace() {

    if (cause == null) {
      super.printStackTrace();
      return;
    }

    // Locking System.err keeps the header line and the nested trace together when other threads
    // print.
    synchronized (System.err) {
      System.err.println(super.getMessage() + "; nested exception is:");
      cause.printStackTrace();
    }
  }
}
