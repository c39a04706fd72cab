/*
 * Holds one app-wide enabled flag, true by default, in a singleton that the nested holder class
 * creates on the first getInstance call.
 */
package app.ble;

public class BleScanner {

    public static BleScanner getInstance() {
        return Holder.instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean enabled = true;

    private static class Holder {
        static BleScanner instance = new BleScanner();
    }

}
