/*
 * Loads the latest crank test results for the last connected device as a list and hands them to
 * the fragment through handleData. Each load is also written to the debug log.
 */
package app.presenter;

import app.battery.util.BatteryBleHelper;
import app.battery.util.LogHelper;
import app.db.CrankTestDao;

import com.dc.battery.monitor2.base.BaseFragment;
import com.dc.battery.monitor2.bean.CrankTestResultBean;

import java.util.List;

public class CrankTestPresenter extends BasePresenter {

    public CrankTestPresenter(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void load() {
        LogHelper.log(0, "CrankPresenter", "getData: 我执行了------");
        List<CrankTestResultBean> data = CrankTestDao.getInstance().getLatest2(BatteryBleHelper.getLastMacAddressOrNull(view.getContext()));
        view.handleData(data);
    }
}
