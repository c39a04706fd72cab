/*
 * Adds a 15dp gap below a record row when the next record starts on a different calendar day, so
 * rows are grouped by day. getItemOffsets formats both start times as yyyy-MM-dd and compares the
 * strings, so the records list must hold the adapter's items in the same order.
 */
package com.dc.battery.monitor2.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dc.battery.monitor2.BMApplication;
import com.dc.battery.monitor2.bean.RecordBean;

import app.battery.util.DensityUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private List<RecordBean> records;

    public SpaceItemDecoration(List<RecordBean> records){
        this.records = records;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        sdf.applyPattern("yyyy-MM-dd");

        int pos = parent.getChildAdapterPosition(view);
        if (pos < 0) {
            return;
        }
        // A position that is not yet bound, the last record, or any position past the list gets no
        // gap, because there is no following record to compare.
        if (pos >= records.size()-1) {
            return;
        }

        String curTime = sdf.format(records.get(pos).startTime);
        String nextTime = sdf.format(records.get(pos+1).startTime);
        if (!curTime.equals(nextTime)) {
            outRect.bottom = DensityUtil.dp2px(BMApplication.appContext, 15);
        }
    }
}
