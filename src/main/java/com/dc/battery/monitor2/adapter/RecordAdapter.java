/*
 * Binds drive records to the record_item row layout, showing a date header, start time, drive time
 * and stall time for each row. One SimpleDateFormat per adapter turns each millisecond timestamp
 * into "yyyy/MM/dd HH:mm", and the code splits that on its single space to get the date part and
 * the clock part. A row shows its date header only when it is first in the data list or starts a
 * new day compared with the row above it.
 */
package com.dc.battery.monitor2.adapter;

import android.util.Log;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dc.battery.monitor2.bean.RecordBean;
import com.dc.battery.monitor2.tracker.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class RecordAdapter extends BaseQuickAdapter<RecordBean, BaseViewHolder> {
    /**
     * getInstance is cast to SimpleDateFormat so that applyPattern can replace the locale's
     * default pattern. Every convert call shares this one instance.
     */
    private final SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getInstance();

    public RecordAdapter(@Nullable List<RecordBean> data) {
        super(R.layout.record_item, data);

        dateFormat.applyPattern("yyyy/MM/dd HH:mm");
    }

    @Override
    protected void convert(BaseViewHolder helper, RecordBean item) {

        List<RecordBean> list = getData();

        // The pattern holds exactly one space, so index 0 is "yyyy/MM/dd" and index 1 is "HH:mm".
        String date = dateFormat.format(item.startTime).split(" ")[0];
        String startTime = dateFormat.format(item.startTime).split(" ")[1];

        // indexOf matches with equals, which RecordBean does not override, so this finds the
        // item's own slot. A result of 0 (first row) or -1 (not in the list) goes to the else
        // branch and shows the date.
        if (list.indexOf(item) > 0) {
            RecordBean lastBean = getItem(list.indexOf(item) - 1);
            if (lastBean != null) {
                String lastDate = dateFormat.format(lastBean.startTime).split(" ")[0];
                // When the row above is on the same day, the header is hidden, so rows of one day
                // appear under a single date.
                if (date.equals(lastDate)) {
                    helper.setVisible(R.id.tv_date, false);
                } else {
                    helper.setVisible(R.id.tv_date, true);
                }
            }
        } else {
            helper.setVisible(R.id.tv_date, true);
        }

        Log.d(BaseQuickAdapter.TAG, "convert: " + list.indexOf(item));

        // Only the HH:mm part of stallTime is shown, even when it falls on a different day from
        // startTime.
        String stalledTime = dateFormat.format(item.stallTime).split(" ")[1];

        helper.setText(R.id.tv_date, date)
                .setText(R.id.tv_start_time, String.format(mContext.getString(R.string.start_time), startTime))
                .setText(R.id.tv_driving_time, String.format(mContext.getString(R.string.driving_time), String.valueOf(item.driveTime)))
                .setText(R.id.tv_stalled_time, String.format(mContext.getString(R.string.stalled_time), stalledTime));
    }
}
