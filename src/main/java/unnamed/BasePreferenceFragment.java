/*
 * Builds a settings screen from a preferences XML and shows it as a RecyclerView list, one row per
 * preference. onCreate makes the PrefsProvider and then asks the subclass to fill it, onCreateView
 * wires each preference to refresh the whole list on change, and the adapter reads title, summary
 * and switch state straight from the provider's list on each bind.
 */
package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.renlatro.controlcenter.iphonex.R;

/**
 * A settings screen: the preferences of its XML, one row each in the list of its view. A click on
 * a row goes to the preference.
 */
public abstract class BasePreferenceFragment extends Fragment {

    protected PrefsProvider preferenceManager;
    protected View rootView;

    /**
     * Loads the screen's preferences, with addPreferencesFromResource.
     */
    public abstract void onCreatePreferences();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The provider must exist before onCreatePreferences runs, since
        // addPreferencesFromResource inflates into it.
        preferenceManager = new PrefsProvider(getActivity());
        onCreatePreferences();
    }

    public void addPreferencesFromResource(int preferencesResId) {
        preferenceManager.inflate(preferencesResId);
    }

    public PrefsProvider getPreferenceManager() {
        return preferenceManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.preference_list, container, false);
        final RecyclerView list = rootView.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        final RowAdapter adapter = new RowAdapter();
        for (Preference preference : preferenceManager.preferences) {
            // Any change redraws every row; only preferences already loaded when the view is
            // created get this listener.
            preference.changeListener = new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            };
        }
        list.setAdapter(adapter);
        return rootView;
    }

    /**
     * Caches the three child views of one row so binding does not search for them again.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView summary;
        final Switch checked;

        RowHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            summary = itemView.findViewById(R.id.summary);
            checked = itemView.findViewById(R.id.checked);
        }
    }

    class RowAdapter extends RecyclerView.Adapter<RowHolder> {

        @Override
        public int getItemCount() {
            // Size is read live from the provider's list, so that list must not change without a
            // notifyDataSetChanged.
            return preferenceManager.preferences.size();
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.preference_row, parent, false));
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            final Preference preference = preferenceManager.preferences.get(position);
            holder.title.setText(preference.getTitle());
            holder.summary.setText(preference.getSummary());
            // TextUtils.isEmpty also treats a null summary as empty, which hides the line.
            holder.summary.setVisibility(TextUtils.isEmpty(preference.getSummary()) ? View.GONE : View.VISIBLE);
            // Rows are recycled, so the switch is hidden for other preferences rather than left
            // showing an earlier row's state.
            holder.checked.setVisibility(preference instanceof SwitchPreferenceCompat ? View.VISIBLE : View.GONE);
            if (preference instanceof SwitchPreferenceCompat) {
                holder.checked.setChecked(((SwitchPreferenceCompat) preference).isChecked());
            }
            // A new listener is set on each bind so a recycled row clicks the preference now at
            // its position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    preference.performClick();
                }
            });
        }
    }
}
