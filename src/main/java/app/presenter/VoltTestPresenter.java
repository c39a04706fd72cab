/*
 * Reads the stored voltage test result for the last connected device's address and hands it to the
 * fragment's handleData.
 */
package app.presenter;

import app.battery.util.BatteryBleHelper;
import app.db.VoltTestDao;

import com.dc.battery.monitor2.base.BaseFragment;
import com.dc.battery.monitor2.bean.VoltTestResultBean;

public class VoltTestPresenter extends BasePresenter {
    public VoltTestPresenter(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void load() {
        VoltTestResultBean data = VoltTestDao.getInstance().loadVoltTest(BatteryBleHelper.getLastMacAddressOrNull(view.getContext()));
        view.handleData(data);
    }
}
