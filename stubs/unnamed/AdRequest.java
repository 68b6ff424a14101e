// Stand-in for the ad service's ad request, which no registry serves (see README).
package unnamed;

/**
 * Stand-in for the ad service's ad request. Only the members the app calls.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
