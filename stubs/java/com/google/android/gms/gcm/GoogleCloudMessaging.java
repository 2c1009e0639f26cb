/*
 * Stand-in for Google Play services GCM (com.google.android.gms:play-services-gcm,
 * GoogleCloudMessaging): the artifact is not served by any registry reachable here, and real
 * registration needs Google Play services and the network. register() makes the id locally.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    /** The id register() returns; a host may set it, otherwise it is made on first register(). */
    public static volatile String registrationId;

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        synchronized (GoogleCloudMessaging.class) {
            if (registrationId == null || registrationId.isEmpty()) {
                registrationId = context.getPackageName() + ":" + UUID.randomUUID().toString();
            }
            return registrationId;
        }
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
