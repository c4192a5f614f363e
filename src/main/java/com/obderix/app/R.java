package com.obderix.app;

/**
 * Auto-generated R class
 */
public final class R {
  private R() {}

  /**
   * Drawable resource references
   */
  public static final class drawable {
    public static int ic_launcher = 0x7f040006;
    public static int ic_notification = 0x7f040007;
    private drawable() {}
  }

  /**
   * String resource references
   */
  public static final class string {
    public static int app_name = 0x7f080001;
    private string() {}
  }

  /**
   * Style resource references
   */
  public static final class style {
    public static int AppTheme = 0x7f090000;
    private style() {}
  }
}
