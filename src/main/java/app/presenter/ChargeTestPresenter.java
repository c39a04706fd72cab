/*
 * Loads the most recent charge test result for the last connected device's MAC address and passes
 * it to the fragment through handleData.
 */
package app.presenter;

import app.battery.util.BatteryBleHelper;
import app.db.ChargeTestDao;

import com.dc.battery.monitor2.base.BaseFragment;
import com.dc.battery.monitor2.bean.ChargeTestResultBean;

public class ChargeTestPresenter extends BasePresenter {
    public ChargeTestPresenter(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void load() {
        ChargeTestResultBean bean = ChargeTestDao.getInstance().getLatest(BatteryBleHelper.getLastMacAddressOrNull(view.getContext()));
        view.handleData(bean);
    }
}
