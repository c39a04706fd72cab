/*
 * Builds the settings screen from its layout. Header texts and the app version are filled in, each
 * click row is forwarded to an ActionListener, three switches are bound to boolean preferences,
 * and a two-level power alarm view is bound to integer preferences. Every switch and level change
 * is written to PrefsHelper at once. The two frequency rows show text built from a stored index;
 * that text changes only when the host calls a refresh method.
 */
package com.dc.battery.monitor2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.AppUtils;
import com.dc.battery.monitor2.tracker.R;
import com.dc.battery.monitor2.ui.AlarmView;

import app.battery.util.PrefsHelper;

/**
 * 设置页: rows that open the other pages, the power-alarm levels and the reminder switches and
 * frequencies, all kept in the preferences the alarms read.
 */
public class SetFragment extends Fragment implements View.OnClickListener, AlarmView.AlarmViewListener {
    /**
     * Set by the host; while it is null, every row click is ignored.
     */
    private ActionListener actionListener;
    private PrefsHelper prefs;
    private AlarmView alarmView;
    private TextView dailyFrequency;
    private TextView abnormalFrequency;

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set, container, false);
        // prefs must be set before bindSwitch, the alarm levels and the frequency texts below,
        // because they all read it.
        prefs = PrefsHelper.getInstance(getContext());
        ((TextView) view.findViewById(R.id.tv_header_title)).setText(R.string.setting);
        ((TextView) view.findViewById(R.id.tv_connect_state)).setText(R.string.back);
        // INVISIBLE rather than GONE, so the icon still takes its space in the header.
        view.findViewById(R.id.iv_setting).setVisibility(View.INVISIBLE);
        ((TextView) view.findViewById(R.id.tv_software_version)).setText(AppUtils.getAppVersionName());
        // The two frequency rows are both click targets and the texts refreshed below.
        for (int id : new int[]{R.id.tv_connect_state, R.id.tv_device_manager, R.id.tv_record, R.id.tv_daily_frequency,
                R.id.tv_abnormal_frequency, R.id.tv_firmware_upgrade, R.id.tv_software_des, R.id.tv_feedback}) {
            view.findViewById(id).setOnClickListener(this);
        }
        bindSwitch(view, R.id.sw_power_alarm, "power_alarm_on");
        bindSwitch(view, R.id.sw_daily_notice, "daily_notify_on");
        bindSwitch(view, R.id.sw_abnormal_notice, "abnormal_notify_on");
        alarmView = view.findViewById(R.id.alarm_view);
        // With nothing stored, the levels start at 2 and 7.
        alarmView.setLevels(prefs.getInt("power_alarm_value1", 2), prefs.getInt("power_alarm_value2", 7));
        alarmView.setAlarmViewListener(this);
        dailyFrequency = view.findViewById(R.id.tv_daily_frequency);
        abnormalFrequency = view.findViewById(R.id.tv_abnormal_frequency);
        refreshDailyFrequencyText();
        refreshAbnormalFrequencyText();
        return view;
    }

    private void bindSwitch(View view, int id, String key) {
        CompoundButton button = view.findViewById(id);
        // A missing key reads as true, so all three switches start on until the user turns one
        // off.
        button.setChecked(prefs.getBoolean(key, true));
        button.setOnCheckedChangeListener((b, checked) -> prefs.put(key, checked));
    }

    private String frequencyText(String key, int defaultIndex) {
        // The preference holds an index into the IntervalTime array, not hours: the daily default
        // 3 picks the fourth entry. An index outside the array throws
        // ArrayIndexOutOfBoundsException.
        return getResources().getStringArray(R.array.IntervalTime)[prefs.getInt(key, defaultIndex)] + " " + getString(R.string.hour);
    }

    public void refreshDailyFrequencyText() {
        dailyFrequency.setText(frequencyText("daily_notify_frequency", 3));
    }

    public void refreshAbnormalFrequencyText() {
        abnormalFrequency.setText(frequencyText("abnormal_notify_frequency", 4));
    }

    @Override
    public void onFirstValueChanged(int level) {
        // Stores the new first level, then hands the view both levels, reading the second from
        // prefs.
        prefs.put("power_alarm_value1", level);
        // The view keeps its levels for the next layout.
        alarmView.setLevels(level, prefs.getInt("power_alarm_value2", 7));
    }

    @Override
    public void onSecondValueChanged(int level) {
        // Mirrors onFirstValueChanged for the second level.
        prefs.put("power_alarm_value2", level);
        alarmView.setLevels(prefs.getInt("power_alarm_value1", 2), level);
    }

    @Override
    public void onClick(View v) {
        // Without a host listener, clicks do nothing.
        if (actionListener == null) return;
        int id = v.getId();
        if (id == R.id.tv_connect_state) actionListener.onConnectStateClick();
        else if (id == R.id.tv_device_manager) actionListener.onDeviceManagerClick();
        else if (id == R.id.tv_record) actionListener.onRecordClick();
        else if (id == R.id.tv_daily_frequency) actionListener.onDailyFrequencyClick();
        else if (id == R.id.tv_abnormal_frequency) actionListener.onAbnormalFrequencyClick();
        else if (id == R.id.tv_firmware_upgrade) actionListener.onFirmwareUpgradeClick();
        else if (id == R.id.tv_software_des) actionListener.onSoftwareDesClick();
        else if (id == R.id.tv_feedback) actionListener.onFeedbackClick();
    }

    /**
     * The host implements it; each method matches one row id in onClick.
     */
    public interface ActionListener {
        void onDeviceManagerClick();

        void onFirmwareUpgradeClick();

        void onSoftwareDesClick();

        void onFeedbackClick();

        void onConnectStateClick();

        void onDailyFrequencyClick();

        void onAbnormalFrequencyClick();

        void onRecordClick();
    }
}
