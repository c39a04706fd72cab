/*
 * Fetches stored records for the last connected device and passes them to the record fragment.
 */
package app.presenter;

import app.battery.util.BatteryBleHelper;
import app.db.RecordDao;

import com.dc.battery.monitor2.bean.RecordBean;
import com.dc.battery.monitor2.fragment.RecordFragment;

import java.util.List;

public class RecordPresenter extends BasePresenter {
    public RecordPresenter(RecordFragment fragment) {
        super(fragment);
    }

    @Override
    public void load() {
        // The fragment's current record count is passed as the second argument, so the query
        // depends on how many records are already listed.
        List<RecordBean> records = RecordDao.getInstance().loadRecords(BatteryBleHelper.getLastMacAddressOrNull(view.getContext()), ((RecordFragment) view).records.size());
        view.handleData(records);
    }
}
