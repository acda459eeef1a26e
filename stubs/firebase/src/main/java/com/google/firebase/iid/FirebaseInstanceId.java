// Plain stand-in for Firebase Cloud Messaging, which is not served here. Nothing is delivered by
// a real push service: a test plays that part by calling the service methods itself.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() { return INSTANCE; }
    /**
     * Null until a test calls setToken.
     */
    public String getToken() { return token; }
    /** Stand-in only: a test playing the push service hands out the token here. */
    public void setToken(String token) { this.token = token; }
}
