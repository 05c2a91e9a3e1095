/*
 * Fixed integer view resource ids, kept as compile-time constants.
 */
package resources.id;

public abstract class ViewIds {
  public static final int firstId = 0x7f0a01a9;
  public static final int secondId = 0x7f0a03b2;
  public static final int thirdId = 0x7f0a04d2;
}
