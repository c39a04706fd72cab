package callback;

import listener.DismissListener;

/**
 * The charge test screen; it is told when its description popup closes.
 */
public interface ChargeTestView extends DismissListener {
}
