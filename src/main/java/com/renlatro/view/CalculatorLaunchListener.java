/*
 * Runs the second stage of a calculator tile tap. When the fade-out ends, it sets a listener on
 * the fade-in animation and starts that animation on the same view. When the fade-in ends, the
 * listener launches a calculator. It first sends a generic MAIN intent with the APP_CALCULATOR
 * category. If starting that intent throws, it falls back to the package saved under
 * "calculator_application". If no package is saved, it opens ChooseCalculatorSettings instead.
 * Either path notifies the view's listener once. When the fallback also throws, a "not found"
 * toast is shown and the listener is not called.
 */
package com.renlatro.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.animation.Animation;
import android.widget.Toast;

import com.renlatro.activity.ChooseCalculatorSettings;
import com.renlatro.controlcenter.iphonex.R;

public final class CalculatorLaunchListener implements Animation.AnimationListener {

    final CalculatorActionView actionView;
    final Animation pendingAnimation;

    public CalculatorLaunchListener(CalculatorActionView view, Animation pendingAnim) {
        actionView = view;
        pendingAnimation = pendingAnim;
    }

    public final void onAnimationEnd(Animation animation) {
        // The listener is attached before the fade-in starts, so the launch happens only once the
        // tile has faded back in.
        this.pendingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationEnd(final Animation animation)
            {
                try {
                    Intent calculatorIntent = new Intent();
                    calculatorIntent.setAction("android.intent.action.MAIN");
                    calculatorIntent.addCategory("android.intent.category.APP_CALCULATOR");
                    // This flag lets startActivity work from a context that is not an Activity.
                    calculatorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    actionView.context.startActivity(calculatorIntent);
                } catch (final Throwable error) {
                    try {
                        // An empty default means no calculator has been chosen yet, which leads to
                        // the chooser screen.
                        String calculatorApp = actionView.settings.getString("calculator_application", "");

                        PackageManager packageManager = actionView.context.getPackageManager();
                        if (calculatorApp.equals("")) {
                            Intent chooseCalculatorIntent = new Intent(actionView.context, ChooseCalculatorSettings.class);
                            chooseCalculatorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            actionView.context.startActivity(chooseCalculatorIntent);
                        } else {
                            // This returns null when the saved package is not installed or has no
                            // launchable activity. In that case nothing starts, but the listener
                            // below is still notified.
                            Intent calcIntent = packageManager.getLaunchIntentForPackage(calculatorApp);
                            if (calcIntent != null) {
                                actionView.context.startActivity(calcIntent);
                            }
                        }
                        // On the fallback path the listener is notified here, once.
                        if (actionView.listener != null)
                            actionView.listener.onActivityStarted();
                        // Returning here skips the notification after the try, so the listener is
                        // not called a second time.
                        return;
                    } catch (final Throwable error2) {
                        // Shown if the fallback also throws, for example when no settings are
                        // available; the listener is then not notified.
                        Toast.makeText(actionView.context, R.string.application_not_found, Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // Reached only when the generic calculator intent started without throwing.
                if (actionView.listener != null) {
                    actionView.listener.onActivityStarted();
                }
            }

            public final void onAnimationRepeat(final Animation animation)
            {
            }

            public final void onAnimationStart(final Animation animation)
            {
            }

        });
        // The tile fades back in while the launch waits for this animation to end.
        actionView.startAnimation(this.pendingAnimation);
    }

    public final void onAnimationRepeat(final Animation animation)
    {
    }

    public final void onAnimationStart(final Animation animation)
    {
    }
}
