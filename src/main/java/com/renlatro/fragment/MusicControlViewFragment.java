/*
 * Backs a music settings screen with two active items. A player picker opens MusicPlayerSettings
 * and shows the stored player's app field as its summary, and an expand switch requires this app
 * to hold notification listener access. Preference changes are observed from onAttach to onDetach.
 * Turning the switch on without access shows a cached dialog leading to the system listener
 * settings and flips the switch straight back off. Each resume refreshes the summary and forces
 * the switch off when access is missing, so returning from either settings screen brings both up
 * to date.
 */
package com.renlatro.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlatro.activity.MusicPlayerSettings;
import com.renlatro.controlcenter.iphonex.R;

import org.json.JSONObject;

import unnamed.BasePreferenceFragment;
import unnamed.PrefsProvider;

public class MusicControlViewFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Set in onAttach, or from getContext() in onCreate if still null; the access check and
     * intents use it.
     */
    private Context context;
    /**
     * Set in onActivityCreated; the dialog builder and the transition overrides read it.
     */
    Activity activity;

    private SharedPreferences preferences;

    private Preference playerPreference;
    /**
     * Unchecked from three places: onResume and the change listener when access is missing, and
     * the dialog's No button.
     */
    SwitchPreferenceCompat expandSwitch;

    private AlertDialog notificationDialog;

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

        // Registered here and removed in onDetach, so changes are seen only while attached.
        preferences = PrefsProvider.getPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onDetach() {
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDetach();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (context == null) {
            context = getContext();
        }
    }

    @Override
    public final void onViewCreated(View parent, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);

        // choose_music_player must exist in music_settings because it is dereferenced directly;
        // the expand switch may be null and is checked at each use.
        if (preferenceManager != null) {
            playerPreference = preferenceManager.findPreference("choose_music_player");
            expandSwitch = (SwitchPreferenceCompat) preferenceManager.findPreference("music_layout_expand");
            playerPreference.onPreferenceClickListener = this;

            playerPreference.setSummary(getMusicPlayerApp());
        }
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        if (preference != null) {
            // Both branches open MusicPlayerSettings, so any tapped item leads there.
            switch (preference.key) {
                case "choose_music_player":
                    startActivity(new Intent(context, MusicPlayerSettings.class));
                    break;
                default:
                    startActivity(new Intent(context, MusicPlayerSettings.class));
                    break;
            }
        }

        if (activity != null) {
            activity.overridePendingTransition(R.anim.right_to_left, R.anim.empty_anim);
        }

        return false;
    }

    @Override
    public final void onCreatePreferences() {
        addPreferencesFromResource(R.xml.music_settings);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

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

        // Refreshing here picks up a player chosen in MusicPlayerSettings.
        if (playerPreference != null) {
            playerPreference.setSummary(getMusicPlayerApp());
        }

        // If access is missing on return, the switch is turned off so it does not stay on without
        // access.
        if (!isNotificationListenerEnabled()) {
            if (expandSwitch != null) {
                expandSwitch.setChecked(false);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            if (key != null && sharedPreferences != null) {
                switch (key) {
                    case "music_layout_expand":
                        // Only a change to true is examined; with access already granted, nothing
                        // happens.
                        if (sharedPreferences.getBoolean(key, false)) {
                            if (!isNotificationListenerEnabled()) {
                                try {
                                    if (notificationDialog == null) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                                        builder.setTitle(R.string.notification_listener_service);
                                        builder.setMessage(R.string.notification_listener_service_explanation);

                                        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    // The action string opens the system notification
                                                    // listener settings; the switch is already off by
                                                    // then, so it must be turned on again after access
                                                    // is granted.
                                                    startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));

                                                    if (activity != null) {
                                                        activity.overridePendingTransition(R.anim.right_to_left, R.anim.empty_anim);
                                                    }
                                                } catch (Throwable t) {
                                                }
                                            }
                                        });
                                        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialog, int which) {
                                                if (expandSwitch != null) {
                                                    expandSwitch.setChecked(false);
                                                }
                                            }
                                        });

                                        notificationDialog = builder.create();
                                    }

                                    notificationDialog.show();
                                } catch (Throwable t) {
                                }

                                // The switch goes off right after the dialog shows, whatever
                                // button is pressed later. setChecked(false) saves the value and
                                // raises this listener again, which then reads false and does
                                // nothing.
                                if (expandSwitch != null) {
                                    expandSwitch.setChecked(false);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
        }
    }

    private boolean isNotificationListenerEnabled() {
        try {
            String pkgName = context.getPackageName();
            // The setting holds flattened component names joined by colons, e.g.
            // "p.one/p.one.A:p.two/p.two.B"; with package p.two the second entry matches and true
            // is returned. Null or empty settings and unparsable entries give no match.
            final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            if (!TextUtils.isEmpty(flat)) {
                final String[] names = flat.split(":");
                for (int i = 0; i < names.length; i++) {
                    final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                    if (cn != null) {
                        if (TextUtils.equals(pkgName, cn.getPackageName())) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable t) {
        }

        return false;
    }

    private String getMusicPlayerApp() {
        try {
            // music_player holds a JSON object whose app field becomes the summary. An empty
            // string yields an empty summary, and malformed JSON or a missing app field throws
            // into the catch, which also returns empty.
            String musicPlayerJson = preferences.getString("music_player", "");

            return "".equals(musicPlayerJson) ? "" : new JSONObject(musicPlayerJson).getString("app");
        } catch (Throwable t) {
            return "";
        }
    }

}
