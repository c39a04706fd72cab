/*
 * Shows crank test results as pages of a banner, one page per result, each with test time,
 * pass/fail state, a voltage bar and a voltage curve. The presenter loads results and hands them
 * to handleData, which fills the banner. When the list is empty, handleData adds a single null
 * entry so one placeholder page is shown. handleMessage reloads on connection, parse-complete and
 * battery-change events. The pass threshold and the bar scale depend on the device name stored for
 * the result's MAC: a device named "Battery Tracker" uses 8 V with a 50% split, and any other
 * device uses 9.6 V with a 70% split.
 */
package com.dc.battery.monitor2.fragment;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;

import com.blankj.utilcode.util.SizeUtils;
import com.dc.battery.monitor2.BMApplication;
import com.dc.battery.monitor2.MainActivity;
import com.dc.battery.monitor2.base.BaseFragment;
import com.dc.battery.monitor2.bean.BMMessage;
import com.dc.battery.monitor2.bean.Constants;
import com.dc.battery.monitor2.bean.CrankTestResultBean;
import com.dc.battery.monitor2.tracker.R;
import com.dc.battery.monitor2.ui.BMChart;
import com.dc.battery.monitor2.ui.StripeProgress;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

import app.battery.util.DensityUtil;
import app.db.BatteryInfoDao;
import app.presenter.BasePresenter;
import app.presenter.CrankTestPresenter;
import app.ui.DescriptionPopup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 频启测试
 */
public class CrankFragment extends BaseFragment<List<CrankTestResultBean>> {
    /**
     * Created on the first info click and reused after that, so its title, text and dismiss
     * listener are set only once.
     */
    private DescriptionPopup testDialog;
    @BindView(R.id.banner_view)
    BannerViewPager<CrankTestResultBean> banner_view;
    @Override
    protected int getLayoutId(){
       return R.layout.fragment_crank;
    }
    @Override
    protected BasePresenter createPresenter() {
        return new CrankTestPresenter(this);
    }

    /**
     * Every listed message type reloads the crank results. BLE_STATE reloads only when its
     * Integer payload equals 100, and any other payload type there throws ClassCastException.
     */
    @Override
    protected void handleMessage(BMMessage msg) {
        switch (msg.type) {
            case Constants.BLE_STATE:
                 if((Integer) msg.data == 100){
                     presenter.load();
                 }
                break;
            case Constants.PARSE_CRANK_DATA_COMPLETE:
                presenter.load();
                break;
            case Constants.CHANGE_CURRENT_BATTERY:
                 presenter.load();
                break;
        }
    }

