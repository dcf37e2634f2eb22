/*
 * Checks whether every permission is already held and, if so, calls the listener's onSuccess at
 * once; otherwise it asks the system through the activity. In that case the activity's own result
 * callback must forward to onRequestPermissionsResult. The request code and listener are kept
 * between those two calls, and only the latest pair is remembered, so a second request replaces
 * the first one's listener.
 */
package com.dorvanex.intadownload;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Asks Android for runtime permissions and reports the outcome of one request code to its listener.
 */
public class RequestPermissionHandler {
    private int mRequestCode;
    private RequestPermissionListener mListener;

    public void requestPermission(Activity activity, String[] permissions, int requestCode, RequestPermissionListener listener) {
        mRequestCode = requestCode;
        mListener = listener;
        if (allGranted(activity, permissions)) {
            listener.onSuccess();
        } else {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without a prior requestPermission there is no listener to answer, so the result is
        // dropped.
        if (mListener == null) {
            return;
        }
        // A different request code, or an empty result array (which Android delivers when the
        // request is interrupted), counts as failure; otherwise every entry must be granted.
        boolean granted = requestCode == mRequestCode && grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            mListener.onSuccess();
        } else {
            mListener.onFailed();
        }
    }

    private boolean allGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public interface RequestPermissionListener {
        void onSuccess();

        void onFailed();
    }
}
