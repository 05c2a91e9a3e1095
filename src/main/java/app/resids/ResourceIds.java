/*
 * Exposes one public int constant, assigned once in the static initializer.
 */
package app.resids;

public abstract class ResourceIds {

    public static final int resourceId;

    static {
        resourceId = 2131363021;
    }
}
