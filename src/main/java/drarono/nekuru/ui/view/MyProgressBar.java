/*
 * Draws a looping animation of coloured circles that grow from the centre in staggered waves, plus
 * an optional centre dot sized by a progress fraction. Measuring the view sets its bounds and
 * starts the animation. Each draw works out everything from the time elapsed since startTime and
 * schedules the next frame, so no other timing state is kept apart from fadeStartTime.
 */
package drarono.nekuru.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;

public class MyProgressBar extends View {
    /**
     * One shared ease-in-out curve, used both for ring growth and for the width of the fade band.
     */
    private static final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private Rect bounds = new Rect();
    private final Paint paint = new Paint();
    private final RectF arcRect = new RectF();

    private long startTime;
    private long fadeStartTime;
    private boolean animating;
    private float progress;

    /**
     * These defaults are replaced in the constructor by initColors; setColors replaces them again,
     * with effect from the next frame.
     */
    private int colorPrimary = 0xB3000000;
    private int colorSecondary = 0x80000000;
    private int colorTertiary = 0x4D000000;
    private int colorQuaternary = 0x1A000000;

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors(context);
    }

    /**
     * Draws a circle of radius centerX, half the width, scaled about the centre by the eased
     * ratio; a ratio of 1 spans the full width.
     */
    private void drawRing(Canvas canvas, float centerX, float centerY, int color, float rotationRatio) {
        paint.setColor(color);
        canvas.save();
        canvas.translate(centerX, centerY);
        float scale = interpolator.getInterpolation(rotationRatio);
        canvas.scale(scale, scale);
        canvas.drawCircle(0, 0, centerX, paint);
        canvas.restore();
    }

    private void drawProgressDot(Canvas canvas, int centerX, int centerY) {
        paint.setColor(colorPrimary);
        // The radius is centerX times progress, so progress 1 gives a dot as wide as the view.
        canvas.drawCircle(centerX, centerY, centerX * progress, paint);
    }

    private void initColors(Context context) {
        colorPrimary = Color.BLUE;
        colorSecondary = Color.CYAN;
        colorTertiary = Color.YELLOW;
        colorQuaternary = Color.RED;
    }

    public void setColors(int colorPrimary, int colorSecondary, int colorTertiary, int colorQuaternary) {
        this.colorPrimary = colorPrimary;
        this.colorSecondary = colorSecondary;
        this.colorTertiary = colorTertiary;
        this.colorQuaternary = colorQuaternary;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        final int width = bounds.width();
        final int height = bounds.height();

        int x = width / 2;
        int y = height / 2;

        boolean newLayer = false;
        int restoreCount = canvas.save();
        canvas.clipRect(bounds);
        if (animating || fadeStartTime > 0) {

            long currentTime = AnimationUtils.currentAnimationTimeMillis();
            // Each colour cycle lasts 2000 ms; colorIndex counts completed cycles, so during the
            // first cycle the background stays colorPrimary.
            long colorTimeDiff = (currentTime - startTime) % 2000;
            long timeDiff = currentTime - startTime;

            long colorIndex = timeDiff / (2000);
            // position within the current cycle, from 0 to 100
            float phase = colorTimeDiff / 20f;

            if (!animating) {
                long fadeElapsed = currentTime - fadeStartTime;
                if (fadeElapsed >= 1000) {
                    fadeStartTime = 0;
                    return;
                }

                // fadeElapsed is below 1000 here, so fadeRatio is fadeElapsed/1000: at 500 ms it
                // is 0.5, the eased value is 0.5 and side is half of x. The frame is then drawn
                // into an offscreen layer limited to a band of that half-width around the centre
                // and composited at alpha 0.
                float fadeRatio = (fadeElapsed % 1000) / 10f / 100f;
                float side = interpolator.getInterpolation(fadeRatio) * x;
                arcRect.set(x - side, 0, x + side, height);
                canvas.saveLayerAlpha(arcRect, 0, 0);
                newLayer = true;
            }

            int color = colorPrimary;
            // After the first cycle, the background takes the colour of the ring that has just
            // filled the view, and it changes every 25 phase units (500 ms).
            if (colorIndex != 0) {
                if (phase >= 0 && phase < 25) {
                    color = colorQuaternary;
                } else if (phase >= 25 && phase < 50) {
                    color = colorPrimary;
                } else if (phase >= 50 && phase < 75) {
                    color = colorSecondary;
                } else {
                    color = colorTertiary;
                }
            }

            canvas.drawColor(color);

            // Each ring grows from 0 to full size over 50 phase units (1000 ms), and a new ring
            // starts every 25, so two rings overlap at any time. The primary ring started at phase
            // 75 finishes here in the next cycle: at phase 10 its ratio is (25+10)*2/100 = 0.7.
            if (phase >= 0 && phase <= 25) {
                drawRing(canvas, x, y, colorPrimary, (25 + phase) * 2 / 100f);
            }
            if (phase >= 0 && phase <= 50) {
                drawRing(canvas, x, y, colorSecondary, phase * 2 / 100f);
            }
            if (phase >= 25 && phase <= 75) {
                drawRing(canvas, x, y, colorTertiary, (phase - 25) * 2 / 100f);
            }
            if (phase >= 50 && phase <= 100) {
                drawRing(canvas, x, y, colorQuaternary, (phase - 50) * 2 / 100f);
            }
            if (phase >= 75 && phase <= 100) {
                drawRing(canvas, x, y, colorPrimary, (phase - 75) * 2 / 100f);
            }

            // During a fade the dot is drawn after the layer is restored, so it is not composited
            // with it.
            if (progress > 0 && newLayer) {
                canvas.restoreToCount(restoreCount);
                restoreCount = canvas.save();
                canvas.clipRect(bounds);
                drawProgressDot(canvas, x, y);
            }

            // Asks for the next frame, which keeps the animation running while animating or
            // fading.
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (progress > 0 && progress <= 1) {
            drawProgressDot(canvas, x, y);
        }

        canvas.restoreToCount(restoreCount);
    }

    public void start() {
        // The guard stops repeated measures from restarting the cycle.
        if (!animating) {
            progress = 0;
            startTime = AnimationUtils.currentAnimationTimeMillis();
            animating = true;
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec sizes as given, whatever their mode, and copies them into bounds for
        // draw.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = getMeasuredWidth();
        bounds.bottom = getMeasuredHeight();
        start();
    }
}
