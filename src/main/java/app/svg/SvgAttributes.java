/*
 * Holds optional SVG attributes, where null means unset, with a has-check for each, a copying
 * constructor, and a chaining setter for viewBox.
 */
package app.svg;

public class SvgAttributes {
    SvgDefinitions.Gradient  gradient = null;
    AspectRatio aspectRatio = null;
    String      title = null;
    SvgElement.Bounds pattern = null;
    String      bounds = null;
    SvgElement.Bounds viewBox = null;

    public SvgAttributes() {
    }


    /**
     * Copies references only, so the gradient, aspect ratio, pattern and viewBox objects are
     * shared with src; a null src leaves every field null.
     */
    public SvgAttributes(SvgAttributes src)
    {
        if (src == null)
            return;

        gradient = src.gradient;
        aspectRatio = src.aspectRatio;
        title = src.title;
        pattern = src.pattern;
        bounds = src.bounds;
        viewBox = src.viewBox;
    }


    public boolean hasGradientStops()
    {
        // A gradient with zero stops counts as having none.
        return (gradient != null) && (gradient.stopCount() > 0);
    }


    public boolean hasAspectRatio()
    {
        return (aspectRatio != null);
    }


    public boolean hasTitle()
    {
        return (title != null);
    }


    public boolean hasPattern()
    {
        return (pattern != null);
    }


    public boolean hasBounds()
    {
        return (bounds != null);
    }


    public boolean hasViewBox()
    {
        return (viewBox != null);
    }


    /**
     * Replaces any existing viewBox and returns this so that calls can be chained.
     */
    public SvgAttributes setViewBox(float minX, float minY, float width, float height)
    {
        viewBox = new SvgElement.Bounds(minX, minY, width, height);
        return this;
    }
}
