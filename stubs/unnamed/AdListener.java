// Stand-in for the ad service's ad listener, which no registry serves (see README).
package unnamed;

/**
 * Stand-in for the ad service's ad listener. Only the members the app calls.
 */
public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad() {
    }
}
