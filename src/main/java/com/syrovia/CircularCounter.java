/*
 * Draws three progress rings, each stroked with its own Paint and sized by its own entry in
 * values, the two arrays sharing indexes 0 to 2. The public setters pick a ring by index, change
 * its Paint and invalidate, so the next onDraw repaints. onDraw packs the rings inward from the
 * view's edge by their stroke widths.
 */
package com.syrovia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Three concentric rings, the first outermost, each an arc of value/100 of a full turn. */
public class CircularCounter extends View {

    private final Paint[] rings = new Paint[3];
    private int[] values = new int[3];
    private final RectF bounds = new RectF();

    public CircularCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < rings.length; i++) {
            rings[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
            rings[i].setStyle(Paint.Style.STROKE);
        }
    }

    /**
     * Returns this so calls chain, as in setFirstWidth(10).setFirstColor(color).
     */
    private CircularCounter setWidth(int ring, float width) {
        rings[ring].setStrokeWidth(width);
        invalidate();
        return this;
    }

    private CircularCounter setColor(int ring, int color) {
        rings[ring].setColor(color);
        invalidate();
        return this;
    }

    public CircularCounter setFirstWidth(float width) {
        return setWidth(0, width);
    }

    public CircularCounter setFirstColor(int color) {
        return setColor(0, color);
    }

    public CircularCounter setSecondWidth(float width) {
        return setWidth(1, width);
    }

    public CircularCounter setSecondColor(int color) {
        return setColor(1, color);
    }

    public CircularCounter setThirdWidth(float width) {
        return setWidth(2, width);
    }

    public CircularCounter setThirdColor(int color) {
        return setColor(2, color);
    }

    public void setValues(int first, int second, int third) {
        values = new int[] {first, second, third};
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = 0;
        for (int i = 0; i < rings.length; i++) {
            // A stroke is centred on its bounds, so the inset grows by half a width before drawing
            // and half after: widths 10, 6 and 4 give insets 5, 13 and 18, and the rings touch
            // without overlapping.
            float half = rings[i].getStrokeWidth() / 2;
            inset += half;
            bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
            // Starts at -90 degrees, the top, and sweeps clockwise; values above 100 are capped at
            // a full turn, and 45 gives 360 * 45 / 100 = 162 degrees.
            canvas.drawArc(bounds, -90, 360 * Math.min(values[i], 100) / 100f, false, rings[i]);
            inset += half;
        }
    }
}
