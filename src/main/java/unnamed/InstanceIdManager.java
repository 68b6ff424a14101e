/*
 * Keeps one manager per subtype in a static map, sharing a static key pair store and token
 * requester that the first getInstance call creates from the application context. Each manager
 * lazily loads, or else creates, the key pair for its subtype. getToken fills the request bundle,
 * sends it with that pair, and parses the reply into a token.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.security.KeyPair;
import java.util.HashMap;
import java.util.Map;

// Per-subtype access to key pairs and token requests.
public final class InstanceIdManager {
    /**
     * Refreshed from the app's version code on every getInstance call.
     */
    public static String appVersion;

    public static KeyPairStore keyPairStore;
    private static TokenRequester tokenRequester;
    /**
     * Keyed by subtype, with an empty string for the default; read and filled under the class lock
     * in getInstance.
     */
    static Map<String, InstanceIdManager> instances = new HashMap<>();
    KeyPair keyPair;
    Context context;
    public String subtype = "";

    public final KeyPair getKeyPair() {
        if (keyPair == null) {
            keyPair = keyPairStore.loadKeyPair(subtype);
        }
        if (keyPair == null) {
            keyPair = keyPairStore.createKeyPair(subtype);
        }
        return keyPair;
    }

    public final void clearKeyPair() {
        keyPairStore.deleteKeyPair(this.subtype);
        // Dropping the cached pair makes the next getKeyPair load or create a fresh one.
        keyPair = null;
    }

    // The token of the given sender.
    public final String getToken(String authorizedEntity, String scope, Bundle bundle) throws IOException {
        // Writes into the caller's bundle, so it must not be null.
        if (scope != null) {
            bundle.putString("scope", scope);
        }
        bundle.putString("sender", authorizedEntity);
        // A manager with a subtype reports that subtype in place of the sender; the default
        // manager uses the sender.
        if (!"".equals(this.subtype)) {
            authorizedEntity = this.subtype;
        }
        bundle.putString("subtype", authorizedEntity);
        bundle.putString("X-subtype", authorizedEntity);
        KeyPair keyPair = getKeyPair();
        Intent intent = tokenRequester.sendRequest(bundle, keyPair);
        // A reply carrying a messenger is sent once more; a second such reply is dropped.
        if (intent != null && intent.hasExtra("google.messenger")) {
            intent = tokenRequester.sendRequest(bundle, keyPair);
            if (intent != null && intent.hasExtra("google.messenger")) {
                intent = null;
            }
        }
        return TokenRequester.parseResponse(intent);
    }

    private InstanceIdManager(Context context, String subtype) {
        this.context = context.getApplicationContext();
        this.subtype = subtype;
    }

    public static synchronized InstanceIdManager getInstance(Context context, Bundle bundle) {
        String subtype = "";
        if (bundle != null) {
            subtype = bundle.getString("subtype");
        }
        // A bundle without a subtype key maps to the default, empty-string manager.
        if (subtype == null) {
            subtype = "";
        }
        Context applicationContext = context.getApplicationContext();
        if (keyPairStore == null) {
            keyPairStore = new KeyPairStore(applicationContext);
            tokenRequester = new TokenRequester(applicationContext);
        }
        appVersion = Integer.toString(FirebaseInstanceId.getVersionCode(applicationContext));
        InstanceIdManager instance = instances.get(subtype);
        if (instance == null) {
            instance = new InstanceIdManager(applicationContext, subtype);
            instances.put(subtype, instance);
        }
        return instance;
    }

    public static KeyPairStore getKeyPairStore() {
        return keyPairStore;
    }

    public static TokenRequester getTokenRequester() {
        return tokenRequester;
    }
}
