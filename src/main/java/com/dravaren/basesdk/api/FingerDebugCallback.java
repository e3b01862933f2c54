/*
 * Interface with no methods, so implementing it obliges a class to nothing.
 */
package com.dravaren.basesdk.api;

public interface FingerDebugCallback {
}
