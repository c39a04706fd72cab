package picker;

/**
 * Told by IntervalPicker when it closes: the picked item (null when closed without a pick), and
 * that the pending choice is void when nothing was picked.
 */
public interface SettingCallback {
    void onIntervalPickerDismissed(Object selected);

    /**
     * Called only right after onIntervalPickerDismissed(null).
     */
    void clearPendingFrequency();
}
