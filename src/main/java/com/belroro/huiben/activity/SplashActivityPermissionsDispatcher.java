/*
 * Bridges SplashActivity to runtime permission requests: onCreateAction runs only once all four
 * permissions are granted; otherwise they are requested and the result, forwarded from the
 * activity, selects the granted, denied or never-ask-again handler.
 */
package com.belroro.huiben.activity;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SplashActivityPermissionsDispatcher {
  private static final int REQUEST_ONCREATEACTION = 0;

  /**
   * Same four permissions as SplashActivity's annotations, in one request under code 0.
   */
  private static final String[] PERMISSION_ONCREATEACTION = {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};

  private SplashActivityPermissionsDispatcher() {
  }

  static void onCreateActionWithPermissionCheck(@NonNull SplashActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONCREATEACTION)) {
      target.onCreateAction();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_ONCREATEACTION, REQUEST_ONCREATEACTION);
    }
  }

  static void onRequestPermissionsResult(@NonNull SplashActivity target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ONCREATEACTION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.onCreateAction();
      } else {
        // No rationale after a denial means the system will not prompt again, so the
        // never-ask-again handler runs.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONCREATEACTION)) {
          target.onPermissionNeverAskAgain();
        } else {
          target.onPermissionDenied();
        }
      }
      break;
      default:
      break;
    }
  }
}