    @Override
    protected void initViews() {
        // Registering the lifecycle observer ties the banner to the fragment's lifecycle. The
        // chain also sets a 30 dp bottom margin for the indicator, and create() must run last to
        // build the banner from these settings.
        banner_view.registerLifecycleObserver(getLifecycle()).setAdapter(new BaseBannerAdapter<CrankTestResultBean>() {
            @Override
            protected void bindData(BaseViewHolder<CrankTestResultBean> holder, CrankTestResultBean crankTestResultBean, int position, int pageSize) {

                holder.findViewById(R.id.iv_info).setOnClickListener(CrankFragment.this::onInfoClicked);
                TextView tv_test_time = holder.findViewById(R.id.tv_test_time);
                TextView tv_test_state = holder.findViewById(R.id.tv_test_state);
                StripeProgress strip_progress = holder.findViewById(R.id.strip_progress);
                TextView tv_test_result = holder.findViewById(R.id.tv_test_result);
                BMChart bm_chart = holder.findViewById(R.id.bm_chart);
                // A null bean is the placeholder page from handleData. It shows "none" texts, an
                // empty bar on the 70% scale and an empty chart.
                if(crankTestResultBean == null){
                    tv_test_time.setText(String.format(getString(R.string.test_time), getString(R.string.none)));
                    tv_test_state.setCompoundDrawables(null, null, null, null);
                    tv_test_state.setText(getString(R.string.none));
                    strip_progress.updateStandardAreaStart(70,true);
                    updateVoltageResult(null,false,tv_test_result,strip_progress);
                    bm_chart.setLineData(new ArrayList<>());
                }else{
                    // 设置测试时间
                    Date date = new Date(crankTestResultBean.testTime);
                    // The pattern from resources replaces the default pattern of the locale-based
                    // formatter before the test time is formatted.
                    SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getInstance();
                    dateFormat.applyPattern(getString(R.string.time_format));
                    String dateStr = dateFormat.format(date);
                    tv_test_time.setText(String.format(getString(R.string.test_time), dateStr));
                    // 设置测试状态
                    String[] statusArray = getResources().getStringArray(R.array.CrankTestStatus);
                    // Statuses 1 and 2 take the first and second entries of the status array with
                    // green or red styling; the switch has no other cases.
                    switch (crankTestResultBean.status) {
                        case 1:
                            tv_test_state.setText(statusArray[0]);
                            tv_test_state.setTextColor(getResources().getColor(R.color.green_text)); // 状态文本颜色
                            Drawable greenDrawable = ResourcesCompat.getDrawable(getResources(),
                                    R.mipmap.icon_tick_green,BMApplication.appContext.getTheme());
                            if (greenDrawable != null) {
                                // setCompoundDrawables draws using the drawable's bounds, so the
                                // icon is sized to a 20 dp square first.
                                greenDrawable.setBounds(0, 0, DensityUtil.dp2px(BMApplication.appContext,20), DensityUtil.dp2px(BMApplication.appContext,20));
                            }
                            tv_test_state.setCompoundDrawables(greenDrawable, null, null, null);
                            break;
                        case 2:
                            tv_test_state.setText(statusArray[1]);
                            tv_test_state.setTextColor(getResources().getColor(R.color.red)); // 状态文本颜色
                            Drawable redDrawable = ResourcesCompat.getDrawable(getResources(),
                                    R.mipmap.icon_tick_red,BMApplication.appContext.getTheme());
                            if (redDrawable != null) {
                                redDrawable.setBounds(0, 0, DensityUtil.dp2px(BMApplication.appContext,20), DensityUtil.dp2px(BMApplication.appContext,20));
                            }
                            tv_test_state.setCompoundDrawables(redDrawable, null, null, null);
                            break;
                    }
                    BatteryInfoDao batteryInfoDao = BatteryInfoDao.getInstance();
                    String mac = crankTestResultBean.mac;
                     String bleName = batteryInfoDao.getBleName(mac);
                    // An empty name for this MAC uses the same 70%/9.6 V scale as any name other
                    // than "Battery Tracker".
                    if(TextUtils.isEmpty(bleName)){ // 设置进度和进度文本
                        strip_progress.updateStandardAreaStart(70,true);
                        updateVoltageResult(crankTestResultBean,false,tv_test_result,strip_progress);
                    }else{
                        if(bleName.equals("Battery Tracker")){
                            strip_progress.updateStandardAreaStart(50,true);
                            updateVoltageResult(crankTestResultBean,true,tv_test_result,strip_progress);
                        }else{
                            strip_progress.updateStandardAreaStart(70,true);
                            updateVoltageResult(crankTestResultBean,false,tv_test_result,strip_progress);
                        }
                    }
                    // Each sample i becomes the point x = (i+1)*0.01 with the voltage as y, so 100
                    // samples span x from 0.01 to 1.0.
                    List<PointF> points = new ArrayList<>();
                    for(int i = 0 ; i < crankTestResultBean.voltageList.size() ; i++){
                        points.add(new PointF((float) ((i+1)*0.01), crankTestResultBean.voltageList.get(i)));
                    }
                    bm_chart.setLineData(points);
                }
                
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.fragment_crank_result;
            }
        }).setIndicatorMargin(0,0,0, SizeUtils.dp2px(30)).create();
    }

    /**
     * 点击弹出提示框
     */
    private void onInfoClicked(View v) {
        // While a sync is running only a toast is shown and the popup is not opened.
        if (MainActivity.isSynchronizing) {
            Toast.makeText(getContext(), getString(R.string.is_synchronize),
                    Toast.LENGTH_SHORT).show();
        } else {
            if (testDialog == null) {
                testDialog = new DescriptionPopup(getActivity());
                testDialog.setTitle(getString(R.string.crank_test_tip_title));
                testDialog.setDescription(getString(R.string.crank_test_des));
                // 关闭时清除返回键处理
                testDialog.setDismissListener(() -> clearBackPressHandler());
            }
            testDialog.show();

            // 交给MainActivity处理返回键
            MainActivity activity = (MainActivity) requireActivity();
            // Once shown, the popup is registered with the activity as its back press handler; the
            // dismiss listener set above removes it again.
            activity.setBackPressHandler(testDialog);

        }
    }

