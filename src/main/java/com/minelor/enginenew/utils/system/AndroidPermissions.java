/*
 * Checks and requests Android runtime permissions. RequestPermissionAsync adds a
 * PermissionFragment with no view, carrying the permission names in its arguments and the callback
 * in a field. The fragment asks the system in onCreate. When the answer arrives it removes itself
 * and sorts each permission into granted, denied, or denied with don't ask again.
 */
package com.minelor.enginenew.utils.system;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AndroidPermissions {
    private static final String FRAGMENT_TAG = "AndroidPermissions";
    /**
     * Tags the request so that onRequestPermissionsResult ignores answers to any other request.
     */
    private static final int REQUEST_CODE = 15887;

    public interface IPermissionRequestResult2 {
        void OnPermissionGranted(String permission);

        void OnPermissionDenied(String permission);

        void OnPermissionDeniedAndDontAskAgain(String permission);
    }

    public static boolean IsPermissionGranted(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions through a fragment without a view that hears the answer, so the
     * activity needs no onRequestPermissionsResult of its own. Each permission is reported once.
     */
    public static void RequestPermissionAsync(Activity activity, String[] permissions, IPermissionRequestResult2 result) {
        PermissionFragment fragment = new PermissionFragment();
        Bundle args = new Bundle();
        args.putStringArray("permissions", permissions);
        fragment.setArguments(args);
        // The callback lives only in a field, not in the arguments. A fragment that the system
        // recreates therefore has a null result and reports nothing.
        fragment.result = result;
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commit();
    }

    public static class PermissionFragment extends Fragment {
        IPermissionRequestResult2 result;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A non-null savedInstanceState means the fragment was recreated after the request was
            // already made, so the request is not sent again.
            if (savedInstanceState == null) {
                requestPermissions(getArguments().getStringArray("permissions"), REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // The fragment removes itself before reporting, even when there is no callback.
            getFragmentManager().beginTransaction().remove(this).commit();
            if (result == null) {
                return;
            }
            for (int i = 0; i < permissions.length; i++) {
                // A grantResults shorter than permissions, such as an empty one from an
                // interrupted request, makes each unmatched permission count as not granted.
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    result.OnPermissionGranted(permissions[i]);
                } else if (shouldShowRequestPermissionRationale(permissions[i])) {
                    result.OnPermissionDenied(permissions[i]);
                } else {
                    result.OnPermissionDeniedAndDontAskAgain(permissions[i]);
                }
            }
        }
    }
}
