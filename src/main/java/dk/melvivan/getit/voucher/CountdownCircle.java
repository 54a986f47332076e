/*
 * Draws a countdown dial. An outer ring is split into an empty arc and a full arc by fraction, and
 * an inner ring holds 60 one-degree ticks. The remaining time is printed as mm:ss in the middle.
 * updateVars computes the ring rectangles, paints and text position from the view's size, so it
 * runs again on every layout. setCountdown stores the state and invalidates. onDraw scales both
 * rings toward the centre by endFraction, so they can grow in and shrink out.
 */
package dk.melvivan.getit.voucher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;

import dk.melvivan.getit.R;

import java.util.Locale;

public class CountdownCircle extends View {

    /**
     * Spacing between ticks is 360 / 60 = 6 degrees, the tickSweep used in onDraw.
     */
    private static final int ticks = 60;    // ticks per full circle

    private final RectF outerCircle = new RectF();
    private final RectF innerCircle = new RectF();
    private final PointF textPosition = new PointF();
    private final Paint fullPaint = new Paint();
    private final Paint emptyPaint = new Paint();
    private final Paint textPaint = new Paint();
    private final Rect tempRect = new Rect();
    private final RectF tempRectF = new RectF();

    /**
     * 1 means the whole countdown is left and 0 means none is left. The value is not clamped here.
     */
    private float fraction;
    private int seconds;
    /**
     * 0.5 draws the rings at half size until setCountdown is first called.
     */
    private float endFraction = 0.5f;

    public CountdownCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateVars();
    }

    /**
     * Each edge is interpolated toward the centre. With left 10, centerX 50 and endFraction 0.5,
     * the new left is 10*0.5 + 50*0.5 = 30.
     */
    private void doScale(RectF orig, RectF dest) {
        // If endFraction is 1, dest==orig. If endFraction is 0, dest collapses to the center point.
        dest.set(
                (orig.left * endFraction + orig.centerX() * (1 - endFraction)),
                (orig.top * endFraction + orig.centerY() * (1 - endFraction)),
                (orig.right * endFraction + orig.centerX() * (1 - endFraction)),
                (orig.bottom * endFraction + orig.centerY() * (1 - endFraction))
        );
    }

    private void updateVars() {
        Resources res = getResources();
        final float outerCircleWidth = res.getDimension(R.dimen.countdown_outer_width);
        final float innerCircleWidth = outerCircleWidth;

        // Insetting by half the stroke keeps the centred stroke inside the view. A stroke 8 wide
        // drawn on a rectangle inset by 4 covers pixels 0 to 8.
        final float d = outerCircleWidth * 0.5f;
        outerCircle.set(d, d, getWidth() - d, getHeight() - d);
        // The inner centre line sits two stroke widths further in. With a width of 8, the outer
        // stroke spans 0–8, the inner centre line is at 20, and its stroke spans 16–24, leaving an
        // 8-pixel gap.
        final float dInner = d + outerCircleWidth * 2;
        innerCircle.set(dInner, dInner, getWidth() - dInner, getHeight() - dInner);

        fullPaint.setAntiAlias(true);
        fullPaint.setStyle(Paint.Style.STROKE);
        fullPaint.setStrokeWidth(outerCircleWidth);
        fullPaint.setColor(ResourcesCompat.getColor(res, R.color.countdown_full_colour, null));

        emptyPaint.setAntiAlias(true);
        emptyPaint.setStyle(Paint.Style.STROKE);
        emptyPaint.setStrokeWidth(innerCircleWidth);
        emptyPaint.setColor(ResourcesCompat.getColor(res, R.color.countdown_empty_colour, null));

        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setARGB(255, 0, 0, 0);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(res.getDimension(R.dimen.countdown_text_size));
        // Measures the digits and the colon together so the vertical centring uses their tallest
        // extent.
        textPaint.getTextBounds("0123456789:", 0, "0123456789:".length(), tempRect);
        /*
        The baseline is moved down by half the height of the box that would fit the text, which is
        only correct if the text contains all glyphs that in principle have heights that makes them
        stick out further than the digits themselves, but for ease of use lets just do that for now.
        */
        textPosition.set(getWidth() / 2f, (getHeight() - (tempRect.top - tempRect.bottom)) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float startAngle = -90f;
        // Angles run clockwise from the top. With fraction 0.75, the empty arc sweeps 90° and the
        // full arc covers the remaining 270°.
        final float sweepAngle = 360f * (1 - (fraction));
        doScale(outerCircle, tempRectF);
        canvas.drawArc(tempRectF, startAngle, sweepAngle, false, emptyPaint);
        canvas.drawArc(tempRectF, startAngle + sweepAngle, 360 - sweepAngle, false, fullPaint);
        final float tickSweep = 6f;
        // Shifting back by half a degree centres each 1° tick on its 6° mark.
        final float innerOffset = 1.0f * 0.5f; // half the tick width
        doScale(innerCircle, tempRectF);
        for (int i = 1; i <= ticks; ++i) {
            // A tick is full when 60 - i < fraction * 60. At 0.5, ticks 31 to 60 are full, which
            // places them on the same side as the full outer arc.
            Paint p = ((ticks - i) < fraction * ticks) ? fullPaint : emptyPaint;
            canvas.drawArc(tempRectF, startAngle + (tickSweep * i) - innerOffset, 1.0f, false, p);
        }
        // Locale.US keeps the digits ASCII. 125 seconds prints as "02:05".
        canvas.drawText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60), textPosition.x, textPosition.y, textPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The width and height are 0 when the constructor runs, so the geometry is only right once
        // it is recomputed here.
        updateVars();
    }

    /**
     * millisLeft is truncated to whole seconds: 1999 shows as 1.
     */
    public void setCountdown(float fraction, float millisLeft, float endFraction) {
        this.fraction = fraction;
        this.seconds = (int) (millisLeft / 1000.0f);
        this.endFraction = endFraction;
        invalidate();
    }

}
