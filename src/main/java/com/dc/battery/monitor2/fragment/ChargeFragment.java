/*
 * Runs a two-step charging test over BLE and shows its result. The start button sends
 * FIRST_CHARGE_TEST. When the device's reply arrives, handleMessage shows the waiting panel and
 * sends SECOND_CHARGE_TEST. When a ChargeTestResultBean arrives, it shows the result panel. The
 * presenter's load delivers a stored result to handleData, which shows either that result or the
 * start panel. showStep switches between three panels stacked in one FrameLayout, and showVoltages
 * places the idle and high voltages on stripe bars using limits chosen by the device's name.
 */
package com.dc.battery.monitor2.fragment;

import app.ui.DescriptionPopup;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import callback.ChargeTestView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dc.battery.monitor2.MainActivity;
import com.dc.battery.monitor2.base.BaseFragment;
import com.dc.battery.monitor2.bean.BMMessage;
import com.dc.battery.monitor2.bean.ChargeTestResultBean;
import com.dc.battery.monitor2.bean.Constants;
import com.dc.battery.monitor2.service.BleService;
import com.dc.battery.monitor2.tracker.R;
import com.dc.battery.monitor2.ui.StripeProgress;

import app.db.BatteryInfoDao;

import app.battery.util.BatteryBleHelper;
import app.battery.util.DensityUtil;
import app.battery.util.LogHelper;

import app.presenter.BasePresenter;
import app.presenter.ChargeTestPresenter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * 充电测试
 */
public class ChargeFragment extends BaseFragment<ChargeTestResultBean> implements ChargeTestView {

    @BindView(R.id.ll_first_step)
    LinearLayout mLlFirstStep;
    @BindView(R.id.ll_second_step)
    LinearLayout mLlSecondStep;
    @BindView(R.id.cl_charge_result)
    ConstraintLayout mClChargeResult;
    @BindView(R.id.fl_container)
    FrameLayout mFlContainer;
    @BindView(R.id.btn_retest)
    Button mBtnRetest;
    @BindView(R.id.btn_start_test)
    Button mBtnStartTest;
    @BindView(R.id.idle_strip_progress)
    StripeProgress mIdleStripProgress;
    @BindView(R.id.tv_idle_test_result)
    TextView mTvIdleTestResult;
    @BindView(R.id.high_strip_progress)
    StripeProgress mHighStripProgress;
    @BindView(R.id.tv_high_test_result)
    TextView mTvHighTestResult;
    @BindView(R.id.iv_rotation_pointer)
    ImageView mIvRotationPointer;
    @BindView(R.id.tv_test_time)
    TextView mTvTestTime;
    @BindView(R.id.tv_test_state)
    TextView mTvTestState;
    @BindView(R.id.tv_idle_test_tip)
    TextView mTvIdleTestTip;
    /**
     * Created the first time the info icon is tapped, then reused.
     */
    private DescriptionPopup descriptionPopup;
    /**
     * Built once in initViews. While the second step runs, it swings the pointer back and forth
     * between -90 and -30 degrees.
     */
    private RotateAnimation rotateAnimation;
    /**
     * Set when the first test command is sent and cleared when a result arrives. If a non-100 BLE
     * state comes in while it is set, the presenter reloads once so the screen does not stay on
     * the waiting panel.
     */
    private boolean testPending;

    /**
     * Fills the result panel with the test time, a coloured status line with an icon, and the two
     * voltage bars.
     */
    private void showTestResult(ChargeTestResultBean data) {
        Drawable drawable = null;
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
        sdf.applyPattern(getString(R.string.time_format));

        mTvTestTime.setText(String.format(getString(R.string.test_time), sdf.format(data.testTime)));

        // Status 1 is shown as passed and 2 or 3 as abnormal. Any other value leaves the status
        // text and colour as they were and adds no icon.
        switch (data.status) {
            case 1:
                mTvTestState.setTextColor(getResources().getColor(R.color.green_text));
                mTvTestState.setText(getString(R.string.charge_test_ok));
                drawable = getResources().getDrawable(R.mipmap.icon_tick_green);
                break;
            case 2:
            case 3:
                mTvTestState.setTextColor(getResources().getColor(R.color.red));
                mTvTestState.setText(getString(R.string.charge_test_abnormal));
                drawable = getResources().getDrawable(R.mipmap.icon_tick_red);
                break;
            default:
        }
        if (drawable != null) {
            // setCompoundDrawables draws only within the drawable's bounds, so bounds of 20dp
            // square are set first, with a 3dp gap to the text.
            drawable.setBounds(0, 0, DensityUtil.dp2px(getContext(), 20), DensityUtil.dp2px(getContext(), 20));
            mTvTestState.setCompoundDrawables(drawable, null, null, null);
            mTvTestState.setCompoundDrawablePadding(DensityUtil.dp2px(getContext(), 3));
        }
        // Only the one device name compared here selects the P3 limits. An empty or unknown name,
        // or any other name, uses the standard limits.
        String bleName = BatteryInfoDao.getInstance().getBleName(data.mac);
        if (TextUtils.isEmpty(bleName)) {
            showVoltages(data, false);
        } else if (bleName.equals("Battery Tracker")) {
            showVoltages(data, true);
        } else {
            showVoltages(data, false);
        }
    }

