/*
 * Stand-in for Firebase Cloud Messaging, whose tokens come from Google's servers, which can't be
 * had. getToken answers a token made on the device once and kept in the app's preferences for the
 * install, through the served Task of play-services-tasks. No message is ever delivered.
 */
package com.google.firebase.messaging;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized Task<String> getToken() {
        try {
            Application application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            SharedPreferences preferences = application.getSharedPreferences("messaging_stand_in", 0);
            String token = preferences.getString("token", null);
            if (token == null) {
                token = "device-" + UUID.randomUUID();
                preferences.edit().putString("token", token).commit();
            }
            return Tasks.forResult(token);
        } catch (ReflectiveOperationException e) {
            return Tasks.forException(e);
        }
    }
}
