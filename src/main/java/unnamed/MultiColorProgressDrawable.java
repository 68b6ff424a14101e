package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Indeterminate progress drawable: an arc that turns as the progress bar runs its level from 0 to
 * 10000, changing to the next colour in each step of the cycle.
 */
public class MultiColorProgressDrawable extends Drawable {

    private final int[] colors;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public MultiColorProgressDrawable(int[] colors) {
        // The array must not be empty: with no colours draw's index is -1 and throws.
        this.colors = colors;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // 100 by 100 bounds give a 10-pixel stroke; the same inset keeps the arc from 10 to 90,
        // half the stroke inside the bounds.
        final float stroke = Math.min(bounds.width(), bounds.height()) / 10f;
        paint.setStrokeWidth(stroke);
        arcBounds.set(bounds);
        arcBounds.inset(stroke, stroke);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Every level step needs a redraw; returning true reports that the look changed.
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        final int level = getLevel();
        // Two turns and one pass through the colours per cycle of 10000 levels.
        paint.setColor(colors[Math.min(level * colors.length / 10000, colors.length - 1)]);
        // Angle 0 is three o'clock; level 2500 starts the arc at 180 degrees, 5000 back at 360.
        // The arc always sweeps 270.
        canvas.drawArc(arcBounds, level * 720f / 10000, 270, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        /** The colours to step through; the theme's accent colour until set. */
        public int[] colors;

        public Builder(Context context) {
            TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
            // The fallback colour applies only when the theme sets no accent.
            colors = new int[] {a.getColor(0, 0xFF4285F4)};
            a.recycle();
        }
    }
}
