package permission;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionX;

import listener.PermissionCallback;

/**
 * Runtime permissions, asked for through PermissionX.
 */
public class PermissionUtils {

    private final FragmentActivity activity;
    private String[] permissions;

    private PermissionUtils(FragmentActivity activity) {
        this.activity = activity;
    }

    public static boolean isGranted(Context context, String permission) {
        return PermissionX.isGranted(context, permission);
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
        PermissionX.init(activity).permissions(permissions).request((allGranted, granted, denied) -> {
            if (callback != null) callback.onResult(allGranted, granted, denied);
        });
    }
}
