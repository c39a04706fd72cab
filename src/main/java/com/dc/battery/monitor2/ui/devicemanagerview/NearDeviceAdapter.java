/*
 * Binds one DevicesBean per row for both device lists. Outside edit mode a row shows the name, or
 * the address when the name is empty, plus a mark when it is the saved device. In edit mode an
 * EditText replaces the text, and every edit is copied, trimmed, into item.nickName, which
 * DeviceDialog reads when edit mode ends. Every row also gets a signal icon chosen from rssi, and
 * delete and layout taps are registered for the dialog.
 */
package com.dc.battery.monitor2.ui.devicemanagerview;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SpanUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dc.battery.monitor2.bean.DevicesBean;
import com.dc.battery.monitor2.tracker.R;

import app.battery.util.BatteryBleHelper;

import java.util.List;

class NearDeviceAdapter extends BaseQuickAdapter<DevicesBean, BaseViewHolder> {

    /**
     * Changed only through setEditMode, which rebinds every row.
     */
    private boolean editMode;

    NearDeviceAdapter(@Nullable List<DevicesBean> data) {
        super(R.layout.recycler_near_devices, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DevicesBean item) {
        View connected = helper.getView(R.id.iv_mark_connected);
        TextView deviceText = helper.getView(R.id.tv_device);
        EditText editDevice = helper.getView(R.id.et_device);

        // A recycled EditText still holds the watcher of the item it showed before, so it is
        // removed before setText to keep this row's text from being written into that item's
        // nickName.
        if (editDevice.getTag() instanceof TextWatcher) {
            editDevice.removeTextChangedListener((TextWatcher) editDevice.getTag());
        }

        if (editMode) {
            connected.setVisibility(View.INVISIBLE);
            deviceText.setVisibility(View.INVISIBLE);
            editDevice.setVisibility(View.VISIBLE);

            // The edit box starts from the name, or from the address when no name is stored.
            if (TextUtils.isEmpty(item.deviceName)) {
                editDevice.setText(item.deviceMac);
            } else {
                editDevice.setText(item.deviceName);
            }
        } else {
            deviceText.setVisibility(View.VISIBLE);
            editDevice.setVisibility(View.INVISIBLE);

            // The connected mark compares addresses exactly, case included; a null saved address
            // never matches.
            if (item.deviceMac.equals(BatteryBleHelper.getLastMacAddressOrNull(mContext))) {
                connected.setVisibility(View.VISIBLE);
            } else {
                connected.setVisibility(View.INVISIBLE);
            }
            String deviceName = item.deviceName;
            SpanUtils.with(deviceText)
                    .append(TextUtils.isEmpty(deviceName) ? item.deviceMac : deviceName)
                    .setFontSize(18, true).setForegroundColor(Color.parseColor("#686868"))
                    .create();
        }

        // The watcher is attached after setText, so filling the box does not set nickName; only
        // typing does, and the typed text is trimmed.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                item.nickName = editDevice.getText().toString().trim();
            }
        };

        editDevice.addTextChangedListener(textWatcher);
        // The tag holds this watcher so the next bind of the same view can remove it.
        editDevice.setTag(textWatcher);
        int signal = item.rssi;
        int resImg;
        // Zero selects the no-signal icon, and the others step down by thresholds: -65 gives 4
        // bars, -80 gives 3, -95 gives 2, and -100 or lower gives 1.
        if (signal == 0) {
            resImg = R.mipmap.icon_signal_0;
        } else if (signal > -70) {
            resImg = R.mipmap.icon_signal_4;
        } else if (signal > -85) {
            resImg = R.mipmap.icon_signal_3;
        } else if (signal > -100) {
            resImg = R.mipmap.icon_signal_2;
        } else {
            resImg = R.mipmap.icon_signal_1;
        }
        helper.setImageResource(R.id.iv_ble_signal, resImg);
        // These two child ids are the ones DeviceDialog.onItemChildClick handles.
        helper.addOnClickListener(R.id.delete)
                .addOnClickListener(R.id.layout);
    }

    /**
     * show edit view or not
     *
     * @param mode
     */
    void setEditMode(boolean mode) {
        // All rows are rebound so that each one switches between its text and edit views.
        editMode = mode;
        notifyDataSetChanged();
    }
}
