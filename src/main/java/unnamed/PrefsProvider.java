package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.view.InflateException;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The preference manager of a settings screen: inflates its preference XML and finds the
 * preferences by key. Every part of the app stores its settings in the default preferences.
 */
public class PrefsProvider {

    /**
     * The attributes read from each preference, in the ascending id order obtainStyledAttributes
     * needs.
     */
    private static final int[] ATTRS = {android.R.attr.entries, android.R.attr.title, android.R.attr.key,
            android.R.attr.summary, android.R.attr.defaultValue, android.R.attr.entryValues};

    private final Context context;
    final List<Preference> preferences = new ArrayList<>();

    public PrefsProvider(Context context) {
        this.context = context;
    }

    public static SharedPreferences getPreferences(Context context) {
        // Every caller shares this one file, so keys must be unique across the app.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences getSharedPreferences() {
        return getPreferences(context);
    }

    /**
     * Adds a preference for each element under the root of the XML, by tag name.
     */
    void inflate(int xmlId) {
        XmlResourceParser parser = context.getResources().getXml(xmlId);
        try {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Depth 1 is the root element; its descendants at any depth become preferences,
                // nested ones included.
                if (event != XmlPullParser.START_TAG || parser.getDepth() == 1) {
                    continue;
                }
                // The indices below are positions in ATTRS: 0 entries, 1 title, 2 key, 3 summary,
                // 4 defaultValue, 5 entryValues. Reordering ATTRS means changing every index.
                TypedArray a = context.obtainStyledAttributes(parser, ATTRS);
                // Without a key attribute this is null, and findPreference can never return that
                // preference.
                String key = a.getString(2);
                CharSequence title = a.getText(1);
                CharSequence summary = a.getText(3);
                switch (parser.getName()) {
                    case "ListPreference":
                        // Entries and entry values are read from their separate attributes;
                        // defaultValue stays a string, null when absent.
                        preferences.add(new ListPreference(context, getSharedPreferences(), key, title, summary,
                                a.getTextArray(0), a.getTextArray(5), a.getString(4)));
                        break;
                    case "SwitchPreferenceCompat":
                        preferences.add(new SwitchPreferenceCompat(context, getSharedPreferences(), key, title, summary,
                                a.getBoolean(4, false)));
                        break;
                    default:
                        // Any other tag, categories included, becomes a plain preference.
                        preferences.add(new Preference(context, getSharedPreferences(), key, title, summary));
                        break;
                }
                a.recycle();
            }
        } catch (Exception e) {
            // Parser and construction failures alike surface as one InflateException carrying the
            // cause.
            throw new InflateException(e);
        } finally {
            // The parser is closed on success and failure alike.
            parser.close();
        }
    }

    /**
     * Returns the preference with this key, or null.
     */
    public Preference findPreference(String key) {
        // Preferences are searched in XML order, so with a duplicate key the first wins; inflating
        // twice appends a second set.
        for (Preference preference : preferences) {
            // key must not be null: calling equals on it would throw.
            if (key.equals(preference.key)) {
                return preference;
            }
        }
        return null;
    }
}
