/*
 * Runs the second stage of a clock tile tap: after the fade-out it chains the fade-in, and when
 * that ends it opens a clock app. Unlike the camera and calculator listeners, it sends no system
 * intent. It always uses the package saved under "clock_application", or opens ChooseClockSettings
 * when none is saved. Reading settings, starting the activity and notifying the listener share one
 * try block. A throw at any of those steps shows the "not found" toast and skips the remaining
 * steps.
 */
package com.renlatro.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.animation.Animation;
import android.widget.Toast;

import com.renlatro.activity.ChooseClockSettings;
import com.renlatro.controlcenter.iphonex.R;

public final class ClockLaunchListener implements Animation.AnimationListener {

    final ClockActionView actionView;
    final Animation pendingAnimation;

    public ClockLaunchListener(ClockActionView view, Animation pendingAnim) {
        actionView = view;
        pendingAnimation = pendingAnim;
    }

    public final void onAnimationEnd(Animation animation) {
        this.pendingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd( Animation animation) {
                try {
                    // An empty default marks that no clock app has been chosen yet.
                    String clockApp = actionView.settings.getString("clock_application", "");
                    PackageManager packageManager = actionView.context.getPackageManager();
                    if (clockApp.equals("")) {
                        Intent chooseClockIntent = new Intent(actionView.context, ChooseClockSettings.class);
                        chooseClockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        actionView.context.startActivity(chooseClockIntent);
                    } else {
                        // A null result starts nothing, but the listener is still notified
                        // afterwards.
                        Intent clockIntent = packageManager.getLaunchIntentForPackage(clockApp);
                        if (clockIntent != null) {
                            actionView.context.startActivity(clockIntent);
                        }
                    }
                    if (actionView.listener != null) {
                        actionView.listener.onActivityStarted();
                    }
                } catch (final Throwable e) {
                    // A failure in settings, the launch or the listener callback all end here.
                    Toast.makeText(actionView.context, R.string.application_not_found, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onAnimationRepeat( Animation animation)
            {
            }

            @Override
            public void onAnimationStart( Animation animation)
            {
            }
        });
        // The fade-in's end is what triggers the clock launch set up above.
        actionView.startAnimation(this.pendingAnimation);
    }

    @Override
    public void onAnimationRepeat( Animation animation)
    {
    }

    @Override
    public void onAnimationStart( Animation animation)
    {
    }
}
