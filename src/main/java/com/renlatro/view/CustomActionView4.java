/*
 * Shows the app chosen for custom action slot 4 as a tappable icon. At construction it reads key
 * custom_action_4 and registers for preference changes. loadAction then either sets the app's icon
 * into the image's layer and attaches click and long-click handling, or delegates to
 * updateVisibility. A tap plays a fade-out, then a fade-in, and only then launches the app or,
 * with no app set, opens the chooser screen. A long press opens the chooser with slot number 4.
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

public class CustomActionView4 extends ImageViewClickAnimation implements View.OnClickListener, View.OnLongClickListener,
		AppSettings.PreferenceChangeListener {
	private String tag = "CustomActionView4";

	Context context;

	/**
	 * Set only in loadAction for a configured package, before loadIcon, which depends on it;
	 * onClick uses it for the launch intent.
	 */
	PackageManager packageManager;
	/**
	 * Package stored for slot 4, or an empty string when none is chosen; onClick reads it to
	 * decide what a tap does.
	 */
	String packageName;
	/**
	 * Settings store; this view registers with it so onPreferenceChanged runs when keys change.
	 */
	private AppSettings preferences;
	/**
	 * Single optional receiver told when another screen starts; setOnStartActivityListener
	 * replaces it.
	 */
	ActionListener listener;

	public CustomActionView4(Context context) {
		super(context);
		init(context);
	}

	public CustomActionView4(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomActionView4(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		this.preferences = PreferenceHelperFactory.create(context);

		preferences.registerListener(this);

		// Runs once at construction, so the stored choice shows before any change event.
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

		// A package that is not installed makes getApplicationIcon throw NameNotFoundException;
		// the catch turns that into a null result.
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
		// The extra value 4 tells the chooser screen which slot opened it. NEW_TASK is required
		// because the context may not be an Activity, and starting an activity from a non-Activity
		// context without that flag throws.
		final Intent settingsIntent = new Intent(context, ChooseCustomActionSettings.class);
		settingsIntent.putExtra("extra_custom_action", 4);
		settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(settingsIntent);

		// Reached only when startActivity did not throw.
		if (listener != null) {
			listener.onActivityStarted();
		}
	}

	private void loadAction() {
		// The "" default makes a missing key mean no app is chosen.
		packageName = preferences.getString("custom_action_4", "");

		if (packageName.isEmpty()) {
			updateVisibility();
		} else {
			// set as visible
			this.setVisibility(View.VISIBLE);

			// Must come before loadIcon, which uses it. A null manager would throw inside
			// loadIcon's try, and the image would stay unchanged.
			packageManager = context.getPackageManager();

			Drawable d = loadIcon(packageName);
			// A null icon keeps the existing image, and the listeners below are still attached.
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

		// VISIBLE is just a starting marker; the method only ever sets INVISIBLE or GONE. If slot
		// 1, 2 or 3 has an app, this empty slot becomes INVISIBLE and keeps its space in the
		// layout; if none does it becomes GONE. Example: slots 2 and 3 are both set, so the chain
		// stops at the slot 2 test and the result is INVISIBLE.
		int visState = View.VISIBLE;

		if (!preferences.getString("custom_action_1", "").isEmpty()) {
			visState = View.INVISIBLE;
		} else if (!preferences.getString("custom_action_2", "").isEmpty()) {
			visState = View.INVISIBLE;
		} else if (!preferences.getString("custom_action_3", "").isEmpty()) {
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

			// Only a LayerDrawable is changed. mutate() gives this view its own drawable state, so
			// other views using the same resource keep their image. The none_action_item layer is
			// replaced by the icon, and any exception is swallowed.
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

		// This view's own key triggers a full reload. Other keys are used only while this view is
		// not VISIBLE, because they decide between INVISIBLE and GONE.
		if (key.equals("custom_action_4")) {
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

		// Both animations are loaded fresh on each tap. The fade-in starts at the fade-out's end,
		// and the action waits for the fade-in to finish.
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
								// A package without a launcher entry yields a null intent, and
								// nothing is started.
								if (startIntent != null) {
									context.startActivity(startIntent);
								}
							}

							// Runs after either branch, even when no intent was found.
							if (listener != null) {
								listener.onActivityStarted();
							}
						} catch (Throwable t) {
							// Any Throwable while starting, such as ActivityNotFoundException,
							// shows this message instead of escaping.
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

		// opens choose application layout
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
