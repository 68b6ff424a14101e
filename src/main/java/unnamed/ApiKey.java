/*
 * Identifies an API, with or without options, so it can serve as a hash key. Keys built with
 * options match when their api and options both match, and they hash from those two values; a key
 * built without options hashes by identity.
 */
package unnamed;

import java.util.Arrays;

// A unique identifier for an API.
public final class ApiKey<O extends Api.ApiOptions> {
    private final boolean hasNoOptions;
    public final Api<O> api;
    private final O options;
    private final int hash;

    public ApiKey(Api<O> api) {
        hasNoOptions = true;
        this.api = api;
        this.options = null;
        hash = System.identityHashCode(this);
    }

    public ApiKey(Api<O> api, O options) {
        hasNoOptions = false;
        this.api = api;
        this.options = options;
        hash = Arrays.hashCode(new Object[]{this.api, this.options});
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof ApiKey)) {
            return false;
        } else {
            ApiKey apiKey = (ApiKey) obj;
            // Reached only for two different objects, so an optionless key never equals another
            // key, even one for the same api.
            if (hasNoOptions || apiKey.hasNoOptions) {
                return false;
            } else if (!ObjectUtils.equal(api, apiKey.api)) {
                return false;
            } else if (!ObjectUtils.equal(options, apiKey.options)) {
                return false;
            }
        }
        return true;
    }


    @Override
    public final int hashCode() {
        return hash;
    }
}
