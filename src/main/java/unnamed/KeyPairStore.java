/*
 * Keeps RSA key pairs in a private SharedPreferences file, one pair for each subtype, under the
 * keys subtype + "|P|" (public key, X.509 encoding) and subtype + "|K|" (private key, PKCS#8
 * encoding), both as Base64 text. createKeyPair generates a pair and saves it, loadKeyPair
 * rebuilds the pair from the two strings, and deleteKeyPair removes both. Writes go through apply,
 * so later reads through the same preferences see them at once while the disk write happens in the
 * background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

// Keeps one RSA key pair per subtype in the instance id's own preferences.
public final class KeyPairStore {
    public final SharedPreferences preferences;

    public KeyPairStore(Context context) {
        preferences = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
    }

    // The stored pair of the subtype, or null when none (or an unreadable one) is stored.
    public final KeyPair loadKeyPair(String subtype) {
        // Both halves must be stored. For subtype "abc" the keys are "abc|P|" and "abc|K|", and a
        // subtype with only one of them reads as having no pair.
        String publicKey = preferences.getString(subtype + "|P|", null);
        String privateKey = preferences.getString(subtype + "|K|", null);
        if (publicKey == null || privateKey == null) {
            return null;
        }
        // Base64.DEFAULT also decodes the NO_WRAP text that createKeyPair writes. A key spec that
        // KeyFactory cannot parse throws a GeneralSecurityException, and that is returned as null.
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return new KeyPair(
                    keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))),
                    keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    // A new 2048-bit RSA pair, stored for the subtype.
    public final KeyPair createKeyPair(String subtype) {
        KeyPair keyPair;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            // Wrapping the checked exception in an AssertionError means callers handle no
            // exception from key generation.
            throw new AssertionError(e);
        }
        // Both strings go into one edit, so one apply makes them visible together.
        preferences.edit()
                .putString(subtype + "|P|", Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP))
                .putString(subtype + "|K|", Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP))
                .apply();
        return keyPair;
    }

    public final void deleteKeyPair(String subtype) {
        // Removing keys that are absent changes nothing, so this is harmless for a subtype with no
        // pair.
        preferences.edit().remove(subtype + "|P|").remove(subtype + "|K|").apply();
    }
}
