/*
 * Builds voltage chart data for one selected day. loadHistory queries stored readings by date and
 * MAC address, turns each one into a VoltPoint with an index, a timestamp and a formatted date,
 * drops repeated timestamps and passes the list to the activity. requestVoltageCount asks the
 * connected device for its stored voltage count in history-sync mode.
 */
package app.presenter;

import app.battery.util.BatteryBleHelper;
import app.battery.util.LogHelper;
import app.db.HistoricalVoltageRepository;

import com.dc.battery.monitor2.BMApplication;
import com.dc.battery.monitor2.activity.VoltageHistoryActivity;
import com.dc.battery.monitor2.bean.Constants;
import com.dc.battery.monitor2.bean.HistoricalVoltage;
import com.dc.battery.monitor2.bean.VoltPoint;
import com.dc.battery.monitor2.service.BleService;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class VoltageHistoryPresenter {
    private VoltageHistoryActivity activity;

    /**
     * Linear scan over the points built so far; loadHistory calls it once for each reading after
     * the first.
     */
    private boolean containsTime(List<VoltPoint> points,long time){
        for (VoltPoint point:points){
            if(point.time==time){
                return true;
            }
        }
        return false;
    }


    public VoltageHistoryPresenter(VoltageHistoryActivity activity) {
        this.activity = activity;
    }

    public void loadHistory(long selectTime) {
        // The cast relies on the default format being a SimpleDateFormat; the date-only pattern
        // forms the query key for the selected day.
        SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getInstance();
        dateFormat.applyPattern("yyyy-MM-dd");
        //查询列表
        List<HistoricalVoltage> historicalVoltages = HistoricalVoltageRepository.getInstance().queryVoltages(dateFormat.format(selectTime), BatteryBleHelper.getLastMacAddressOrNull(activity));
        List<VoltPoint> points = new ArrayList<>();
        if (historicalVoltages != null) {
            // Switched to a full date-time pattern, so each point's label carries the reading's
            // clock time.
            dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
            // Any existing bm2_voltages.txt in the log folder is removed before the points are
            // built; the delete result is only logged.
            File file = new File(BMApplication.logPath + "/bm2_voltages.txt");
            if (file.exists()) {
                boolean result = file.delete();
                LogHelper.log(0, "VoltageHistoryPresenter", "delete：" + result);
            }
            for (int i = 0; i < historicalVoltages.size(); i++) {
                if (i == 0) {
                    VoltPoint point = new VoltPoint();
                    // The index counts two-minute slots from selectTime, plus one: a reading 10
                    // minutes later gives 600000 / 2 / 1000 / 60 = 5, so its index is 6.
                    point.index = (int) ((historicalVoltages.get(i).time - selectTime) / 2 / 1000 / 60) +1;
                    point.time = historicalVoltages.get(i).time;
                    point.voltage = historicalVoltages.get(i).voltage;
                    point.date = dateFormat.format(historicalVoltages.get(i).time);
                    points.add(point);
                    continue;
                }
                // A later reading is kept only if no earlier point has the same timestamp, so
                // duplicate rows for one moment yield a single point, the first one seen.
                if (!containsTime(points,historicalVoltages.get(i).time)){
                    VoltPoint point = new VoltPoint();
                    point.index = (int) ((historicalVoltages.get(i).time - selectTime) / 2 / 1000 / 60)+1;
                    point.time = historicalVoltages.get(i).time;
                    point.voltage = historicalVoltages.get(i).voltage;
                    point.date = dateFormat.format(historicalVoltages.get(i).time);
                    points.add(point);
                }
            }

        }
        // An empty list is passed when the query returns null.
        activity.showHistory(points);
    }

    public void requestVoltageCount() {
        // The mode is set before the command is sent, so it is in place by the time a reply
        // arrives.
        BatteryBleHelper.workMode = Constants.SYNCHRONIZE_FOR_HISTORY;
        BatteryBleHelper.sendCommand(Constants.GET_VOLTAGE_COUNT, BleService.currentDevice);
    }
}
