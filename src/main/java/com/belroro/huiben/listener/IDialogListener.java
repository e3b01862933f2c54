/*
 * A callback interface whose one method, onDismiss, takes and returns nothing.
 */
package com.belroro.huiben.listener;

public interface IDialogListener {
    void onDismiss();
}