    /**
     * Each voltage outside its range is drawn as SERIOUS with a low or high message; a voltage
     * inside the range is drawn as NORMAL with an ok message. The range is 13 to 14.7 V for P3 and
     * 13.5 to 14.7 V otherwise, and both ends count as normal. For example, 13.2 V is normal on P3
     * but low otherwise.
     */
    private void showVoltages(ChargeTestResultBean data, boolean isP3) {
        if (isP3) {
            if (data.idleVolt < 13f || data.idleVolt > 14.7f) {
                mIdleStripProgress.updateProgressAndLevel(voltageToProgress(data.idleVolt, true), data.idleVolt, StripeProgress.Level.SERIOUS, true);
                if (data.idleVolt < 13f) {
                    mTvIdleTestResult.setText(String.format(getString(R.string.idle_volt_low), data.idleVolt));
                } else if (data.idleVolt > 14.7f) {
                    mTvIdleTestResult.setText(String.format(getString(R.string.idle_volt_high), data.idleVolt));
                }
            } else {
                mIdleStripProgress.updateProgressAndLevel(voltageToProgress(data.idleVolt, true), data.idleVolt, StripeProgress.Level.NORMAL, true);
                mTvIdleTestResult.setText(String.format(getString(R.string.idle_volt_ok), data.idleVolt));
            }

            if (data.highVolt < 13f || data.highVolt > 14.7f) {
                mHighStripProgress.updateProgressAndLevel(voltageToProgress(data.highVolt, true), data.highVolt, StripeProgress.Level.SERIOUS, true);
                if (data.highVolt < 13f) {
                    mTvHighTestResult.setText(String.format(getString(R.string.high_volt_low), data.highVolt));
                } else if (data.highVolt > 14.7f) {
                    mTvHighTestResult.setText(String.format(getString(R.string.high_volt_high), data.highVolt));
                }
            } else {
                mHighStripProgress.updateProgressAndLevel(voltageToProgress(data.highVolt, true), data.highVolt, StripeProgress.Level.NORMAL, true);
                mTvHighTestResult.setText(String.format(getString(R.string.high_volt_ok), data.highVolt));
            }
        } else {
            if (data.idleVolt < 13.5f || data.idleVolt > 14.7f) {
                mIdleStripProgress.updateProgressAndLevel(voltageToProgress(data.idleVolt, false), data.idleVolt, StripeProgress.Level.SERIOUS, true);
                if (data.idleVolt < 13.5f) {
                    mTvIdleTestResult.setText(String.format(getString(R.string.idle_volt_low), data.idleVolt));
                } else if (data.idleVolt > 14.7f) {
                    mTvIdleTestResult.setText(String.format(getString(R.string.idle_volt_high), data.idleVolt));
                }
            } else {
                mIdleStripProgress.updateProgressAndLevel(voltageToProgress(data.idleVolt,false), data.idleVolt, StripeProgress.Level.NORMAL, true);
                mTvIdleTestResult.setText(String.format(getString(R.string.idle_volt_ok), data.idleVolt));
            }

            if (data.highVolt < 13.5f || data.highVolt > 14.7f) {
                mHighStripProgress.updateProgressAndLevel(voltageToProgress(data.highVolt,false), data.highVolt, StripeProgress.Level.SERIOUS, true);
                if (data.highVolt < 13.5f) {
                    mTvHighTestResult.setText(String.format(getString(R.string.high_volt_low), data.highVolt));
                } else if (data.highVolt > 14.7f) {
                    mTvHighTestResult.setText(String.format(getString(R.string.high_volt_high), data.highVolt));
                }
            } else {
                mHighStripProgress.updateProgressAndLevel(voltageToProgress(data.highVolt,false), data.highVolt, StripeProgress.Level.NORMAL, true);
                mTvHighTestResult.setText(String.format(getString(R.string.high_volt_ok), data.highVolt));
            }
        }
    }

