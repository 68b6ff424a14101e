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
            String queue = this.keyPairStore.preferences.getString("topic_operaion_queue", null);
            if (queue == null) {
                return null;
            }
            // Comma-separated; index 0 is whatever precedes the first comma, and the topic is read
            // from index 1.
            String[] split = queue.split(",");
            if (split.length > 1 && !TextUtils.isEmpty(split[1])) {
                return split[1];
            }
            return null;
        }
    }

    // Removes the given operation from the front of the queue, if it is there.
    public final boolean removeTopic(String topic) {
        synchronized (lock) {
            // A missing queue reads as empty, so no removal matches except with an empty argument.
            String queue = this.keyPairStore.preferences.getString("topic_operaion_queue", "");
            // Matches only at the front: a queue ",a,b" with argument "a" becomes ",b" after
            // removing ",a".
            String operation = "," + topic;
            if (queue.startsWith(operation)) {
                this.keyPairStore.preferences.edit().putString("topic_operaion_queue", queue.substring(operation.length())).apply();
                return true;
            }
            return false;
        }
    }
}
