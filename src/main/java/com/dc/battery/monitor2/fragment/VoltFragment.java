/*
 * Shows one battery test on screen: the charge as a wave progress bar and percentage, the voltage,
 * a status line with a coloured icon, the test time and a voltage curve. Results come in two ways.
 * handleData receives a loaded VoltTestResultBean or null, and BATTERY_POWER_TEST_RESULT messages
 * reach handleMessage. Both paint through updateBatteryInfo and updateCurve. The fields
 * lastBatteryPower, lastWaveState and charging cache what was last painted, and each reset path
 * sets them back to -1, -1 and false so the next result repaints fully. Taps open the voltage
 * history screen or a popup with the latest log file.
 */
package com.dc.battery.monitor2.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.SizeUtils;
import com.dc.battery.monitor2.BMApplication;
import com.dc.battery.monitor2.activity.VoltageHistoryActivity;
import com.dc.battery.monitor2.base.BaseFragment;
import com.dc.battery.monitor2.bean.BMMessage;
import com.dc.battery.monitor2.bean.BUPoint;
import com.dc.battery.monitor2.bean.Constants;
import com.dc.battery.monitor2.bean.VoltPoint;
import com.dc.battery.monitor2.bean.VoltTestResultBean;
import com.dc.battery.monitor2.tracker.R;
import com.dc.battery.monitor2.ui.CurveSurfaceView;
import com.dc.battery.monitor2.ui.WaveProgressbar;

import app.ui.DescriptionPopup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import app.presenter.BasePresenter;

import app.presenter.VoltTestPresenter;

public class VoltFragment extends BaseFragment<VoltTestResultBean> implements WaveProgressbar.WaveAmplitudeProvider {
    @BindView(R.id.wave_pb)
    WaveProgressbar mWavePb;
    @BindView(R.id.tv_test_time)
    TextView mTvTestTime;
    @BindView(R.id.tv_battery_power)
    TextView mTvBatteryPower;
    @BindView(R.id.iv_wave_bg)
    ImageView mIvWaveBg;

    @BindView(R.id.tv_test_state)
    TextView mTvTestState;
    @BindView(R.id.tv_voltage)
    TextView mTvVoltage;
    @BindView(R.id.curve_sfv)
    CurveSurfaceView curveSfv;
    /**
     * -1 means no power painted yet, so any real percentage differs from it and gets applied.
     */
    private int lastBatteryPower = -1;
    /**
     * Last wave state chosen in updateBatteryInfo (101, 102 or 0); -1 matches none of them.
     */
    private int lastWaveState = -1;
    /**
     * True while the last message had status 4, so lastBatteryPower is cleared once on entering
     * charging rather than on every charging message.
     */
    private boolean charging;

