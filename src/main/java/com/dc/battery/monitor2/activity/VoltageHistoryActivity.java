/*
 * Full-screen landscape screen that charts one day's voltage readings, with that day held in the
 * calendar field at midnight. The header arrows step the day back or forward, the title opens a
 * calendar picker, and each change asks VoltageHistoryPresenter to load that day; showHistory
 * takes a day's points and draws them. The first window focus starts the initial load, either a
 * request to the device or a load of stored history. EventBus messages from synchronisation show
 * the wait dialog or reload the current day. onCreate must bind the views and create the calendar
 * before setupHeader uses them, and the subscription registered there is removed in onDestroy.
 */
package com.dc.battery.monitor2.activity;

import app.ui.DescriptionPopup;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dc.battery.monitor2.MainActivity;
import com.dc.battery.monitor2.bean.BMMessage;
import com.dc.battery.monitor2.bean.Constants;
import com.dc.battery.monitor2.bean.VoltPoint;
import com.dc.battery.monitor2.dialog.CalendarDialog;
import com.dc.battery.monitor2.service.BleService;
import com.dc.battery.monitor2.tracker.R;
import com.dc.battery.monitor2.ui.ToastHelper;
import com.dc.battery.monitor2.ui.VoltChart;
import com.umeng.analytics.MobclickAgent;

import app.battery.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.dialog.WaitDialog;

import app.presenter.VoltageHistoryPresenter;

public class VoltageHistoryActivity extends AppCompatActivity implements CalendarDialog.OnDateSelectListener {

    @BindView(R.id.tv_connect_state)
    TextView mTvConnectState;
    @BindView(R.id.iv_left)
    ImageView mIvLeft;
    @BindView(R.id.iv_right)
    ImageView mIvRight;
    @BindView(R.id.tv_header_title)
    TextView mTvHeaderTitle;
    @BindView(R.id.iv_setting)
    ImageView mIvSetting;
    @BindView(R.id.divide)
    View mDivide;
    @BindView(R.id.volt_chart)
    VoltChart mVoltChart;

    /**
     * Returned by ButterKnife.bind; unbinding it in onDestroy nulls the bound view fields.
     */
    private Unbinder unbinder;
    private Calendar calendar;
    /**
     * Turns false when setupHeader or a forward step hides the right arrow; no code in this class
     * sets it back to true.
     */
    private boolean rightArrowVisible = true;
    /**
     * Makes onWindowFocusChanged start the first load only once, not on every later focus gain.
     */
    private boolean firstFocus = true;
    /**
     * Created on the first SYNCHRONIZE_START for history and then reused; dismissed when history
     * arrives and in onDestroy.
     */
    private WaitDialog loadingDialog;
    private DescriptionPopup infoDialog;
    private VoltageHistoryPresenter historyLoader;

