package app.ids;

/** Common layout ids */
public final class LayoutIds {
  /**
   * layoutId aliases the layout resource named layout.
   */
  public static final int layoutId = R.layout.layout;
}
