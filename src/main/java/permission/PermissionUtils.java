/*
 * Builds a request in order: init, then permissions, then request. request registers a one-shot
 * launcher under a fresh key and launches the system dialog for the stored permissions. When the
 * answer arrives, it unregisters the launcher, sorts each permission into granted or denied by
 * checking it again, and reports to the callback. isGranted also serves on its own so callers can
 * skip asking.
 */
package permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import listener.PermissionCallback;

/**
 * Runtime permissions, asked for through the activity's result registry.
 */
public class PermissionUtils {

    /**
     * Shared across instances so each registration gets its own key, "permissions0" then
     * "permissions1" and so on, and two pending requests don't replace each other.
     */
    private static int requests;
    private final FragmentActivity activity;
    private String[] permissions;

    private PermissionUtils(FragmentActivity activity) {
        this.activity = activity;
    }

    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static PermissionUtils init(FragmentActivity activity) {
        return new PermissionUtils(activity);
    }

    public PermissionUtils permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** The callback may be null when the answer does not matter. */
    public void request(PermissionCallback callback) {
        // A one-element array lets the result lambda reach the launcher, which is only assigned
        // after the lambda is built.
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        launcher[0] = activity.getActivityResultRegistry().register("permissions" + requests++,
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    // A launcher registered without a lifecycle owner stays registered until
                    // unregister is called, so the first answer releases it.
                    launcher[0].unregister();
                    List<String> granted = new ArrayList<>(), denied = new ArrayList<>();
                    // The result map is not read; each permission's current state is checked
                    // instead, so permissions must have been set before request.
                    for (String permission : permissions) {
                        (isGranted(activity, permission) ? granted : denied).add(permission);
                    }
                    // allGranted is true when nothing was denied, which includes an empty
                    // permission list.
                    if (callback != null) callback.onResult(denied.isEmpty(), granted, denied);
                });
        ((ActivityResultLauncher<String[]>) launcher[0]).launch(permissions);
    }
}
