package com.renlatro.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.renlatro.controlcenter.iphonex.R;
import com.renlatro.customui.ImageViewClickAnimation;

import unnamed.CameraFlashHelper;
import unnamed.FlashHelper;

/**
 * Flash toggle view; the flash state is read once at construction from whichever helper fits the
 * OS level.
 */
public class FlashActionView extends ImageViewClickAnimation {
	private String tag = "FlashActionView";

	public Context context;
	public CameraFlashHelper legacyFlash;
	public FlashHelper flashController;

	Animation flashAnimation;
	public Animation fadeAnimation;

	public boolean flashOn = false;
	public ActionListener listener;

	public FlashActionView(Context context) {
		super(context);
		init(context);
	}

	public FlashActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FlashActionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;

		// From API 23 on FlashHelper is used; older versions use CameraFlashHelper, so exactly one
		// of the two fields is non-null.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flashController = new FlashHelper(context);
			// flashOn starts from the helper's state and decides the icon shown by
			// FlashAnimationListener.
			flashOn = flashController.enabled;
		} else {
			legacyFlash = new CameraFlashHelper();
			flashOn = legacyFlash.enabled;
		}

		// Both fields load the same fade-in animation as separate instances.
		this.flashAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_in);
		this.fadeAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_in);
	}

	/**
	 * The torch needs the camera permission (asked for at run time from API 23).
	 */
	public boolean canEnable() {
		return context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Switches the torch through the helper in use, then plays the fade whose end sets the icon for
	 * the new state (FlashAnimationListener).
	 */
	public void toggleFlash() {
		if (flashController != null) {
			flashController.toggle();
			flashOn = flashController.enabled;
		} else {
			legacyFlash.toggle();
			flashOn = legacyFlash.enabled;
		}

		fadeAnimation.setAnimationListener(new FlashAnimationListener(this));
		startAnimation(fadeAnimation);
	}

	/**
	 * <pre>
	 * - sets listener for informing activity about on starting other activity
	 * {@link ActionListener}<br/>
	 * </pre>
	 * 
	 * @param l
	 */
	public void setOnStartActivityListener(ActionListener l) {
		listener = l;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////
	// LISTENER//
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	public interface ActionListener {
		/** Called on starting activity */
		public void onActivityStarted();
	}

}
