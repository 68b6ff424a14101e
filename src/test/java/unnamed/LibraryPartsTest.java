/*
 * Unit tests, run under Robolectric, for the library's task, service, token and storage classes.
 * Each test drives the real classes against the Robolectric application and its shadows and checks
 * the results. Static state in InstanceIdManager lasts between tests, so it is reset before each
 * one. The token tests install the registration receiver, which answers requests on its own
 * thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;

import com.google.android.gms.iid.RegistrationReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.IOException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * The Robolectric runner supplies the application, the main looper and the shadows that the
 * service, bind and broadcast assertions query.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    /** The subclass a caller of EnhancedIntentService hands in; records what it handled where. */
    public static class WorkService extends EnhancedIntentService {
        /**
         * Copy-on-write lists, because the service's worker thread appends while the test thread
         * reads.
         */
        final List<String> handled = new CopyOnWriteArrayList<>();
        final List<Thread> threads = new CopyOnWriteArrayList<>();
        /**
         * Holds every onHandleIntent call until the test counts it down. This lets the test check
         * the service's state while its intents are still pending.
         */
        final CountDownLatch gate = new CountDownLatch(1);

        @Override
        public void onHandleIntent(Intent intent) {
            try {
                // Waits at most five seconds; when the wait times out, the intent is handled
                // anyway.
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The action and the thread are recorded together, so the test can check both the
            // handling order and which thread ran the handler.
            handled.add(intent.getAction());
            threads.add(Thread.currentThread());
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> ran = new ArrayList<>();
    /**
     * Runs each command inline on the calling thread after logging "executor". Listener calls are
     * therefore synchronous, and their order in ran can be checked right after completion.
     */
    private final Executor recording = command -> {
        ran.add("executor");
        command.run();
    };

    @Before
    public void resetSharedManagers() {
        // The managers are process-wide; each test starts from a fresh app.
        InstanceIdManager.keyPairStore = null;
        // Cached managers would otherwise carry a key pair and instances from one test's
        // application into the next.
        InstanceIdManager.instances.clear();
    }

    /**
     * An unregistered-type result with no receiver data; its shadow exposes a future that
     * completes when the connection finishes the broadcast.
     */
    private static BroadcastReceiver.PendingResult broadcastResult() {
        return new BroadcastReceiver.PendingResult(0, null, null,
                BroadcastReceiver.PendingResult.TYPE_UNREGISTERED, false, false, null, 0, 0);
    }

    private static void await(WorkService service) throws Exception {
        // Submits an empty task and waits up to five seconds for it. Once it returns, the intents
        // queued on the service's executor before it have run, given the single worker thread the
        // service test expects.
        service.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
    }

    @Test
    public void taskCompletesAndRunsItsListenerOnItsExecutor() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.task.addOnCompleteListener(recording, task -> ran.add("listener " + task.isSuccessful()));
        // A listener added before completion must not run yet.
        assertTrue(ran.isEmpty());

        // Completion calls the waiting listener at once, through the listener's own executor, so
        // both entries are in ran when setResult returns.
        source.setResult();

        assertEquals(Arrays.asList("executor", "listener true"), ran);
        assertTrue(source.task.isSuccessful());
        assertNull(source.task.getException());
    }

    @Test
    public void lateListenerRunsOnceAndSecondCompletionIsRefused() {
        TaskCompletionSource<Void> failed = new TaskCompletionSource<>();
        IOException error = new IOException("boom");
        assertTrue(failed.trySetException(error));
        // A listener added after completion runs immediately, still through its executor.
        failed.task.addOnCompleteListener(recording, task -> ran.add("listener " + task.getException().getMessage()));
        assertEquals(Arrays.asList("executor", "listener boom"), ran);

        // A second completion is refused: trySetException returns false, setResult throws, and the
        // first exception stays in place.
        assertFalse(failed.trySetException(new IOException("again")));
        try {
            failed.setResult();
            fail("a second completion must throw");
        } catch (IllegalStateException expected) {
        }
        assertFalse(failed.task.isSuccessful());
        assertSame(error, failed.task.getException());
        // Still two entries, so the refused completions ran no listener again.
        assertEquals(2, ran.size());

        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        done.setResult();
        // A successful task also refuses a later exception.
        assertFalse(done.trySetException(error));
        assertTrue(done.task.isSuccessful());
    }

    @Test
    public void startedIntentsRunOnTheServiceThreadThenTheServiceStopsAndWakeLockIsReleased() throws Exception {
        ServiceController<WorkService> controller = Robolectric.buildService(WorkService.class).create();
        WorkService service = controller.get();
        Intent first = new Intent("first").setClass(app, WorkService.class);
        // startWakefulService acquires a wake lock, and the intent carries it to the service.
        WakeLockManager.startWakefulService(app, first);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        // 3 is Service.START_REDELIVER_INTENT, returned for each start.
        assertEquals(3, service.onStartCommand(first, 0, 1));
        assertEquals(3, service.onStartCommand(new Intent("second"), 0, 2));
        // The gate still holds the worker, so the service must not have stopped itself yet.
        assertFalse(shadowOf(service).isStoppedBySelf());
        service.gate.countDown();
        await(service);

        assertEquals(Arrays.asList("first", "second"), service.handled);
        assertSame(service.threads.get(0), service.threads.get(1));
        assertNotSame(Looper.getMainLooper().getThread(), service.threads.get(0));
        // The wake lock taken for the first intent is released once that intent has been handled.
        assertFalse(wakeLock.isHeld());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The service stops itself with the last start id, 2, only after both intents are done.
        assertEquals(2, shadowOf(service).getStopSelfResultId());
        controller.destroy();
        // Destroying the service shuts down its executor.
        assertTrue(service.executor.isShutdown());
    }

    @Test
    public void boundConnectionHandsQueuedIntentsToTheBoundService() throws Exception {
        WorkService service = Robolectric.buildService(WorkService.class).create().get();
        service.gate.countDown();
        // Binding to WorkService now returns the service's own binder, so the connection talks to
        // this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WorkService.class), service.onBind(new Intent()));
        EnhancedIntentService.BoundConnection connection = new EnhancedIntentService.BoundConnection(app, "unnamed.WORK");
        BroadcastReceiver.PendingResult first = broadcastResult();
        BroadcastReceiver.PendingResult second = broadcastResult();

        connection.enqueue(new Intent("first"), first);
        connection.enqueue(new Intent("second"), second);
        // Enqueueing delivers nothing yet, because the bind completes on the main looper.
        assertTrue(service.handled.isEmpty());
        // Idling the main looper completes the bind, and the connection then hands over both
        // queued intents in order.
        shadowOf(Looper.getMainLooper()).idle();
        await(service);

        assertEquals(Arrays.asList("first", "second"), service.handled);
        // Each broadcast's pending result is finished once its intent has been handed over.
        assertTrue(shadowOf(first).getFuture().isDone());
        assertTrue(shadowOf(second).getFuture().isDone());
        // Besides binding, the connection starts the service with the same action.
        assertEquals("unnamed.WORK", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void refusedBindFinishesEveryQueuedBroadcast() {
        // Binding by this action now fails.
        shadowOf(app).declareActionUnbindable("unnamed.WORK");
        EnhancedIntentService.BoundConnection connection = new EnhancedIntentService.BoundConnection(app, "unnamed.WORK");
        BroadcastReceiver.PendingResult first = broadcastResult();
        BroadcastReceiver.PendingResult later = broadcastResult();

        // A null pending result is accepted; there is nothing to finish for it.
        connection.enqueue(new Intent("no result"), null);
        connection.enqueue(new Intent("first"), first);
        // A failed bind finishes every queued broadcast at once instead of leaving it waiting.
        assertTrue(shadowOf(first).getFuture().isDone());
        // A later intent tries to bind again rather than waiting on the failed bind.
        connection.enqueue(new Intent("later"), later);
        assertTrue(shadowOf(later).getFuture().isDone());
    }

    @Test
    public void tokenRequestRunsThroughPlayServices() throws IOException {
        // Registers the receiver that answers register broadcasts and messenger requests on its
        // own thread.
        RegistrationReceiver.install(app);
        InstanceIdManager manager = InstanceIdManager.getInstance(app, null);
        // A null and an empty bundle give the same cached manager, while a bundle with a "subtype"
        // gets a separate one.
        assertSame(manager, InstanceIdManager.getInstance(app, new Bundle()));
        Bundle subtype = new Bundle();
        subtype.putString("subtype", "other");
        assertNotSame(manager, InstanceIdManager.getInstance(app, subtype));

        Bundle request = new Bundle();
        // getToken writes its request fields into the given bundle, which is what the next asserts
        // read.
        String token = manager.getToken("1234", "FCM", request);

        // The receiver's token is two hex hashes joined by a colon.
        assertTrue(token, token.matches("[0-9a-f]+:[0-9a-f]+"));
        assertEquals("1234", request.getString("sender"));
        // With no subtype set, X-subtype takes the sender.
        assertEquals("1234", request.getString("X-subtype"));
        assertEquals("FCM", request.getString("scope"));
        // The token depends on the key, app, sender, subtype and scope. Repeating the request
        // returns the same token; another sender gets a different one.
        assertEquals(token, manager.getToken("1234", "FCM", new Bundle()));
        assertNotEquals(token, manager.getToken("5678", "FCM", new Bundle()));
        // The manager's key pair is the one saved in the store under the "" subtype.
        assertEquals(Arrays.toString(manager.getKeyPair().getPublic().getEncoded()),
                Arrays.toString(InstanceIdManager.getKeyPairStore().loadKeyPair("").getPublic().getEncoded()));
    }

    @Test
    public void keyPairIsReloadedFromTheStoreAndRenewedAfterClear() {
        KeyPair first = InstanceIdManager.getInstance(app, null).getKeyPair();
        // Dropping the cached instances forces the next getInstance to load the pair from the
        // store rather than create a new one.
        InstanceIdManager.instances.clear();
        InstanceIdManager reloaded = InstanceIdManager.getInstance(app, null);
        assertEquals(first.getPublic(), reloaded.getKeyPair().getPublic());
        assertEquals(first.getPrivate(), reloaded.getKeyPair().getPrivate());

        // clearKeyPair also deletes the stored pair, so the next getKeyPair generates a new pair
        // and stores it.
        reloaded.clearKeyPair();
        assertNull(InstanceIdManager.getKeyPairStore().loadKeyPair(""));
        KeyPair renewed = reloaded.getKeyPair();
        assertNotEquals(first.getPublic(), renewed.getPublic());
        assertEquals(renewed.getPublic(), InstanceIdManager.getKeyPairStore().loadKeyPair("").getPublic());
    }

    @Test
    public void replyCarryingPlayServicesMessengerIsSentAgainThroughIt() throws IOException {
        RegistrationReceiver.install(app);
        InstanceIdManager manager = InstanceIdManager.getInstance(app, null);

        // The broadcast request is answered with a messenger only; the token comes from the resend.
        assertTrue(manager.getToken("1234", null, new Bundle()).contains(":"));
        // The second request is sent through the messenger kept from the first reply, so only one
        // broadcast is ever sent.
        manager.getToken("1234", null, new Bundle());
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void errorReplyAndMissingReplyThrow() {
        RegistrationReceiver.install(app);
        try {
            // An empty sender makes the receiver reply with an error, and getToken throws it as
            // the IOException message.
            InstanceIdManager.getInstance(app, null).getToken("", "FCM", new Bundle());
            fail("an error reply must throw");
        } catch (IOException e) {
            assertEquals("INVALID_SENDER", e.getMessage());
        }
        try {
            // A missing reply is reported as SERVICE_NOT_AVAILABLE.
            TokenRequester.parseResponse(null);
            fail("no reply must throw");
        } catch (IOException e) {
            assertEquals("SERVICE_NOT_AVAILABLE", e.getMessage());
        }
    }

    @Test
    public void topicQueueIsPeekedAndRemovedFromTheFront() {
        KeyPairStore store = new KeyPairStore(app);
        // The queue is kept as one string, with each topic preceded by a comma.
        store.preferences.edit().putString("topic_operaion_queue", ",news,sport").apply();
        TopicOperationStore topics = new TopicOperationStore(store);

        assertEquals("news", topics.peekNextTopic());
        // removeTopic succeeds only for the topic at the front; the next peek then returns the
        // following topic.
        assertTrue(topics.removeTopic("news"));
        assertEquals("sport", topics.peekNextTopic());
        assertTrue(topics.removeTopic("sport"));
        // An emptied queue peeks as null.
        assertNull(topics.peekNextTopic());
    }

    @Test
    public void topicBehindTheFrontIsNotRemoved() {
        KeyPairStore store = new KeyPairStore(app);
        store.preferences.edit().putString("topic_operaion_queue", ",news,sport").apply();
        TopicOperationStore topics = new TopicOperationStore(store);

        assertFalse(topics.removeTopic("sport"));
        // A refused removal leaves the stored string untouched.
        assertEquals(",news,sport", store.preferences.getString("topic_operaion_queue", null));
        assertEquals("news", topics.peekNextTopic());
    }

    @Test
    public void apiKeysCompareByApiAndOptionsAndWrapperRefusesNullClient() {
        Api<Api.ApiOptions> api = new Api<>();
        Api.ApiOptions options = new Api.ApiOptions() { };
        ApiKey<Api.ApiOptions> key = new ApiKey<>(api, options);
        ApiKey<Api.ApiOptions> same = new ApiKey<>(api, options);
        ApiKey<Api.ApiOptions> plain = new ApiKey<>(api);

        // Keys built with options are equal when both the Api and the options instance match, and
        // equal keys hash alike.
        assertEquals(key, same);
        assertEquals(key.hashCode(), same.hashCode());
        assertNotEquals(key, new ApiKey<>(api, new Api.ApiOptions() { }));
        assertNotEquals(key, new ApiKey<>(new Api<>(), options));
        // A key built without options equals only itself, even against another key for the same
        // Api.
        assertEquals(plain, plain);
        assertNotEquals(plain, new ApiKey<>(api));

        new ApiClientWrapper(new ApiClient() { });
        try {
            // A null client is refused with a NullPointerException.
            new ApiClientWrapper(null);
            fail("a null client must be refused");
        } catch (NullPointerException expected) {
        }
    }
}
