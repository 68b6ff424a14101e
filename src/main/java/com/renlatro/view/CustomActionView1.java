/*
 * Shows the app chosen for custom action slot 1 as a tappable icon. At construction it reads key
 * custom_action_1 and registers for preference changes. loadAction then either puts the app's icon
 * into the image's layer and attaches click and long-click handling, or hands off to
 * updateVisibility. A tap plays a fade-out, then a fade-in, and only then launches the app or, if
 * no app is set, opens the chooser screen. A long press opens the chooser with slot number 1.
 */
package com.renlatro.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.renlatro.activity.ChooseCustomActionSettings;
import com.renlatro.controlcenter.iphonex.R;
import com.renlatro.customui.ImageViewClickAnimation;

import unnamed.AppSettings;
import unnamed.PreferenceHelperFactory;

public class CustomActionView1 extends ImageViewClickAnimation implements View.OnClickListener, View.OnLongClickListener,
		AppSettings.PreferenceChangeListener {
	private String tag = "CustomActionView1";

	Context context;

	/**
	 * Settings store read by key; this view registers with it so onPreferenceChanged runs when a
	 * key changes.
	 */
	private AppSettings preferences;
	/**
	 * Assigned only in loadAction when a package is configured, just before loadIcon, which
	 * depends on it; onClick also uses it to build the launch intent.
	 */
	PackageManager packageManager;
	/**
	 * Package stored for slot 1, or an empty string when none is chosen; onClick reads it to
	 * decide between launching and opening the chooser.
	 */
	String packageName;
	/**
	 * Single optional receiver told when this view starts another screen;
	 * setOnStartActivityListener replaces it.
	 */
	ActionListener listener;

	public CustomActionView1(Context context) {
		super(context);
		init(context);
	}

	public CustomActionView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomActionView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		this.preferences = PreferenceHelperFactory.create(context);

		preferences.registerListener(this);

		// Runs once at construction, so the view shows the stored choice before any change event
		// arrives.
		loadAction();
	}

	/**
	 * <pre>
	 * - loads application icon and returns drawable<br/>
	 * </pre>
	 * 
	 * @param packageName
	 * @return Drawable
	 */
	private Drawable loadIcon(String packageName) {
		Drawable d = null;

		// Returns null rather than throwing: a package that is not installed makes
		// getApplicationIcon throw NameNotFoundException, which this catch absorbs.
		try {
			d = packageManager.getApplicationIcon(packageName);
		} catch (Throwable t) {
		}
		return d;
	}

	/**
	 * <pre>
	 * - starts {@link ChooseCustomActionSettings} activity<br/>
	 * </pre>
	 */
	final void openSettings() {
		// The extra value 1 tells the chooser screen which slot it was opened for. NEW_TASK is
		// needed because the context may not be an Activity, and starting an activity from a
		// non-Activity context without that flag throws.
		final Intent settingsIntent = new Intent(context, ChooseCustomActionSettings.class);
		settingsIntent.putExtra("extra_custom_action", 1);
		settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(settingsIntent);

		// Notified only after startActivity returns, so it is skipped if the start throws.
		if (listener != null) {
			listener.onActivityStarted();
		}
	}

	/**
	 * <pre>
	 * - load action if application is set else update visibility<br/>
	 * </pre>
	 */
	private void loadAction() {
		// The "" default makes a missing key read as no app chosen.
		packageName = preferences.getString("custom_action_1", "");

		if (packageName.isEmpty()) {
			updateVisibility();
		} else {
			// set as visible
			this.setVisibility(View.VISIBLE);

			// Must be set before loadIcon runs. A null manager would throw inside loadIcon's try,
			// and the icon would be left unchanged.
			packageManager = context.getPackageManager();

			Drawable d = loadIcon(packageName);
			// A null icon (app not installed) keeps the current image, but the click listeners
			// below are still attached.
			if (d != null) {
				setBackgroundShape(d);
			}

			this.setOnClickListener(this);
			this.setOnLongClickListener(this);
		}
	}

	/**
	 * <pre>
	 * - updates view visibility from preferences<br/>
	 * </pre>
	 */
	private void updateVisibility() {

		// VISIBLE is only a starting marker here, because this method sets only INVISIBLE or GONE.
		// If any other slot (2, 3 or 4) has an app, this empty slot becomes INVISIBLE and keeps
		// its place in the layout; if all are empty it becomes GONE. Example: only slot 3 is set,
		// so the second test matches and the result is INVISIBLE.
		int visState = View.VISIBLE;

		if (!preferences.getString("custom_action_2", "").isEmpty()) {
			visState = View.INVISIBLE;
		} else if (!preferences.getString("custom_action_3", "").isEmpty()) {
			visState = View.INVISIBLE;
		} else if (!preferences.getString("custom_action_4", "").isEmpty()) {
			visState = View.INVISIBLE;
		}

		if (View.INVISIBLE == visState) {
			this.setVisibility(View.INVISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}

	/**
	 * <pre>
	 * - load layer drawable and set image mask<br/>
	 * </pre>
	 * 
	 * @param icon
	 */
	private void setBackgroundShape(Drawable icon) {
		try {
			Drawable currentDrawable = this.getDrawable();

			// Only a LayerDrawable image is changed. mutate() gives this view its own drawable
			// state, so swapping the layer does not alter other views loaded from the same
			// resource. The layer with id none_action_item receives the icon, and any exception
			// leaves the image as it was.
			if ((currentDrawable != null) && (currentDrawable instanceof LayerDrawable)) {
				final LayerDrawable layered = (LayerDrawable) currentDrawable.mutate();
				layered.setDrawableByLayerId(R.id.none_action_item, icon);
			}
		} catch (Throwable t) {
		}
	}

	@Override
	public final void onPreferenceChanged(String key) {
		// Keeps key.equals from throwing on a null key.
		if (key == null) {
			return;
		}

		// A change to this view's own key reloads it fully. Other slots' keys matter only while
		// this view is hidden, since they decide between INVISIBLE and GONE; a visible view
		// ignores them.
		if (key.equals("custom_action_1")) {
			loadAction();
		} else {
			if (this.getVisibility() != View.VISIBLE) {
				updateVisibility();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onClick(final View v) {

		// Both animations are loaded fresh on each tap. The fade-in is started from the fade-out's
		// end, and the action runs only at the fade-in's end, so nothing launches until both have
		// finished.
		final Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
		final Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);

		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public final void onAnimationStart(Animation animation) {
				// nothing
			}

			@Override
			public final void onAnimationRepeat(Animation animation) {
				// nothing
			}

			@Override
			public final void onAnimationEnd(Animation animation) {
				fadeIn.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public final void onAnimationStart(Animation animation) {
						// nothing
					}

					@Override
					public final void onAnimationRepeat(Animation animation) {
						// nothing
					}

					@Override
					public final void onAnimationEnd(Animation animation) {
						try {

							// A null or empty name opens the chooser instead of launching.
							if ((packageName == null) || packageName.isEmpty()) {
								// open settings
								openSettings();
							} else {
								// open application
								Intent startIntent = packageManager.getLaunchIntentForPackage(packageName);
								// getLaunchIntentForPackage returns null when the package has no
								// launcher entry; in that case nothing is started.
								if (startIntent != null) {
									context.startActivity(startIntent);
								}
							}

							// Runs after either branch, including when no launch intent was found.
							if (listener != null) {
								listener.onActivityStarted();
							}
						} catch (Throwable t) {
							// Any failure in starting shows this message instead of crashing.
							Toast.makeText(context, R.string.application_not_found, Toast.LENGTH_LONG).show();
						}
					}
				});

				startAnimation(fadeIn);

			}
		});

		startAnimation(fadeOut);
	}

	@Override
	public boolean onLongClick(View v) {
		// opens choose application settings
		openSettings();
		// Handled, so no click follows the long press and the app is not started too.
		return true;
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
