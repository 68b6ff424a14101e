package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows one snackbar at a time: the current one is hidden after its duration, then the next one
 * waiting is shown.
 */
public class SnackbarManager {

    private static SnackbarManager instance;

    public final Object lock = new Object();

    /** Its timeout messages carry their record, so they can be removed by record. */
    public final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            synchronized (lock) {
                // A timeout of a record that is neither current nor next is stale and ignored.
                if (message.obj == currentRecord || message.obj == nextRecord) {
                    // 2: dismissed because its time ran out.
                    cancelRecord((SnackbarRecord) message.obj, 2);
                }
            }
            // true: the message is handled here, whether acted on or not.
            return true;
        }
    });

    public SnackbarRecord currentRecord;
    public SnackbarRecord nextRecord;

    public static synchronized SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    public boolean isCurrent(Callback callback) {
        // Callbacks are compared by identity, not by equals.
        return currentRecord != null && currentRecord.callback == callback;
    }

    public boolean isNext(Callback callback) {
        return nextRecord != null && nextRecord.callback == callback;
    }

    public void scheduleTimeout(SnackbarRecord record) {
        // Removing by record first keeps one pending timeout per record, so rescheduling restarts
        // its clock.
        handler.removeCallbacksAndMessages(record);
        // The record as obj is what lets removeCallbacksAndMessages(record) find this message
        // later.
        handler.sendMessageDelayed(Message.obtain(handler, 0, record), record.duration);
    }

    /**
     * Hides the record's snackbar. Returns true: the cancel is pending until its callback reports
     * the dismissal through onDismissed, which shows the next one.
     */
    public boolean cancelRecord(SnackbarRecord record, int event) {
        // Dropping the timeout first keeps a record dismissed here from being cancelled again when
        // its time runs out.
        handler.removeCallbacksAndMessages(record);
        // SnackbarInstance's dismiss calls onDismissed at once, re-entering lock while the handler
        // holds it; Java's reentrant monitors allow that.
        record.callback.dismiss(event);
        return true;
    }

    /**
     * Called by a snackbar once it is hidden.
     */
    public void onDismissed(Callback callback) {
        synchronized (lock) {
            // The dismissal of a snackbar that is not current changes nothing here.
            if (isCurrent(callback)) {
                currentRecord = null;
                showNext();
            }
        }
    }

    public void showNext() {
        // It does not lock by itself; from onDismissed it runs with lock held. Showing before
        // scheduling counts the duration from the show.
        if (nextRecord != null) {
            currentRecord = nextRecord;
            nextRecord = null;
            currentRecord.callback.show();
            scheduleTimeout(currentRecord);
        }
    }

    public static class SnackbarRecord {
        /** In milliseconds. */
        public int duration;
        final Callback callback;

        public SnackbarRecord(int duration, Callback callback) {
            this.duration = duration;
            this.callback = callback;
        }
    }

    public interface Callback {
        void show();

        void dismiss(int event);
    }
}
