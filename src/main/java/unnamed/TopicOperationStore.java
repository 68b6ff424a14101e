package unnamed;

import android.text.TextUtils;

// Reads and updates the queued topic operations kept in shared preferences.
public final class TopicOperationStore {
    /**
     * Static so every store instance in the process shares one lock over the same preference.
     */
    private static final Object lock = new Object();
    private final KeyPairStore keyPairStore;

    public TopicOperationStore(KeyPairStore keyPairStore) {
        this.keyPairStore = keyPairStore;
    }

    // Retrieves the topic of the next topic operation without removing it.
    public final String peekNextTopic() {
        synchronized (lock) {
            String string = this.keyPairStore.preferences.getString("topic_operaion_queue", null);
            if (string == null) {
                return null;
            }
            // Comma-separated; index 0 is whatever precedes the first comma, and the topic is read
            // from index 1.
            String[] split = string.split(",");
            if (split.length > 1 && !TextUtils.isEmpty(split[1])) {
                String str = split[1];
                return str;
            }
            return null;
        }
    }

    // Removes the given operation from the front of the queue, if it is there.
    public final boolean removeTopic(String string) {
        synchronized (lock) {
            // A missing queue reads as empty, so no removal matches except with an empty argument.
            String string2 = this.keyPairStore.preferences.getString("topic_operaion_queue", "");
            String valueOf = String.valueOf(",");
            String valueOf2 = String.valueOf(string);
            // Matches only at the front: a queue ",a,b" with argument "a" becomes ",b" after
            // removing ",a".
            if (string2.startsWith(valueOf2.length() != 0 ? valueOf.concat(valueOf2) : new String(valueOf))) {
                String valueOf3 = String.valueOf(",");
                String valueOf4 = String.valueOf(string);
                this.keyPairStore.preferences.edit().putString("topic_operaion_queue", string2.substring((valueOf4.length() != 0 ? valueOf3.concat(valueOf4) : new String(valueOf3)).length())).apply();
                return true;
            }
            return false;
        }
    }
}
