// Stand-in for Google Cloud Messaging, which is not served here and is not rebuilt: register hands
// out a fresh local token for the sender, so the app's registration path runs; no push arrives.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) throw new IOException("no sender id");
        return "local-" + senderIds[0] + "-" + context.getPackageName() + "-" + UUID.randomUUID();
    }
}
