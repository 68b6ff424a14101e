/*
 * Lists each launchable package once, sorted by label without regard to case, and stores the
 * tapped one under a preference key. onCreate reads the stored value and turns it into a package
 * through toPackage. It then loads the rows on an AsyncTask through loadApps. showApps, back on
 * the main thread, builds the adapter and marks and scrolls to the saved row. Subclasses change
 * the key, the none row and the stored format through the protected hooks; the saved row is found
 * only when toPackage of a stored value gives back the package that toValue received.
 */
package com.renlatro.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlatro.controlcenter.iphonex.R;
import com.renlatro.customui.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.PrefsProvider;

/**
 * Lists the launchable installed apps, loaded off the main thread while a progress bar turns, and
 * scrolls the saved one to the centre; a tap stores the chosen app under the key and closes the
 * screen. The named choosers only give the key and the title.
 */
public abstract class AppChooserActivity extends Activity {

    /**
     * Given by the subclass constructor, but read through getKey, which a subclass may override,
     * so other code should call getKey rather than this field.
     */
    private final String key;
    private final int titleId;

    /**
     * Set in onCreate; showApps hides the progress view and shows the list once the rows are in.
     */
    RecyclerView list;
    View progress;

    protected AppChooserActivity(String key, int titleId) {
        this.key = key;
        this.titleId = titleId;
    }

    /** The preference key the choice goes to; null when there is none, which closes the screen. */
    protected String getKey() {
        return key;
    }

    /** Whether the list starts with a "none" row, which stores "". */
    protected boolean hasNoneRow() {
        return false;
    }

    /** The stored value for an app: its package. */
    protected String toValue(String label, String packageName) {
        return packageName;
    }

    /** The package held by a stored value. */
    protected String toPackage(String value) {
        return value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before any view is set, so a screen without a key closes without querying the
        // installed apps.
        if (getKey() == null) {
            finish();
            return;
        }

        setTitle(titleId);
        setContentView(R.layout.app_chooser);
        list = findViewById(R.id.app_list);
        progress = findViewById(R.id.app_progress);
        list.setLayoutManager(new CustomLinearLayoutManager(this));

        // Read on the main thread before the task starts and captured for onPostExecute, which
        // runs on the main thread again.
        final String savedPackage = toPackage(PrefsProvider.getPreferences(this).getString(getKey(), ""));
        // Querying the package manager and loading every label and icon runs off the main thread;
        // only the adapter work happens in onPostExecute.
        new AsyncTask<Void, Void, List<App>>() {
            @Override
            protected List<App> doInBackground(Void... params) {
                return loadApps();
            }

            @Override
            protected void onPostExecute(List<App> apps) {
                showApps(apps, savedPackage);
            }
        }.execute();
    }

    /** The launchable apps by label, one row per package, after the "none" row if any. */
    List<App> loadApps() {
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<App> apps = new ArrayList<>();
        Set<String> packages = new HashSet<>();
        // Several launcher activities can share a package; the set keeps the first one seen, so
        // each package gets one row and its label and icon come from that activity.
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            if (packages.add(info.activityInfo.packageName)) {
                apps.add(new App(info.loadLabel(pm).toString(), info.activityInfo.packageName, info.loadIcon(pm)));
            }
        }
        Collections.sort(apps, new Comparator<App>() {
            @Override
            public int compare(App a, App b) {
                return a.label.compareToIgnoreCase(b.label);
            }
        });
        // Added after sorting, so the none row stays at index 0 whatever its label.
        if (hasNoneRow()) {
            apps.add(0, new App(getString(R.string.none), "", null));
        }
        return apps;
    }

    void showApps(final List<App> apps, String savedPackage) {
        // Stays -1 when no row matches, for example when the stored app is gone or the stored
        // value cannot be read; then no row is activated and no scroll happens.
        int saved = -1;
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).packageName.equals(savedPackage)) {
                saved = i;
            }
        }
        // A final copy, so the anonymous adapter can read it.
        final int savedPosition = saved;

        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                return apps.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.app_row, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final App app = apps.get(position);
                ((ImageView) holder.itemView.findViewById(R.id.app_icon)).setImageDrawable(app.icon);
                ((TextView) holder.itemView.findViewById(R.id.app_label)).setText(app.label);
                // Set on every bind, not only for the saved row, because a recycled view would
                // otherwise keep the activated state of an earlier row.
                holder.itemView.setActivated(position == savedPosition);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores whatever toValue returns, so the subclass decides the format;
                        // apply writes to disk asynchronously, so the finish that follows does not
                        // wait for the write.
                        PrefsProvider.getPreferences(AppChooserActivity.this).edit()
                                .putString(getKey(), toValue(app.label, app.packageName)).apply();
                        finish();
                    }
                });
            }
        });
        progress.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);

        // Scrolls only when a row matched.
        if (savedPosition >= 0) {
            list.smoothScrollToPosition(savedPosition);
        }
    }

    /**
     * One row; the none row has package "" and a null icon, which leaves its icon view empty.
     */
    static final class App {
        final String label;
        final String packageName;
        final Drawable icon;

        App(String label, String packageName, Drawable icon) {
            this.label = label;
            this.packageName = packageName;
            this.icon = icon;
        }
    }
}
