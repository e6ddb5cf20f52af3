/*
 * Stand-in for the Google Cloud Messaging client, under the short names the app calls (c.a): registration
 * makes a new registration id here, with no network, and received intents are told apart by type.
 */
package com.google.android.gms.c;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class a {
    private final Context context;

    private a(Context context) {
        this.context = context.getApplicationContext();
    }

    public static a a(Context context) {
        return new a(context);
    }

    /** Registers this app for the given senders and returns a new registration id. */
    public String a(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        return context.getPackageName() + ":" + UUID.randomUUID();
    }

    /** The type of a received message: its message_type, "gcm" for a plain message, null for no GCM message. */
    public String a(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
