// Stand-in for Firebase Cloud Messaging (not available here): FirebaseMessaging. No token is ever
// made here, so deleting it does nothing.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Returns void, unlike the real method's Task<Void>.
     */
    public void deleteToken() {
    }
}
