/*
 * Serves a settings screen whose three preferences send the user elsewhere. One opens a store
 * search for the publisher's apps and one opens this app's own store listing. The third launches a
 * separate wallpaper package, or, when that package is absent or its version code is below 23,
 * shows a cached dialog pointing to its store listing. Context and package manager are captured in
 * onCreate, the preferences are found in onViewCreated, and the click and change listeners are
 * attached in onActivityCreated, so that order must hold. A change to the language key restarts
 * the app from the splash screen.
 */
package com.renlatro.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renlatro.controlcenter.iphonex.R;
import com.renlatro.intro.SplashActivity;

import unnamed.BasePreferenceFragment;

public class DonateRemoveAdsSettingsFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Taken from getContext() in onCreate; the click handlers and the dialog use it to start
     * activities and show toasts.
     */
    private Context context;
    /**
     * Set in onActivityCreated; the dialog builder and the transition override read it, so it is
     * null before that callback.
     */
    private Activity activity;

    private Preference ratePreference;
    private Preference appPreference;
    private Preference assistiveTouchPreference;
    /**
     * Cached in onCreate for the install check, the version check and the fallback launch intent.
     */
    private PackageManager packageManager;
    /**
     * Built on first need and then reused, so repeated taps show the same dialog instance.
     */
    private AlertDialog assistiveTouchDialog;

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getContext() is available here because onCreate runs after the fragment is attached.
        context = getContext();

        packageManager = context.getPackageManager();
    }

    @Override
    public final void onViewCreated(View parent, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);

        // These keys must exist in donate_remove_ads_settings; onActivityCreated, which runs after
        // this method, dereferences all three fields directly.
        ratePreference = preferenceManager.findPreference("rate");
        appPreference = preferenceManager.findPreference("app");
        assistiveTouchPreference = preferenceManager.findPreference("preference_assistive_touch");
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Keys other than the three cases below do nothing; returning false at the end leaves the
        // click unconsumed so the preference's own handling still runs.
        if (preference != null) {
            switch (preference.key) {
                case "app":
                    try {
                        // The market scheme targets the store app; if no activity handles it,
                        // startActivity throws and the catch retries with the equivalent web
                        // search URL.
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + "pub:Example+Studio"));
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(marketIntent);
                    } catch (Throwable t1) {
                        Intent webStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=" + "pub:Example+Studio"));
                        webStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(webStoreIntent);
                    }
                    break;
                case "preference_assistive_touch":
                    // Two gates lead to the download dialog: the package is missing, or its
                    // version code is below 23. For example, version code 22 shows the dialog,
                    // while 23 or higher goes on to launch it.
                    if (!isWallpaperAppInstalled()) {
                        showAssistiveTouchDialog();
                    } else {
                        boolean hasMinVersion = hasMinWallpaperVersion();

                        if (!hasMinVersion) {
                            showAssistiveTouchDialog();
                        } else {
                            boolean error = false;

                            try {
                                // An explicit component targets the package's main activity, and
                                // the two boolean extras are passed along unchanged.
                                Intent wallpaperIntent = new Intent();
                                wallpaperIntent.setComponent(new ComponentName("com.renlatro.ios.wallpaper", "com.renlatro.ios.wallpaper.MainActivity"));
                                wallpaperIntent.putExtra("hideLayoutIntro", true);
                                wallpaperIntent.putExtra("not_show_exit_dialog", true);
                                startActivity(wallpaperIntent);

                                // The slide-in transition is applied right after the start so it
                                // animates that launch; it is skipped when the start threw.
                                if (activity != null) {
                                    activity.overridePendingTransition(R.anim.right_to_left, R.anim.empty_anim);
                                }
                            } catch (Throwable t) {
                                error = true;
                            }

                            // When the explicit launch failed, fall back to the package's default
                            // launch intent; any failure there, including a null launch intent,
                            // ends in the not-found toast.
                            if (error) {
                                try {
                                    Intent intent = packageManager.getLaunchIntentForPackage("com.renlatro.ios.wallpaper");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } catch (Throwable t) {
                                    Toast.makeText(context, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                    break;
                case "rate":
                    // The rate link is built from this app's own package name; the web fallback
                    // searches by that name instead of opening a details page.
                    String applicationId = context.getPackageName();
                    try {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationId));
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(marketIntent);
                    } catch (Throwable t1) {
                        Intent webStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/search?q=" + applicationId));
                        webStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(webStoreIntent);
                    }
                    break;
            }
        }
        return false;
    }

    @Override
    public final void onCreatePreferences() {
        // Inflates the hierarchy that onViewCreated later searches by key.
        addPreferencesFromResource(R.xml.donate_remove_ads_settings);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Captured here because the transition and dialog code need the host activity, which later
        // callbacks read from this field.
        activity = getActivity();

        // Unregistered in onDestroy.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Stops the list from dispatching nested scroll events to a scrolling parent; rootView or
        // the list may be absent, hence both checks.
        if (rootView != null) {
            RecyclerView list = rootView.findViewById(R.id.list);

            if (list != null) {
                list.setNestedScrollingEnabled(false);
            }
        }

        // Listeners are attached only here, after onViewCreated filled these fields, so a key
        // missing from the XML throws at this point.
        ratePreference.onPreferenceClickListener = this;
        appPreference.onPreferenceClickListener = this;
        assistiveTouchPreference.onPreferenceClickListener = this;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        // Mirrors the registration in onActivityCreated and runs before super so that the
        // preferences stop calling back into a destroyed fragment.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only changeLanguage reacts: the host activity is finished and the splash activity
        // started again, so the whole UI is rebuilt with the new setting.
        if (key != null && context != null) {
            switch (key) {
                case "changeLanguage":
                    if (getActivity() != null) {
                        getActivity().finish();

                        Intent startIntent = new Intent(context, SplashActivity.class);
                        startActivity(startIntent);
                    }
                    break;
            }
        }
    }

    /**
     * getPackageInfo throws when the package is not installed, and the catch turns that into
     * false; whenever info is returned, the name comparison is true.
     */
    private boolean isWallpaperAppInstalled() {
        try {
            return packageManager.getPackageInfo("com.renlatro.ios.wallpaper", 0).packageName.equals("com.renlatro.ios.wallpaper");
        } catch (Throwable t) {
        }
        return false;
    }

    private void showAssistiveTouchDialog() {
        try {
            // Built once. A tap on the layout and the OK button both open the wallpaper package's
            // store listing, trying the market scheme first and the web URL second.
            if (assistiveTouchDialog == null) {
                LayoutInflater layoutInflater = activity.getLayoutInflater();
                View dialogLayout = layoutInflater.inflate(R.layout.assistive_touch_dialog, null);
                dialogLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        try {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.renlatro.ios.wallpaper"));
                            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(marketIntent);
                        } catch (ActivityNotFoundException e) {
                            try {
                                Intent webStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.renlatro.ios.wallpaper"));
                                webStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(webStoreIntent);
                            } catch (Throwable ta) {
                                Toast.makeText(context, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                assistiveTouchDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.download)
                .setMessage(R.string.download_assistive_touch)
                .setView(dialogLayout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.renlatro.ios.wallpaper"));
                            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(marketIntent);
                        } catch (ActivityNotFoundException e) {
                            try {
                                Intent webStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.renlatro.ios.wallpaper"));
                                webStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(webStoreIntent);
                            } catch (Throwable ta) {
                                Toast.makeText(context, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The dialog is cancelled rather than dismissed; since no cancel listener
                        // is set, it simply closes.
                        if (dialog != null) {
                            dialog.cancel();
                        }
                    }
                }).create();
            }

            // Any failure while building or showing, such as a null activity, is swallowed and no
            // dialog appears.
            assistiveTouchDialog.show();
        } catch (Throwable t) {
        }
    }

    private boolean hasMinWallpaperVersion() {
        // Stays false unless the package exists and its versionCode is at least 23; a missing
        // package makes getPackageInfo throw, which also yields false.
        boolean hasVersion = false;

        try {
            PackageInfo pInfo = packageManager.getPackageInfo("com.renlatro.ios.wallpaper", 0);
            int currentVersion = pInfo.versionCode;

            if (currentVersion >= 23) {
                hasVersion = true;
            }
        } catch (Throwable t) {
        }

        return hasVersion;
    }
}
