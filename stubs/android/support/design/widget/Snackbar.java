// Stand-in for the design library's Snackbar, which no registry serves (see README).
package android.support.design.widget;

import android.view.View;
import android.view.ViewGroup;

import unnamed.SnackbarInstance;

/**
 * Stand-in for the design library's Snackbar: make(View) makes the bar for the screen that view is
 * the content of. Only the member the app calls.
 */
public class Snackbar {

    public static SnackbarInstance make(View view) {
        // Casts the view itself; the library's make walks up to a suitable parent.
        return new SnackbarInstance((ViewGroup) view);
    }
}
