/*
 * Runs the second stage of a camera tile tap. After the fade-out ends, it chains the fade-in, and
 * when that ends it opens a camera. It first sends the still-image camera action. If that throws,
 * it starts the package saved under "camera_application", or ChooseCameraSettings when none is
 * saved. After either the direct start or the fallback succeeds, control falls through to one
 * notification of the view's listener. A throw from the listener also shows the "not found" toast.
 */
package com.renlatro.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.animation.Animation;
import android.widget.Toast;

import com.renlatro.activity.ChooseCameraSettings;
import com.renlatro.controlcenter.iphonex.R;

public final class CameraLaunchListener implements Animation.AnimationListener {

    final CameraActionView actionView;
    final Animation pendingAnimation;

    public CameraLaunchListener(CameraActionView view, Animation pendingAnim) {
        actionView = view;
        pendingAnimation = pendingAnim;
    }

    public final void onAnimationEnd(Animation animation) {
        this.pendingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationEnd(final Animation animation)
            {
                try{
                    Intent cameraIntent = new Intent();
                    // This action string is the one MediaStore defines as
                    // INTENT_ACTION_STILL_IMAGE_CAMERA.
                    cameraIntent.setAction("android.media.action.STILL_IMAGE_CAMERA");
                    cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    actionView.context.startActivity(cameraIntent);
                } catch (final Throwable e) {
                    try {
                        // An empty default means no camera app has been chosen, so the chooser
                        // screen opens instead.
                        String cameraApp = actionView.settings.getString("camera_application", "");
                        if (cameraApp.equals("")) {
                            Intent chooseCameraIntent = new Intent(actionView.context, ChooseCameraSettings.class);
                            chooseCameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            actionView.context.startActivity(chooseCameraIntent);
                        } else {
                            PackageManager packageManager = actionView.context.getPackageManager();
                            // A null result, for an uninstalled package or one with no launcher
                            // activity, starts nothing, yet the code still goes on to notify the
                            // listener.
                            Intent cIntent = packageManager.getLaunchIntentForPackage(cameraApp);
                            if (cIntent != null) {
                                actionView.context.startActivity(cIntent);
                            }
                        }
                    } catch (final Throwable e2) {
                        Toast.makeText(actionView.context, R.string.application_not_found, Toast.LENGTH_LONG).show();
                        // Returning here skips the listener when the fallback itself failed.
                        return;
                    }

                }
                // Reached after the direct start or after the fallback completes; this is the
                // single notification point on both paths.
                try {
                    if (actionView.listener != null)
                        actionView.listener.onActivityStarted();
                } catch (final Throwable e3) {
                    Toast.makeText(actionView.context, R.string.application_not_found, Toast.LENGTH_LONG).show();
                }
            }

            public final void onAnimationRepeat(final Animation animation)
            {
            }

            public final void onAnimationStart(final Animation animation)
            {
            }

        });
        actionView.startAnimation(this.pendingAnimation);
    }

    public final void onAnimationRepeat(final Animation animation)
    {
    }

    public final void onAnimationStart(final Animation animation)
    {
    }

}
