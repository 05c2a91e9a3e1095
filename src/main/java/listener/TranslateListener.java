/*
 * Single-method callback, so a lambda or method reference can implement it.
 */
package listener;

/** Told how far the tab bar has slid, so the screen above can keep its content clear of it. */
public interface TranslateListener {
    void onTranslateY(float translationY);
}
