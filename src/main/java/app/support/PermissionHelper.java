/*
 * Checks, and on request asks for, the camera, external storage read and audio recording
 * permissions the activity needs.
 */
package app.support;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class PermissionHelper {

    private static boolean isCameraGranted(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PERMISSION_GRANTED;
    }

    /**
     * Returns true only when all three are granted. The result reflects the state before any
     * request, because the user's answer arrives later in the activity's
     * onRequestPermissionsResult. For example, with only the camera granted and request true,
     * storage and audio are requested together and false is returned.
     */
    public static boolean checkPermissions(Activity activity, boolean request) {
        boolean storage = isStorageGranted(activity);
        boolean camera = isCameraGranted(activity);
        boolean audio = isAudioGranted(activity);
        List<String> permissions = new ArrayList<>();
        if (request) {
            if(!camera) {
                permissions.add(Manifest.permission.CAMERA);
            }

            if (!storage) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (!audio) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }

            // Nothing is requested when all three are already granted.
            if (!permissions.isEmpty()) {
                // 99 is the request code reported back to the activity
                ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]),
                        99);
            }
        }
        return camera && storage && audio;
    }

    private static boolean isAudioGranted(Activity activity) {
        // Below API 16 (JELLY_BEAN) the check is skipped and the permission counts as granted;
        // isStorageGranted does the same.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                == PERMISSION_GRANTED;
    }

    private static boolean isStorageGranted(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PERMISSION_GRANTED;
    }
}
