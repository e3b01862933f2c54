/*
 * Process-wide login flag; volatile, so a write on one thread is visible to readers on any other.
 */
package com.dravaren.basesdk.login.state;

/**
 * Set when the SDK authentication succeeds.
 */
public class LoginState {
    private static volatile boolean loggedIn = false;

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void setLoggedIn(boolean value) {
        loggedIn = value;
    }
}
