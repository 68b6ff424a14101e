/*
 * A vertical seek bar that relays AbsVerticalSeekBar's tracking hooks to a single
 * VerticalSeekBarChangeListener. The listener hears when tracking starts, after each progress
 * update and when tracking stops. Every callback is skipped while no listener is set.
 */
package com.renlatro.customui;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.AbsVerticalSeekBar;

public class VerticalSeekBar extends AbsVerticalSeekBar {

  private VerticalSeekBarChangeListener listener;

  public VerticalSeekBar(Context context) {
    this(context, null);
  }

  public VerticalSeekBar(Context context, AttributeSet attrs) {
    // The platform seekBarStyle is the default style, so the bar takes the theme's seek bar look.
    this(context, attrs, android.R.attr.seekBarStyle);
  }

  public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected final void onStartTracking() {
    if (listener != null) {
      listener.onStartTrackingTouch(this);
    }
  }

  @Override
  protected final void updateProgress(float y, boolean fromUser) {
    // The superclass updates first, so getProgress below already returns the new value.
    super.updateProgress(y, fromUser);

    if (listener != null) {
      listener.onProgressChanged(this, getProgress(), fromUser);
    }
  }

  @Override
  protected final void onStopTracking() {
    if (listener != null) {
      listener.onStopTrackingTouch(this);
    }
  }

  /**
   * Only one listener is held; a new one replaces it, and null stops all callbacks.
   */
  public void setOnSeekBarChangeListener(VerticalSeekBarChangeListener listener) {
    this.listener = listener;
  }

  public interface VerticalSeekBarChangeListener {
    void onStartTrackingTouch(VerticalSeekBar verticalSeekBar);

    void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser);

    void onStopTrackingTouch(VerticalSeekBar verticalSeekBar);
  }
}
