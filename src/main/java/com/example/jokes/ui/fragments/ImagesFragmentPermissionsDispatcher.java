/*
 * Checks the storage-write permission for ImagesFragment's download action. It runs
 * onImageDownloadClicked at once when the permission is held; otherwise it shows the fragment's
 * rationale dialog or asks the system. It then turns the request result into the download or one
 * of two refusal messages.
 */
package com.example.jokes.ui.fragments;

import android.os.Build;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ImagesFragmentPermissionsDispatcher {
  /**
   * Request code that onRequestPermissionsResult matches to route the answer back to the download.
   */
  private static final int REQUEST_ONIMAGEDOWNLOADCLICKED = 0;

  private static final String[] PERMISSION_ONIMAGEDOWNLOADCLICKED = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  private ImagesFragmentPermissionsDispatcher() {
  }

  static void onImageDownloadClickedWithCheck(ImagesFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ONIMAGEDOWNLOADCLICKED)) {
      target.onImageDownloadClicked();
    } else {
      // True when the user refused before without choosing never to be asked again.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_ONIMAGEDOWNLOADCLICKED)) {
        target.showRationaleSavingImage(new OnImageDownloadClickedPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_ONIMAGEDOWNLOADCLICKED, REQUEST_ONIMAGEDOWNLOADCLICKED);
      }
    }
  }

  static void onRequestPermissionsResult(ImagesFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ONIMAGEDOWNLOADCLICKED:
      // For a target SDK below M, permissions come at install, so the grant results are ignored
      // and a missing permission counts as refused.
      if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ONIMAGEDOWNLOADCLICKED)) {
        target.showDeniedForSavingImage();
      } else {
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.onImageDownloadClicked();
        } else {
          // After a refusal, a false rationale flag means the system will not prompt again.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_ONIMAGEDOWNLOADCLICKED)) {
            target.showNeverAskForSavingImage();
          } else {
            target.showDeniedForSavingImage();
          }
        }
      }
      break;
      default:
      break;
    }
  }

  private static final class OnImageDownloadClickedPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so that a dialog button pressed after the fragment is gone does nothing.
     */
    private final WeakReference<ImagesFragment> weakTarget;

    private OnImageDownloadClickedPermissionRequest(ImagesFragment target) {
      this.weakTarget = new WeakReference<ImagesFragment>(target);
    }

    @Override
    public void proceed() {
      ImagesFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_ONIMAGEDOWNLOADCLICKED, REQUEST_ONIMAGEDOWNLOADCLICKED);
    }

    @Override
    public void cancel() {
      ImagesFragment target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForSavingImage();
    }
  }
}
