/*
 * An indeterminate ProgressBar drawn by a MultiColorProgressDrawable. The colours come from the
 * google_colors array resource when it is non-empty, otherwise from the builder's defaults.
 */
package com.renlatro.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.renlatro.controlcenter.iphonex.R;

import unnamed.MultiColorProgressDrawable;

public class GoogleProgressBar extends ProgressBar {

  public GoogleProgressBar(Context context) {
    this(context, null);
  }

  public GoogleProgressBar(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.progressBarStyle);
  }

  public GoogleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // The layout editor preview keeps the platform's default drawable and skips the resource
    // lookup.
    if (isInEditMode()) {
      return;
    }

    final MultiColorProgressDrawable.Builder builder =
        new MultiColorProgressDrawable.Builder(context);
    final int[] defaultColors = getResources().getIntArray(R.array.google_colors);
    // A null or empty array leaves the builder's own default colours in place.
    if (defaultColors != null && defaultColors.length != 0) {
      builder.colors = defaultColors;
    }

    setIndeterminateDrawable(new MultiColorProgressDrawable(builder.colors));
  }
}
