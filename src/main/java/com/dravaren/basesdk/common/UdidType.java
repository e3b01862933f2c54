package com.dravaren.basesdk.common;

/**
 * Which unique device id the SDK derives.
 */
public enum UdidType {
    /** A random id made once and kept in the app's preferences. */
    DRAVAREN_ID
}
