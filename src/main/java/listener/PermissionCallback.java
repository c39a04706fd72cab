package listener;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The answer to a permission request.
 */
public interface PermissionCallback {
    /**
     * allGranted is true only when deniedList is empty; between them the lists hold every
     * requested permission.
     */
    void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList);
}
