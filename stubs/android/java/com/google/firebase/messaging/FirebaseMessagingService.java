package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's service (not the served firebase-messaging 22.0.0: that library is built
 * on AndroidX, which this support-library-28 app does not use, needs a configured FirebaseApp and Google's servers,
 * and brings about twenty more AARs): a Service whose {@link #onMessageReceived} the app overrides; tests hand it
 * messages directly.
 */
public class FirebaseMessagingService extends Service {

    /** Called for each message that reaches the app; does nothing here. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