    /**
     * Hides all three panels, then raises and shows the one for step 0 (start), 1 (waiting) or 2
     * (result). Any other step value leaves all three hidden. Returns at once when the fragment is
     * not added.
     */
    private void showStep(int step) {
        if (!isAdded()) {
            return;
        }
        mLlFirstStep.setVisibility(View.INVISIBLE);
        mLlSecondStep.setVisibility(View.INVISIBLE);
        mClChargeResult.setVisibility(View.INVISIBLE);
        switch (step) {
            case 0:
                mFlContainer.bringChildToFront(mLlFirstStep);
                mLlFirstStep.setVisibility(View.VISIBLE);
                break;
            case 1:
                mFlContainer.bringChildToFront(mLlSecondStep);
                mLlSecondStep.setVisibility(View.VISIBLE);
                break;
            case 2:
                mFlContainer.bringChildToFront(mClChargeResult);
                mClChargeResult.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return new ChargeTestPresenter(this);
    }

    @Override
    protected void handleMessage(BMMessage msg) {
        // BLE_STATE only changes the screen while the fragment is added. A data value of 100 gives
        // both buttons the enabled look and reloads through the presenter. Any other value gives
        // them the disabled look and reloads only if a test was pending.
        switch (msg.type) {
            case Constants.BLE_STATE:
                if (isAdded()) {
                    if ((int) msg.data == 100) {
                        mBtnRetest.setBackground(getResources().getDrawable(R.drawable.btn_enable_bg_selector));
                        mBtnStartTest.setBackground(getResources().getDrawable(R.drawable.btn_enable_bg_selector));
                        presenter.load();
                    } else {
                        mBtnRetest.setBackground(getResources().getDrawable(R.drawable.btn_disable_bg));
                        mBtnStartTest.setBackground(getResources().getDrawable(R.drawable.btn_disable_bg));
                        if (testPending) {
                            testPending = false;
                            presenter.load();
                        }
                    }
                }
                break;
            // The payload is either an Integer step code or the second step's result bean.
            case Constants.CHARGE_TEST_STEP:
                LogHelper.log(0, "ChargeFragment", "handleMsg: 收到充电测试数据");
                if (msg.data instanceof Integer) {
                    // FIRST_CHARGE_TEST_REPLY acknowledges the first step: show the waiting panel,
                    // animate the pointer and send the second-step command. CHARGE_TEST_NONE
                    // returns to the start panel.
                    if ((Integer) msg.data == Constants.FIRST_CHARGE_TEST_REPLY) {
                        LogHelper.log(0, "ChargeFragment", "handleMsg: 收到充电测试第一步回复---");
                        showStep(1);
                        mIvRotationPointer.startAnimation(rotateAnimation);
                        BatteryBleHelper.sendCommand(Constants.SECOND_CHARGE_TEST, BleService.currentDevice);
                    }else if((Integer) msg.data== Constants.CHARGE_TEST_NONE){
                        mIvRotationPointer.clearAnimation();
                        showStep(0);
                    }
                } else {
                    mIvRotationPointer.clearAnimation();
                    showStep(2);
                    showTestResult((ChargeTestResultBean) msg.data);
                    // Clearing the flag here keeps a later BLE state change from triggering an
                    // extra reload.
                    testPending = false;
                    LogHelper.log(0, "ChargeFragment", "handleMsg: 收到第二步的数据--------" + ((ChargeTestResultBean) msg.data).highVolt);
                }
                break;
            // After the current battery changes, the presenter reloads so the panel reflects the
            // new battery.
            case Constants.CHANGE_CURRENT_BATTERY:
                presenter.load();
                break;
            default:
        }
    }

    @Override
    protected void initViews() {
        // The animation is built only once, so it survives later calls to initViews. Each swing
        // takes 700 ms, and it reverses without end until clearAnimation is called.
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(-90f, -30f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(700);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setRepeatMode(Animation.REVERSE);
        }
        // The buttons' look follows the current connection flag. handleMessage updates it on later
        // BLE state changes.
        if (BleService.connected) {
            mBtnRetest.setBackground(getResources().getDrawable(R.drawable.btn_enable_bg_selector));
            mBtnStartTest.setBackground(getResources().getDrawable(R.drawable.btn_enable_bg_selector));
        } else {
            mBtnRetest.setBackground(getResources().getDrawable(R.drawable.btn_disable_bg));
            mBtnStartTest.setBackground(getResources().getDrawable(R.drawable.btn_disable_bg));
        }
    }

    /**
     * Showing the popup makes it MainActivity's back-press handler. Its dismiss listener then
     * calls onDismiss, which clears that handler.
     */
    @OnClick({R.id.iv_des, R.id.btn_start_test, R.id.btn_retest})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_des:
                if (descriptionPopup == null) {
                    descriptionPopup = new DescriptionPopup(getActivity());
                    descriptionPopup.setTitle(getString(R.string.charge_test));
                    descriptionPopup.setDescription(getString(R.string.charge_test_des));
                    descriptionPopup.setDismissListener(this);
                }
                descriptionPopup.show();
                ((MainActivity) getActivity()).setBackPressHandler(descriptionPopup);
                break;
            // Without a connection, the tap does nothing. With one, the first command is sent only
            // when lastStatus is 4 and no sync is running; otherwise a toast names the blocking
            // condition.
            case R.id.btn_start_test:
                if (BleService.connected) {
                    if (BatteryBleHelper.lastStatus == 4 && !MainActivity.isSynchronizing) {
                        //点击开始测试发送第一步指令
                        testPending = true;
                        BatteryBleHelper.sendCommand(Constants.FIRST_CHARGE_TEST, BleService.currentDevice);
                    } else if (BatteryBleHelper.lastStatus != 4) {
                        Toast.makeText(getContext(), getString(R.string.car_is_not_started), Toast.LENGTH_SHORT).show();
                    } else if (MainActivity.isSynchronizing) {
                        Toast.makeText(getContext(), getString(R.string.is_synchronize), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_retest:
                // Retest only returns to the start panel. The test itself is started from
                // btn_start_test.
                if (BleService.connected)
                    showStep(0);
                break;
            default:
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_charge;
    }

    /**
     * Called with the presenter's loaded result. A null result shows the start panel.
     */
    @Override
    public void handleData(ChargeTestResultBean result) {
        if (result == null) {
            showStep(0);
        } else {
            showStep(2);
            showTestResult(result);
        }
    }

    /**
     * Clears the back-press handler that was set when the description popup opened.
     */
    @Override
    public void onDismiss() {
        ((MainActivity) getActivity()).setBackPressHandler(null);
    }

    /**
     * 电压转进度
     * 0~60%代表0V到下限电压，60%~80%代表下限电压到14.7V，80%~100%代表14.7V~18V
     */
    private int voltageToProgress(float voltage,boolean isP3) {
        // Starting at 100 covers voltages above 18 V, which match none of the branches below.
        int progress = 100;
        if(isP3){
            if (voltage < 0) {
                progress = 0;
                return progress;
            }
            if (voltage <= 13.0f) {
                // Worked example for P3: 6.5 V gives (int)(6.5 / 13 * 60) = 30.
                progress = (int) (voltage / 13.0f * 60);
            } else if (voltage <= 14.7) {
                progress = 60 + (int) ((voltage - 13.0f) / (14.7 - 13.0) * 20);
            } else if (voltage <= 18.0f) {
                progress = 80 + (int) ((voltage - 14.7) / (18.0 - 14.7) * 20);
            }
        }else {
            if (voltage < 0) {
                progress = 0;
                return progress;
            }
            if (voltage <= 13.5) {
                progress = (int) (voltage / 13.5 * 60);
            } else if (voltage <= 14.7) {
                // Worked example without P3: 14.1 V gives 60 + (int)(0.6 / 1.2 * 20) = 70.
                progress = 60 + (int) ((voltage - 13.5) / (14.7 - 13.5) * 20);
            } else if (voltage <= 18.0f) {
                progress = 80 + (int) ((voltage - 14.7) / (18.0 - 14.7) * 20);
            }
        }
        return progress;
    }
}
