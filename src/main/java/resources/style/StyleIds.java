/*
 * A fixed integer style resource id, kept as a compile-time constant.
 */
package resources.style;

public abstract class StyleIds {
  public static final int themeStyle = 0x7f1404aa;
}