    @Override
    protected BasePresenter createPresenter() {
        return new VoltTestPresenter(this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void handleMessage(BMMessage message) {
        // Messages can arrive while the fragment is detached, where getString and getResources
        // would fail, so they are dropped.
        if (!isAdded())
            return;
        switch (message.type) {
            // carries a VoltTestResultBean
            case Constants.BATTERY_POWER_TEST_RESULT:
                VoltTestResultBean data = (VoltTestResultBean) message.data;
                updateBatteryInfo(data);
                // updateCurve reads the first point's time, so it is only called with a non-empty
                // list.
                if (data.buPointList.size() > 0)
                    updateCurve(data.buPointList);
                // While charging (status 4), the progress is pinned at 100 in updateBatteryInfo,
                // so the cached power is cleared and the real value is applied again as soon as
                // charging stops.
                if (data.status == 4) {
                    if (!charging) {
                        charging = true;
                        lastBatteryPower = -1;
                    }
                } else {
                    charging = false;
                    // Sets the progress only when the percentage changed: 80 followed by 80 sets
                    // it once. After a charging spell the -1 makes the first new reading apply.
                    if (lastBatteryPower != data.batteryPower) {
                        lastBatteryPower = data.batteryPower;

                        mWavePb.setProgress(data.batteryPower);
                    }
                }
                break;
            // carries an Integer state, 0 resets the display
            case Constants.BLE_STATE:
                if ((int) message.data == 0) {
                    mTvTestTime.setVisibility(View.VISIBLE);

                    // Clearing the caches forces the next BATTERY_POWER_TEST_RESULT message to
                    // repaint power and wave colour.
                    lastBatteryPower = -1;
                    lastWaveState = -1;
                    charging = false;
                    // Stops any running animation on the wave background so the reset display is
                    // still.
                    mIvWaveBg.clearAnimation();
                } else {
                    // Bound views are null after the binding is released, hence the check.
                    if (mTvTestTime != null)
                        mTvTestTime.setVisibility(View.INVISIBLE);
                }
                break;
            case Constants.CHANGE_CURRENT_BATTERY:
                // The selected battery changed, so the presenter loads again.
                presenter.load();
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        mWavePb.setAmplitudeProvider(this);
        long time = System.currentTimeMillis() * 1000 / 1000;
        // Draws the curve's current points with the current time as start, before any result has
        // arrived.
        curveSfv.drawPoints(curveSfv.getPoints(), time);
        mTvVoltage.setText("--V");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_volt;
    }

    @Override
    public float amplitudeAt(float fraction, float totalWidth) {
        return (1.0f - fraction) * totalWidth;
    }

    /**
     * Keeps each point's list index as its x position, so skipped readings leave gaps: v values
     * 12.6, -1, 12.5 give points at indexes 0 and 2. The first point's time becomes the curve
     * start, so the list must not be empty.
     */
    public void updateCurve(List<BUPoint> points) {
        ArrayList<VoltPoint> newPoints = new ArrayList<>();
        for (int j = 0; j < points.size(); j++) {
            BUPoint point = points.get(j);
            // -1 marks a point without a voltage reading
            if (point.v != -1)
            newPoints.add(new VoltPoint(j, point.v, point.t));
        }
        curveSfv.drawPoints(newPoints, points.get(0).t);
    }

    @Override
    public void handleData(VoltTestResultBean entity) {
        if (entity != null) {
            updateBatteryInfo(entity);
            mTvTestTime.setVisibility(View.VISIBLE);
            mWavePb.setProgress(entity.batteryPower);
            List<BUPoint> points = entity.buPointList;
            if (points.size() > 0) {
                updateCurve(points);
            }
        } else {
            lastBatteryPower = -1;
            lastWaveState = -1;
            charging = false;
            mWavePb.setWaveColor(true);
            mWavePb.setProgress(0);
            mIvWaveBg.setImageResource(R.mipmap.icon_battery);
            mTvVoltage.setText("--V");
            mTvBatteryPower.setText(R.string.none);
            mTvTestTime.setVisibility(View.VISIBLE);
            mTvTestState.setVisibility(View.INVISIBLE);
            // Passes no points, keeping the curve's existing start time.
            curveSfv.drawPoints(null, curveSfv.getStartTime());
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateBatteryInfo(VoltTestResultBean entity) {
        mTvTestTime.setVisibility(View.VISIBLE);
        mTvTestState.setVisibility(View.VISIBLE);
        mTvBatteryPower.setText(entity.batteryPower + "%");
        mTvVoltage.setText(entity.voltage + "V");
        Drawable iconDrawable = null;
        // 101: good wave colour, 102: warning wave colour, 0: unknown status
        int waveColor = 0;
        // Only exactly 100 percent shows the full icon.
        mIvWaveBg.setImageResource(entity.batteryPower == 100 ? R.mipmap.icon_battery_full : R.mipmap.icon_battery);
        switch (entity.status) {
            case 1:
                mTvTestState.setText(getString(R.string.battery_ok));
                mTvTestState.setTextColor(getResources().getColor(R.color.green_text));
                iconDrawable = getResources().getDrawable(R.mipmap.home_icon_green);
                waveColor = 101;
                break;
            case 2:
                mTvTestState.setText(getString(R.string.battery_low));
                mTvTestState.setTextColor(getResources().getColor(R.color.red));
                waveColor = 102;
                iconDrawable = getResources().getDrawable(R.mipmap.home_icon_org);
                break;
            case 3:
                mTvTestState.setText(getString(R.string.battery_out_of_power));
                mTvTestState.setTextColor(getResources().getColor(R.color.red));
                waveColor = 102;
                iconDrawable = getResources().getDrawable(R.mipmap.home_icon_red);
                break;
            case 4:
                // Charging pins the bar at 100 and shows the none string instead of a percentage,
                // hiding the test time.
                mWavePb.setProgress(100f);
                mTvBatteryPower.setText(R.string.none);
                mTvTestTime.setVisibility(View.INVISIBLE);
                mTvTestState.setText(getString(R.string.battery_charging));
                mTvTestState.setTextColor(getResources().getColor(R.color.green_text));
                waveColor = 101;
                iconDrawable = getResources().getDrawable(R.mipmap.home_icon_green);
                break;
        }
        if (waveColor == 101) {
            mWavePb.setWaveColor(true);
        } else {
            mWavePb.setWaveColor(false);
        }
        // lastWaveState records the state last applied, so a reset to -1 counts as a change; a
        // changed state sets the colour again and is stored.
        if (waveColor != lastWaveState) {
            if (waveColor == 101 && mWavePb != null && mIvWaveBg != null) {
                mWavePb.setWaveColor(true);
            } else if (mWavePb != null && mIvWaveBg != null) {
                mWavePb.setWaveColor(false);
            }
            lastWaveState = waveColor;
        }

        if (iconDrawable != null) {
            // setCompoundDrawables needs the drawable's bounds set, here a 20 dp square with a 3
            // dp gap before the text.
            iconDrawable.setBounds(0, 0, SizeUtils.dp2px(20), SizeUtils.dp2px(20));
            mTvTestState.setCompoundDrawables(iconDrawable, null, null, null);
            mTvTestState.setCompoundDrawablePadding(SizeUtils.dp2px(3));
        }

        // The default date format is given the resource pattern, and the formatted test time fills
        // the test_time resource template.
        SimpleDateFormat format = ((SimpleDateFormat) DateFormat.getInstance());
        format.applyPattern(getString(R.string.time_format));
        mTvTestTime.setText(String.format(getString(R.string.test_time), format.format(entity.testTime)));
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lastBatteryPower = -1;
        lastWaveState = -1;
        charging = false;
        if (mIvWaveBg != null)
            mIvWaveBg.clearAnimation();
    }

    @OnClick({R.id.curve_bg, R.id.large_icon, R.id.tv_logs})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.curve_bg:
            case R.id.large_icon:
                com.blankj.utilcode.util.ActivityUtils.startActivity(VoltageHistoryActivity.class);
                break;
            case R.id.tv_logs:
                DescriptionPopup descriptionPopup = new DescriptionPopup(getActivity());
                descriptionPopup.setTitle(getString(R.string.logs));
                descriptionPopup.showSettingButton();
                StringBuilder descBuilder = new StringBuilder();
                File logFile = new File(BMApplication.logPath + Constants.LATEST_LOGS_PATH);
                BufferedReader fileReader = null;
                try {
                    // Reads the file line by line, ending each with a newline. If it can't be
                    // opened or read, the popup shows whatever was collected before the failure.
                    fileReader = new BufferedReader(new FileReader(logFile));
                    String line =null;
                    while ((line =fileReader.readLine()) != null){
                        descBuilder.append(line);
                        descBuilder.append("\n");
                    }
                    fileReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                descriptionPopup.setDescription(descBuilder.toString());
                descriptionPopup.show();
                break;
        }
    }
}
