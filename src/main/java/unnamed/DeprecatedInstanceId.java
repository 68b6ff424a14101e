/*
 * Wraps a FirebaseInstanceId in a single public final field.
 */
package unnamed;

import com.google.firebase.iid.FirebaseInstanceId;

@Deprecated
public final class DeprecatedInstanceId {
    public final FirebaseInstanceId instanceId;

    public DeprecatedInstanceId(FirebaseInstanceId instanceId) {
        this.instanceId = instanceId;
    }
}
