// Stand-in for the ad service's interstitial ad, which no registry serves (see README).
package unnamed;

import android.content.Context;

/**
 * Stand-in for the ad service's interstitial ad: it never fills, so nothing is ever shown and no
 * listener is called. Only the members the app calls.
 */
public class InterstitialAd {

    public final Loader loader = new Loader();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
    }

    public static class Loader {
        public boolean isLoaded() {
            return false;
        }
    }
}
