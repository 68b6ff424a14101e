/*
 * Drives a settings screen where item taps open separate settings activities and two preference
 * keys get extra handling when they change. A preferences listener lives from onAttach to
 * onDetach. The not_show_ads flag is read in onAttach so onCreate can decide whether to build an
 * interstitial ad, which is loaded once, reloaded after each load failure and shown on a resume
 * once loaded. On Lollipop and later the background list gets alternate entries, and choosing
 * value "3" opens a dialog that either starts ProjectionActivity or resets the list. Any change to
 * show_notification queues an accent-coloured snackbar through the shared SnackbarManager.
 */
package com.renlatro.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlatro.activity.FavoriteApplicationActivity;
import com.renlatro.activity.HandleSettingsActivity;
import com.renlatro.activity.MusicControlActivity;
import com.renlatro.activity.MusicPlayerSettings;
import com.renlatro.activity.ProjectionActivity;
import com.renlatro.controlcenter.iphonex.R;

import unnamed.AdListener;
import unnamed.AdRequest;
import unnamed.BasePreferenceFragment;
import unnamed.InterstitialAd;
import unnamed.PrefsProvider;
import unnamed.SnackbarInstance;
import unnamed.SnackbarManager;

public class HandleSettingsViewFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Set in onAttach, or from getContext() in onCreate if still null; used to build intents and
     * the ad.
     */
    Context context;
    private Activity activity;

    /**
     * Obtained from PrefsProvider in onAttach; the listener registration and getBooleanPreference
     * both depend on it, so onAttach must run first.
     */
    private SharedPreferences preferences;

    /**
     * Kept so that the permission dialog's cancel button can reset the list to its default value.
     */
    ListPreference backgroundPreference;
    /**
     * Built on the first qualifying change and reused for later ones.
     */
    private AlertDialog permissionDialog;

    /**
     * Null when ads are disabled or construction threw; every use checks for null.
     */
    private InterstitialAd interstitialAd;

    /**
     * Read once per attach from not_show_ads; a later change to that key does not update it while
     * the fragment stays attached.
     */
    private boolean adsDisabled = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

        // Listening starts on attach and ends on detach.
        preferences = PrefsProvider.getPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(this);

        // Read here, before onCreate, so that onCreate knows whether to create the ad.
        adsDisabled = getBooleanPreference("not_show_ads");
    }

    @Override
    public final void onDetach() {
        // Matches the registration in onAttach, so events stop once the fragment leaves its
        // activity.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDetach();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (context == null) {
            context = getContext();
        }

        // The ad object is created and its first load started once per fragment creation; any
        // failure leaves interstitialAd null or unloaded.
        if (!adsDisabled) {
            try {
                interstitialAd = new InterstitialAd(context);

                interstitialAd.setAdUnitId(getResources().getString(R.string.ad_unit_id));
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public final void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public final void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public final void onAdFailedToLoad() {
                        super.onAdFailedToLoad();

                        // Reload interstitial ad
                        requestInterstitialAd();
                    }
                });

                // Load the first interstitial ad
                requestInterstitialAd();
            } catch (Throwable t) {
                (new Object[1])[0] = t.getMessage();
            }
        }
    }

    @Override
    public final void onViewCreated(View parent, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);

        if (preferenceManager != null) {
            Preference sizePreference = preferenceManager.findPreference("preference_size");
            // Size, color and position all reach the default branch of onPreferenceClick and open
            // the same activity; each key must exist in handle_settings because these lookups are
            // dereferenced directly.
            sizePreference.onPreferenceClickListener = this;

            Preference colorPreference = preferenceManager.findPreference("preference_color");
            colorPreference.onPreferenceClickListener = this;

            Preference positionPreference = preferenceManager.findPreference("preference_position");
            positionPreference.onPreferenceClickListener = this;

            backgroundPreference = (ListPreference) preferenceManager.findPreference("preference_background");
            if (backgroundPreference != null) {
                // From Lollipop on, the list switches to the blur variants of its entries and
                // values, while older versions keep the XML arrays; each entry pairs with the
                // value at the same index, so both arrays need equal length.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    backgroundPreference.setEntries(backgroundPreference.context.getResources().getTextArray(R.array.backgroundListEntryBlur));
                    backgroundPreference.entryValues = backgroundPreference.context.getResources().getTextArray(R.array.backgroundListValueBlur);
                }
            }

            Preference favoritePreference = preferenceManager.findPreference("preference_favorite");
            favoritePreference.onPreferenceClickListener = this;

            Preference musicControlPreference = preferenceManager.findPreference("preference_music_control");
            musicControlPreference.onPreferenceClickListener = this;
        }
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        if (preference != null) {
            // Favorite and music control get their own screens; any other key, including size,
            // color and position, opens HandleSettingsActivity.
            switch (preference.key) {
                case "preference_favorite":
                    startActivity(new Intent(context, FavoriteApplicationActivity.class));
                    break;
                case "preference_music_control":
                    // Below Lollipop the music player picker opens directly; Lollipop and later
                    // open the music control screen instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        startActivity(new Intent(context, MusicPlayerSettings.class));
                    } else {
                        startActivity(new Intent(context, MusicControlActivity.class));
                    }
                    break;
                default:
                    startActivity(new Intent(context, HandleSettingsActivity.class));
                    break;
            }
        }

        // The transition override runs even when preference is null and nothing was started.
        if (activity != null) {
            activity.overridePendingTransition(R.anim.right_to_left, R.anim.empty_anim);
        }

        // false leaves the click unconsumed.
        return false;
    }

    @Override
    public final void onCreatePreferences() {
        addPreferencesFromResource(R.xml.handle_settings);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

        // Stops the list from dispatching nested scroll events to a scrolling parent; rootView or
        // the list may be absent.
        if (rootView != null) {
            RecyclerView list = rootView.findViewById(R.id.list);

            if (list != null) {
                list.setNestedScrollingEnabled(false);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // loader.isLoaded() decides between showing now and starting another load, so a later
        // resume can show what this one requested.
        if (!adsDisabled) {
            if (interstitialAd != null) {
                if (interstitialAd.loader.isLoaded()) {
                    interstitialAd.show();
                } else {
                    requestInterstitialAd();
                }
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key == null) {
            return;
        }

        switch(key) {
            case "preference_background":
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (sharedPreferences != null) {
                            // A missing value defaults to "2", which opens nothing; only "3" opens
                            // the dialog, and only under the same Lollipop gate as the blur
                            // entries.
                            String preferenceBackgroundValue = sharedPreferences.getString(key, "2");
                            if (preferenceBackgroundValue.equals("3")) {
                                try {
                                    // Built once and reused, so each later change to "3" shows the
                                    // same dialog.
                                    if (permissionDialog == null) {
                                        LayoutInflater layoutInflater = activity.getLayoutInflater();
                                        View dialogLayout = layoutInflater.inflate(R.layout.request_project_permission, null);

                                        permissionDialog = new AlertDialog.Builder(activity)
                                                .setTitle(R.string.request_project_permission_title)
                                                .setView(dialogLayout)
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public final void onClick(DialogInterface dialog, int which) {
                                                        // OK starts ProjectionActivity from the fragment and
                                                        // leaves the stored background value at "3".
                                                        Intent projectionIntent = new Intent(context, ProjectionActivity.class);
                                                        HandleSettingsViewFragment.this.startActivity(projectionIntent);
                                                    }
                                                })
                                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public final void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            if (backgroundPreference != null) {
                                                                // Cancelling puts the background list back to its
                                                                // default; the prompt only appears again after the
                                                                // value changes back to "3".
                                                                backgroundPreference.resetToDefault();
                                                            }
                                                        } catch (Throwable t) {
                                                        }
                                                    }
                                                }).create();
                                    }

                                    // Failures while building or showing, such as a null activity,
                                    // are dropped and the chosen value is kept.
                                    permissionDialog.show();

                                } catch (Throwable t) {
                                }
                            }
                        }
                    }
                } catch (Throwable t) {
                }
                break;
            // The listener fires for any write to show_notification, true or false alike, because
            // the new value is never read.
            case "show_notification": {
                try {
                    // The snackbar is anchored to the window's content view and given the accent
                    // background before being queued.
                    SnackbarInstance snackbar = Snackbar.make(activity.getWindow().getDecorView().findViewById(android.R.id.content));
                    snackbar.view.setBackgroundResource(R.color.colorAccent);

                    // Queue the snackbar with the manager: refresh it if already current or next, else schedule it next
                    SnackbarManager manager = SnackbarManager.getInstance();
                    int duration = snackbar.duration;
                    SnackbarManager.Callback callback = snackbar.callback;
                    synchronized (manager.lock) {
                        // When this callback is already showing, its duration is updated and its
                        // timeout restarted: pending handler messages for that record are cleared
                        // before a new timeout is scheduled. Each break here leaves the switch.
                        if (manager.isCurrent(callback)) {
                            manager.currentRecord.duration = duration;
                            manager.handler.removeCallbacksAndMessages(manager.currentRecord);
                            manager.scheduleTimeout(manager.currentRecord);
                            break;
                        }
                        // Otherwise this snackbar becomes the next record, reusing that record
                        // when the callback is already next.
                        if (manager.isNext(callback)) {
                            manager.nextRecord.duration = duration;
                        } else {
                            manager.nextRecord = new SnackbarManager.SnackbarRecord(duration, callback);
                        }
                        // If a record is current and cancelRecord returns true, stop and leave the
                        // next record waiting; if nothing is current or the cancel fails, the
                        // current slot is cleared and the next record shown at once.
                        if (manager.currentRecord != null && manager.cancelRecord(manager.currentRecord, 4)) {
                            break;
                        }
                        manager.currentRecord = null;
                        manager.showNext();
                        break;
                    }
                } catch (Throwable t) {
                    // Any failure, for example a null activity, skips the snackbar.
                    break;
                }
            }
            default:
                break;
        }
    }

    /**
     * Returns false for a missing key, a null preferences object, or a stored value that is not a
     * boolean, since getBoolean throws ClassCastException in that last case.
     */
    private boolean getBooleanPreference(final String key) {
        boolean curPreference = false;

        try {
            curPreference = preferences.getBoolean(key, false);

            new StringBuilder("Value getBoolPreferences ").append(key).append(" = ").append(curPreference);
        } catch (Throwable t) {
        }

        return curPreference;
    }

    private void requestInterstitialAd() {
        try {
            // A fresh request is built for each load; nothing happens when interstitialAd is null.
            AdRequest adRequest = new AdRequest.Builder().build();

            if (interstitialAd != null) {
                interstitialAd.loadAd(adRequest);

                new StringBuilder("requestNewInterstitial adRequest = ").append(adRequest);
            }
        } catch (Throwable t) {
            (new Object[1])[0] = t.getMessage();
        }
    }
}
