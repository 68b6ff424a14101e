// Stand-in for the Google Play services side of the token request, a host these machines lack (see README).
package com.google.android.gms.iid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * Stand-in for Google Play services' side of the instance-id token request (Play services is not
 * on these machines). install(Context) runs it on a thread of its own, as its own process would.
 * It answers through the request's "google.messenger": a request broadcast as
 * "com.google.android.c2dm.intent.REGISTER" gets Play services' own messenger back (the app then
 * sends again through it); a request through that messenger gets "registration_id", a token
 * computed from the request's key, app, sender, subtype and scope, or "error" INVALID_SENDER when
 * it names no sender. No network.
 */
public final class RegistrationReceiver extends BroadcastReceiver {
    private Messenger messenger;

    public static void install(Context context) {
        HandlerThread thread = new HandlerThread("PlayServices");
        thread.start();
        final RegistrationReceiver receiver = new RegistrationReceiver();
        receiver.messenger = new Messenger(new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                receiver.answer((Intent) message.obj, true);
                return true;
            }
        }));
        context.registerReceiver(receiver, new IntentFilter("com.google.android.c2dm.intent.REGISTER"), null,
                new Handler(thread.getLooper()), Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent request) {
        answer(request, false);
    }

    private void answer(Intent request, boolean throughMessenger) {
        Intent reply = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        reply.putExtra("google.message_id", request.getStringExtra("google.message_id"));
        String sender = request.getStringExtra("sender");
        if (!throughMessenger) {
            reply.putExtra("google.messenger", messenger);
        } else if (TextUtils.isEmpty(sender)) {
            reply.putExtra("error", "INVALID_SENDER");
        } else {
            reply.putExtra("registration_id", Integer.toHexString(request.getStringExtra("pub2").hashCode()) + ":"
                    + Integer.toHexString(Arrays.hashCode(new Object[]{request.getStringExtra("app"), sender,
                    request.getStringExtra("subtype"), request.getStringExtra("scope")})));
        }
        try {
            ((Messenger) request.getParcelableExtra("google.messenger")).send(Message.obtain(null, 0, reply));
        } catch (RemoteException e) {
            // The app is gone: nobody to answer.
        }
    }
}