    /**
     * Sets the header up as a back label plus day arrows, titles it with today's date, and
     * normalises the calendar to today's midnight.
     */
    private void setupHeader() {
        mIvLeft.setVisibility(View.VISIBLE);
        mIvRight.setVisibility(View.VISIBLE);
        mDivide.setVisibility(View.INVISIBLE);
        mTvConnectState.setText(R.string.back);
        mTvConnectState.setTextColor(getResources().getColor(R.color.gray_text));
        Drawable drawable = getResources().getDrawable(R.drawable.left_arrow_selector);
        drawable.setBounds(0, 0, DensityUtil.dipToPx(this, 14), DensityUtil.dipToPx(this, 14));
        mTvConnectState.setCompoundDrawables(drawable, null, null, null);
        mTvConnectState.setCompoundDrawablePadding(DensityUtil.dipToPx(this, 3));
        mIvLeft.setImageResource(R.mipmap.btn_front);
        mIvRight.setImageResource(R.mipmap.btn_after);
        mIvSetting.setImageResource(R.drawable.info_selector);
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        dateFormat.applyPattern(getString(R.string.calendar_time_format3));
        mTvHeaderTitle.setText(dateFormat.format(calendar.getTime()));
        // Right-arrow test: if one day past the shown day lies in the future, the arrow is hidden.
        // Here the calendar is now, and now plus one day is always after now, so the screen starts
        // with no right arrow.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        if (calendar.after(Calendar.getInstance())) {
            mIvRight.setVisibility(View.INVISIBLE);
            rightArrowVisible = false;
        }
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        // The clock is zeroed so that every later day step lands on midnight, the instant passed
        // to each load.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        mVoltChart.setAbscissaNum(25);
        mVoltChart.setPointCount(720);
    }

    @Override
    public void onDateChanged(int year, int month, int dayOfMonth) {
    }

    @Override
    public void onDateConfirmed(int year, int month, int dayOfMonth) {//选取日期,显示该天记录
        // The dialog's month is 1-based while Calendar.MONTH is 0-based, so March arrives as 3 and
        // is stored as 2. Only date fields change, so the time stays at midnight.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        historyLoader.loadHistory(calendar.getTimeInMillis());
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        dateFormat.applyPattern(getString(R.string.calendar_time_format3));
        mTvHeaderTitle.setText(dateFormat.format(calendar.getTime()));
        // If today is picked, midnight tomorrow is after now and the right arrow hides; if
        // yesterday is picked, midnight today is not after now and the arrow shows.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        if (calendar.after(Calendar.getInstance())) {
            mIvRight.setVisibility(View.INVISIBLE);
        } else
            mIvRight.setVisibility(View.VISIBLE);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
    }

    @Override
    public void onBackPressed() {
        // A visible info popup is closed first, so Back needs a second press to leave.
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismissWithAnimation();
            return;
        }
        // Leaving starts MainActivity and finishes this one, the same exit as the header's back
        // label.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate, and the full-screen flags are set before
        // setContentView.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_history_voltage);
        // Binding must come before setupHeader, which uses the bound views and the calendar
        // created next.
        unbinder = ButterKnife.bind(this);
        calendar = Calendar.getInstance();
        setupHeader();
        historyLoader = new VoltageHistoryPresenter(this);
        // Registered after the presenter exists, because the event handlers call it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unbinding clears the view fields. The wait dialog is dismissed because a dialog still
        // showing when its activity is destroyed leaks its window.
        super.onDestroy();
        if (unbinder != null)
            unbinder.unbind();
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        loadingDialog = null;
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the handler may touch views and dialogs directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BMMessage message) {
        switch (message.type) {
            case Constants.SYNCHRONIZE_END:
                // SYNCHRONIZE_END, SYNCHRONIZE_START and GET_HISTORY_VOLT_FAIL are acted on only
                // when their data is SYNCHRONIZE_FOR_HISTORY.
                if ((int) message.data == Constants.SYNCHRONIZE_FOR_HISTORY) {
                    // Synchronisation has finished, so the shown day is reloaded.
                    historyLoader.loadHistory(calendar.getTimeInMillis());
                }
                break;
            case Constants.REFRESH_HISTORY_DATA://检测到新记录时重新加载记录
                historyLoader.loadHistory(calendar.getTimeInMillis());
                break;
            case Constants.SYNCHRONIZE_START://显示加载框
                if ((int) message.data == Constants.SYNCHRONIZE_FOR_HISTORY) {
                    // Any failure to show the dialog is printed and ignored.
                    try {
                        if (loadingDialog == null)
                            loadingDialog = new WaitDialog(this);
                        loadingDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case Constants.GET_HISTORY_VOLT_FAIL:
                // A failed device read is handled like the end of a sync: the shown day is
                // reloaded.
                if ((int) message.data == Constants.SYNCHRONIZE_FOR_HISTORY) {
                    historyLoader.loadHistory(calendar.getTimeInMillis());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics session tracking for this screen, paired across pause and resume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @OnClick({R.id.iv_left, R.id.iv_right, R.id.tv_header_title, R.id.iv_setting, R.id.tv_connect_state})
    public void onViewClicked(View view) {
        // One formatter is built per click, from the same pattern resource as setupHeader.
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        dateFormat.applyPattern(getString(R.string.calendar_time_format3));
        switch (view.getId()) {
            case R.id.iv_left:
                // Steps back one day. A past day always has a later day, so a hidden right arrow
                // is shown again.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                historyLoader.loadHistory(calendar.getTimeInMillis());
                mTvHeaderTitle.setText(dateFormat.format(calendar.getTime()));
                if (!rightArrowVisible)
                    mIvRight.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_right:
                // Net step of one day forward: +2 probes the day after the target, then -1 lands
                // on the target. From the day before yesterday, +2 reaches today at midnight,
                // which is not after now, so the arrow stays. From yesterday, +2 reaches tomorrow,
                // which is after now, so the arrow hides while today is shown.
                calendar.add(Calendar.DAY_OF_MONTH, 2);
                if (calendar.after(Calendar.getInstance())) {
                    mIvRight.setVisibility(View.INVISIBLE);
                    rightArrowVisible = false;
                }
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                historyLoader.loadHistory(calendar.getTimeInMillis());
                mTvHeaderTitle.setText(dateFormat.format(calendar.getTime()));
                break;
            case R.id.tv_header_title:
                // The picker opens on the current day and reports back through onDateConfirmed.
                CalendarDialog dialog = new CalendarDialog(this);
                dialog.show();
                dialog.setDate(new Date(calendar.getTimeInMillis()));
                dialog.setListener(this);
                break;
            case R.id.iv_setting:
                // The popup is built once with the chart title and description, then shown again
                // on later clicks.
                if (infoDialog == null) {
                    infoDialog = new DescriptionPopup(this);
                    infoDialog.setTitle(getString(R.string.voltage_chart));
                    infoDialog.setDescription(getString(R.string.volt_test_des));
                }
                infoDialog.show();
                break;
            case R.id.tv_connect_state:
                // The back label gives the same exit as onBackPressed, without the popup check.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // First focus only: with a live link and sparkingActive set, ask the device for its
        // voltage count; otherwise load stored history for today.
        if (hasFocus && firstFocus) {
            firstFocus = false;
            if (BleService.connected && BleService.sparkingActive)
                historyLoader.requestVoltageCount();
            else
                historyLoader.loadHistory(calendar.getTimeInMillis());

        }
    }

    /**
     * Closes the wait dialog, hands the points to the chart with both extra arguments set to 0,
     * and tells the user when the day has no points.
     */
    public void showHistory(List<VoltPoint> history) {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        mVoltChart.setPoints(history, 0, 0);
        if (history.size() == 0) {
            Toast toast = ToastHelper.getToast(getApplicationContext());
            toast.setText(getString(R.string.no_record_data));
            toast.show();
        }
    }
}
