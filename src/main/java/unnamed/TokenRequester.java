package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Base64;

import java.io.IOException;
import java.security.KeyPair;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// Sends token requests to Google Play services and waits for its replies.
public final class TokenRequester {
    private final Context context;
    private final BlockingQueue<Intent> replies = new LinkedBlockingQueue<>();
    /**
     * Play services answers here, on a thread of its own, so a caller waiting for the reply never
     * holds up its delivery.
     */
    private final Messenger replyMessenger;
    /**
     * Play services' own messenger, once a reply has handed it over; later requests go through it.
     */
    private volatile Messenger playServices;
    private int nextId;

    public TokenRequester(Context context) {
        this.context = context;
        HandlerThread thread = new HandlerThread("TokenRequester");
        thread.start();
        replyMessenger = new Messenger(new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                Intent reply = (Intent) message.obj;
                // The first reply that hands over a messenger switches later requests off
                // broadcast.
                if (reply.hasExtra("google.messenger")) {
                    playServices = reply.getParcelableExtra("google.messenger");
                }
                // The queue is unbounded, so offer never drops a reply.
                replies.offer(reply);
                return true;
            }
        }));
    }

    // The reply of Play services to the request, or null when none came within 30 seconds.
    public final synchronized Intent sendRequest(Bundle data, KeyPair keyPair) {
        // The method is synchronized: one request at a time, so any other queued reply belongs to
        // an earlier timed-out request.
        String id = Integer.toString(nextId++);
        // The package is set so that only Play services receives the broadcast.
        Intent request = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gms");
        request.putExtras(data);
        request.putExtra("google.message_id", id);
        request.putExtra("app", context.getPackageName());
        request.putExtra("app_ver", InstanceIdManager.appVersion);
        // The public key goes URL-safe and unwrapped, unlike the standard Base64 that KeyPairStore
        // stores.
        request.putExtra("pub2", Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.URL_SAFE | Base64.NO_WRAP));
        // Our messenger rides along with each request, so every reply reaches the handler thread.
        request.putExtra("google.messenger", replyMessenger);
        // The volatile field is read once so the null check and the send use the same messenger.
        Messenger messenger = playServices;
        try {
            if (messenger == null) {
                context.sendBroadcast(request);
            } else {
                messenger.send(Message.obtain(null, 0, request));
            }
            // A deadline on nanoTime is unaffected by wall-clock changes.
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
            Intent reply;
            // Replies to earlier requests that timed out are dropped.
            do {
                // Each poll waits only for the time left, so dropping stale replies never
                // stretches the wait past 30 seconds; once it is used up, poll returns null.
                reply = replies.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS);
            } while (reply != null && !id.equals(reply.getStringExtra("google.message_id")));
            return reply;
        } catch (RemoteException e) {
            // Play services went away: the next request goes by broadcast again.
            playServices = null;
            return null;
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller still sees it.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    // The token of a reply, or an IOException naming what went wrong.
    public static String parseResponse(Intent reply) throws IOException {
        if (reply == null) {
            // A request without a reply reads as service not available.
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        String token = reply.getStringExtra("registration_id");
        // A token wins even when the reply also carries an error.
        if (token != null) {
            return token;
        }
        String error = reply.getStringExtra("error");
        throw new IOException(error != null ? error : "SERVICE_NOT_AVAILABLE");
    }
}