    @Override
    public void handleData(List<CrankTestResultBean> inData) {
        // An empty list gets one null entry, added to the list that was passed in, so the banner
        // always has at least one page to show.
        if(inData == null){
            inData = new ArrayList<>();
        }
        if(inData.isEmpty()){
            inData.add(null) ;
        }
        banner_view.refreshData(inData);
    }

    /**
     * 清除返回键处理
     */
    private void clearBackPressHandler() {
        // Both this method and onInfoClicked cast the host activity to MainActivity.
        MainActivity activity = (MainActivity) requireActivity();
        activity.setBackPressHandler(null);
    }
    /***
     * 根据电压更新进度条和结果文本，Battery Tracker的阈值为8V，其他为9.6V
     * @param crankTestResultBean 测试结果
     * @param isTracker 是否为Battery Tracker
     */
    private void updateVoltageResult(CrankTestResultBean crankTestResultBean,boolean isTracker, TextView tvResult, StripeProgress stripProgress) {
        // Example: a tracker at 7.5 V is below 8 V, so the bar shows 46% with WARNING and the
        // "low" text. A non-tracker at exactly 9.6 V is not below 9.6, so it gets 70% with NORMAL.
        // A null bean shows 0 with WARNING and "none".
        if(isTracker){
           if(crankTestResultBean == null){
               stripProgress.updateProgressAndLevel(0, 0, StripeProgress.Level.WARNING,false);
               tvResult.setText(getString(R.string.none));
           }else{
              float voltage = crankTestResultBean.voltage;
              if(voltage < 8f){
                  stripProgress.updateProgressAndLevel(voltageToPercent(voltage,true), voltage, StripeProgress.Level.WARNING,false);
                  tvResult.setText(String.format(getString(R.string.crank_volt_low), crankTestResultBean.voltage));
              }else{
                  stripProgress.updateProgressAndLevel(voltageToPercent(voltage,true), voltage, StripeProgress.Level.NORMAL,false);
                  tvResult.setText(String.format(getString(R.string.crank_volt_ok), crankTestResultBean.voltage));
              }
           }
        }else{
            if(crankTestResultBean == null){
                stripProgress.updateProgressAndLevel(0, 0, StripeProgress.Level.WARNING,false);
                tvResult.setText(getString(R.string.none));
            }else{
                float voltage = crankTestResultBean.voltage;
                if(voltage < 9.6f){
                    stripProgress.updateProgressAndLevel(voltageToPercent(voltage,false), voltage, StripeProgress.Level.WARNING,false);
                    tvResult.setText(String.format(getString(R.string.crank_volt_low), crankTestResultBean.voltage));
                }else{
                    stripProgress.updateProgressAndLevel(voltageToPercent(voltage,false), voltage, StripeProgress.Level.NORMAL,false);
                    tvResult.setText(String.format(getString(R.string.crank_volt_ok), crankTestResultBean.voltage));
                }
            }
        }
    }
    /**
     * Maps voltage onto a two-part linear scale whose breakpoint matches the standard-area start
     * passed to the bar (50 for a tracker, 70 otherwise); results are cut toward zero by the int
     * cast. Example: a tracker at 11 V gives (3/6)*50 + 50 = 75; a non-tracker at 12 V gives
     * (2.4/4.4)*30 = 16.36, cut to 16, plus 70 = 86.
     */
    private int voltageToPercent(float voltage, boolean isTracker) {
        if(isTracker){
            if (voltage < 0) {
                return 0; // 负电压按0处理
            } else if (voltage <= 8) {
                // 0-8V映射到0-50%
                return (int)((voltage - 0) / (8 - 0) * 50);
            } else if (voltage <= 14) {
                // 8-14V映射到50-100%
                return (int)((voltage - 8) / (14 - 8) * 50) + 50;
            } else {
                return 100; // 超过14V按100%处理
            }
        }else{
            if (voltage < 0) {
                return 0; // 负电压按0处理
            } else if (voltage <= 9.6f) {
                // 0-9.6V映射到0-70%
                return (int)((voltage - 0) / (9.6f - 0) * 70);
            } else if (voltage <= 14) {
                // 9.6-14V映射到70-100%
                return (int)((voltage - 9.6f) / (14 - 9.6f) * 30) + 70;
            } else {
                return 100; // 超过14V按100%处理
            }
        }
    }

}
