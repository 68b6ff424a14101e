package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Seek bar drawn and dragged vertically, bottom 0 and top max (255 by default, the brightness
 * range). The horizontal widget is measured and drawn rotated by 90 degrees; drags go to the three
 * tracking methods instead of the platform listener.
 */
public abstract class AbsVerticalSeekBar extends SeekBar {

    public AbsVerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The default max is 255. updateProgress reads getMax each time, so a changed max is
        // followed.
        setMax(255);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The sizes are passed swapped so the base widget lays out its track along the view's
        // height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured with the width and height specs swapped, then the result swapped back, so the
        // turned bar fits its parent.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Turning by -90 degrees, then shifting by the height, puts the horizontal track inside
        // the bounds with its start at the bottom.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onStartTracking();
                // The down event already moves the thumb, so a single tap sets the value.
                updateProgress(event.getY(), true);
                break;
            case MotionEvent.ACTION_MOVE:
                updateProgress(event.getY(), true);
                break;
            case MotionEvent.ACTION_UP:
                updateProgress(event.getY(), true);
                onStopTracking();
                break;
        }
        // Every event is consumed while enabled; a disabled bar passes them on.
        return true;
    }

    protected abstract void onStartTracking();

    /**
     * Sets the progress for a touch at y: the bottom edge gives 0, the top edge the max, and
     * points beyond them the nearest end.
     */
    protected void updateProgress(float y, boolean fromUser) {
        int max = getMax();
        // With height 200, max 255 and y 50: 255 - (int) 63.75 = 192. Above the top, y -10 gives
        // 267, which is clamped to 255.
        int progress = max - (int) (max * y / getHeight());
        setProgress(Math.max(0, Math.min(max, progress)));
        // The platform places the drawing for its own, horizontal size; redo it for the turned one.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    protected abstract void onStopTracking();
}
