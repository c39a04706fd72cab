package listener;

/**
 * Told when a popup has closed.
 */
public interface DismissListener {
    /**
     * Called after the popup has closed; it carries no result.
     */
    void onDismiss();
}
