/*
 * Shows the device's current firmware version and walks the user through checking for, downloading
 * and installing a newer one. initViews either asks FirmUpPresenter to check for updates after a
 * 300 ms delay or, when setUpgradeInfo ran first, inflates the upgrade panel and downloads the
 * given URL at once. Public methods such as showUpgradeInfo, startUpgrade, updateProgress and
 * onUpgradeFinished decide which child of flContainer is in front and what the upgrade button says
 * and does. The upgrading flag blocks leaving the screen, and each change of it is passed to the
 * UpgradeListener.
 */
package com.dc.battery.monitor2.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dc.battery.monitor2.BMApplication;
import com.dc.battery.monitor2.bean.Constants;
import com.dc.battery.monitor2.bean.FirmUpResponse;
import com.dc.battery.monitor2.service.BleService;
import com.dc.battery.monitor2.tracker.R;

import app.battery.util.BatteryBleHelper;
import app.battery.util.DensityUtil;
import app.battery.util.LogHelper;
import app.dialog.WaitDialog;
import app.presenter.FirmUpPresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class FirmUpFragment extends Fragment {
    @BindView(R.id.tv_connect_state)
    TextView mTvConnectState;
    @BindView(R.id.iv_setting)
    ImageView mIvSetting;
    @BindView(R.id.tv_header_title)
    TextView mTvHeaderTitle;
    @BindView(R.id.tv_version)
    TextView mTvVersion;
    @BindView(R.id.btn_no_upgrade)
    Button mBtnNoUpgrade;

    /**
     * Built in initViews with this fragment as its view and stopped in onDestroyView; the retry
     * and upgrade buttons call it.
     */
    private FirmUpPresenter upgradeManager;
    /**
     * newestVersion and versionDes are set only by setUpgradeInfo and are read only on the
     * external path of initViews.
     */
    private String newestVersion;
    private String versionDes;
    /**
     * Set by setUpgradeInfo or showUpgradeInfo; every download and retry click reads this field
     * when clicked, so the latest stored URL wins.
     */
    private String url;
    private WaitDialog loadingDialog;
    /**
     * These views live inside the ViewStub layout and stay null until the stub is inflated by
     * initViews or showUpgradeInfo.
     */
    private LinearLayout upgradeLayout;
    private TextView tvProgressValue;
    private CompositeDisposable disposables;
    private TextView tvNewestVersion;
    private TextView tvVersionDes;
    private Button btnUpgrade;
    private LinearLayout llUpgradeProgress;
    private ProgressBar upgradeProgressBar;
    private FrameLayout flContainer;
    private UpgradeListener listener;
    //是否是外部进来的升级
    private boolean fromExternal;
    /**
     * Read by onViewClicked to refuse leaving mid-upgrade; change it through setUpgrading so the
     * listener hears about it.
     */
    public boolean upgrading;
    @BindView(R.id.vs_upgrade_content)
    ViewStub mVsUpgradeContent;
    private Unbinder unbinder;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment;
     * updateProgress and onUpgradeFinished post their view changes to it.
     */
    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_firm_up, container, false);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter) {
            return AnimationUtils.loadAnimation(getContext(), R.anim.fragment_slide_right_in);
        } else {
            return AnimationUtils.loadAnimation(getContext(), R.anim.fragment_slide_right_out);
        }
    }

    /**
     * Clearing the disposables cancels a pending 300 ms check so it cannot call start after the
     * view is gone; clear() leaves the container usable for the next initViews.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (upgradeManager != null) {
            upgradeManager.stop();
        }
        if (disposables != null) {
            disposables.clear();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first because initViews reads the bound fields straight away.
        unbinder = ButterKnife.bind(this, view);
        initViews();
    }

    @SuppressLint("SetTextI18n")
    public void initViews() {
        mTvHeaderTitle.setText(getString(R.string.firmware_upgrade));
        mIvSetting.setVisibility(View.INVISIBLE);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here to 20 dp
        // square; without bounds the arrow would not show.
        Drawable drawable = getResources().getDrawable(R.drawable.left_arrow_selector);
        drawable.setBounds(0,0,DensityUtil.dp2px(getContext(),20.0F),DensityUtil.dp2px(getContext(),20.0F));
        mTvConnectState.setCompoundDrawables(drawable, null, null, null);

        LogHelper.log(0, "FirmUpFragment", "蓝牙版本：" + BleService.bleVersion);
        try {
            // Float.valueOf throws on a null or non-numeric value, and the catch then keeps the
            // layout's text; for example "1.5" gives "V1.5" and "2" gives "V2.0".
            String version = "V" + Float.valueOf(BleService.bleVersion);
            mTvVersion.setText(String.format(getString(R.string.firm_version), version));
        } catch (Exception e) {
            e.printStackTrace();
        }

        upgradeManager = new FirmUpPresenter(this);

        // The normal entry checks for an update; the external entry already has version, notes and
        // URL and goes straight to download.
        if (!fromExternal) {
            // Hides a panel left visible from an earlier result while the new check runs.
            if (upgradeLayout != null && upgradeLayout.getVisibility() == View.VISIBLE) {
                upgradeLayout.setVisibility(View.GONE);
            }
            // Emits once after 300 ms and is observed on the main thread, so start runs with the
            // view already laid out.
            Disposable checkTimer = Observable.timer(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            if (upgradeManager != null) {
                                upgradeManager.start();
                            }
                        }
                    });
            // Made lazily and kept for the fragment's life, since onDestroyView only clears it.
            if (disposables == null) {
                disposables = new CompositeDisposable();
            }
            disposables.add(checkTimer);

        } else {
            // getParent is non-null only until the stub is inflated, because inflate replaces the
            // stub in its parent; a second inflate would throw.
            if (mVsUpgradeContent.getParent() != null) {
                View content = mVsUpgradeContent.inflate();
                tvNewestVersion = content.findViewById(R.id.tv_newest_version);
                tvVersionDes = content.findViewById(R.id.tv_version_des);
                upgradeLayout = content.findViewById(R.id.ll_upgrade);
                flContainer = content.findViewById(R.id.fl_container);
                btnUpgrade = content.findViewById(R.id.btn_upgrade);
                llUpgradeProgress = content.findViewById(R.id.ll_upgrade_progress);
                upgradeProgressBar = content.findViewById(R.id.upgrade_progress_bar);
                tvProgressValue = content.findViewById(R.id.tv_progress_value);
            }
            tvNewestVersion.setText("V" + newestVersion);
            tvVersionDes.setText(versionDes);
            // Kept hidden until a result is known; startUpgrade and showDownloadFailed make it
            // visible again.
            flContainer.setVisibility(View.INVISIBLE);

            // The wait dialog stays up until dismissDialog is called.
            showLoading();
            upgradeManager.downloadFirmware(url);
        }
    }


    @OnClick({R.id.tv_connect_state})
    public void onViewClicked(View view) {
        if (view == mTvConnectState) {
            if (upgrading) {
                Toast.makeText(getContext(), getString(R.string.upgrade_tip), Toast.LENGTH_SHORT).show();
            } else {
                // An external entry closes the whole activity instead of moving to the next step,
                // and the flag is reset.
                if (fromExternal) {
                    getActivity().finish();
                    fromExternal = false;
                    return;
                }
                if (listener != null)
                    listener.onNext();
            }
        }
    }

    /**
     * Offers a button whose click only passes control on to the listener.
     */
    public void showNoUpgrade() {
        mBtnNoUpgrade.setVisibility(View.VISIBLE);
        mBtnNoUpgrade.setText(getString(R.string.the_version_is_newest));
        mBtnNoUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNext();
                }
            }
        });
    }

    /**
     * 显示升级信息
     */
    @SuppressLint("SetTextI18n")
    public void showUpgradeInfo(FirmUpResponse.DataBean data) {
        // Hides the no-upgrade button, then inflates the panel on first use or re-shows it, and
        // resets the button to its start state; a data.vm of "1.3" shows as "V1.3".
        if (mBtnNoUpgrade.getVisibility() == View.VISIBLE) {
            mBtnNoUpgrade.setVisibility(View.GONE);
        }
        if (mVsUpgradeContent.getParent() != null) {
            View content = mVsUpgradeContent.inflate();
            tvNewestVersion = content.findViewById(R.id.tv_newest_version);
            tvVersionDes = content.findViewById(R.id.tv_version_des);
            flContainer = content.findViewById(R.id.fl_container);
            btnUpgrade = content.findViewById(R.id.btn_upgrade);
            llUpgradeProgress = content.findViewById(R.id.ll_upgrade_progress);
            upgradeProgressBar = content.findViewById(R.id.upgrade_progress_bar);
            tvProgressValue = content.findViewById(R.id.tv_progress_value);
            upgradeLayout = content.findViewById(R.id.ll_upgrade);
        } else {
            if (upgradeLayout != null) {
                upgradeLayout.setVisibility(View.VISIBLE);
            }
        }
        tvNewestVersion.setText("V" + data.vm);
        tvVersionDes.setText(data.vlog);
        // In a FrameLayout the last child draws on top, so this puts the button above the progress
        // row that shares the container.
        flContainer.bringChildToFront(btnUpgrade);
        btnUpgrade.setVisibility(View.VISIBLE);
        btnUpgrade.setText(getString(R.string.start_upgrade));
        llUpgradeProgress.setVisibility(View.INVISIBLE);
        url = data.url;

        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                upgradeManager.downloadFirmware(url);
            }
        });
    }

    /**
     * The retry click runs the whole update check again.
     */
    public void showInfoFailed() {
        Toast.makeText(getContext(), getString(R.string.get_upgrade_info_fail), Toast.LENGTH_SHORT).show();
        mBtnNoUpgrade.setVisibility(View.VISIBLE);
        mBtnNoUpgrade.setText(getString(R.string.reacquire_upgrade_info));
        mBtnNoUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeManager.start();
            }
        });
    }

    /**
     * The UI part runs on the main thread, but setUpgrading(false) runs at once on the caller's
     * thread; getActivity() is null once detached, and the exception that follows is caught and
     * printed.
     */
    public void showUpgradeFailed() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    flContainer.bringChildToFront(btnUpgrade);
                    btnUpgrade.setVisibility(View.VISIBLE);
                    llUpgradeProgress.setVisibility(View.INVISIBLE);
                    btnUpgrade.setText(getString(R.string.upgrade_fail_tip));
                    btnUpgrade.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retries by downloading the stored URL again.
                            upgradeManager.downloadFirmware(url);
                        }
                    });
                }
            });
            setUpgrading(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Makes the container visible, since the external path hid it, and turns the button into a
     * retry for the same download.
     */
    public void showDownloadFailed() {
        if (flContainer.getVisibility() != View.VISIBLE) {
            flContainer.setVisibility(View.VISIBLE);
        }
        btnUpgrade.setText(getString(R.string.get_upgrade_file_fail));
        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeManager.downloadFirmware(url);
            }
        });
    }


    /**
     * Closes the dialog made by showLoading, so showLoading must have run before this.
     */
    public void dismissDialog() {
        loadingDialog.dismiss();
    }

    /**
     * Marks the upgrade as running and puts the progress row in front of the button, starting from
     * 0 and "0%".
     */
    public void startUpgrade() {
        if (flContainer.getVisibility() != View.VISIBLE) {
            flContainer.setVisibility(View.VISIBLE);
        }
        setUpgrading(true);
        flContainer.bringChildToFront(llUpgradeProgress);
        llUpgradeProgress.setVisibility(View.VISIBLE);
        btnUpgrade.setVisibility(View.INVISIBLE);
        upgradeProgressBar.setProgress(0);
        tvProgressValue.setText("0%");
    }

    /**
     * The value is shown as a percent; for example 42 sets the bar to 42 and the text to "42%".
     */
    public void updateProgress(final int progress) {
        handler.post(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                upgradeProgressBar.setProgress(progress);
                tvProgressValue.setText(progress + "%");
            }
        });
    }

    /**
     * The button's finish action depends on the entry: the normal entry with a listener calls
     * onNext, the external entry finishes the activity, and with no listener and no external entry
     * the click does nothing.
     */
    public void onUpgradeFinished() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                flContainer.bringChildToFront(btnUpgrade);
                btnUpgrade.setVisibility(View.VISIBLE);
                btnUpgrade.setText(getString(R.string.upgrade_end));
                btnUpgrade.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null && !fromExternal) {
                            listener.onNext();
                            return;
                        }
                        if (fromExternal) {
                            getActivity().finish();
                            fromExternal = false;
                        }
                    }
                });
                llUpgradeProgress.setVisibility(View.INVISIBLE);
                setUpgrading(false);
            }
        });
        // Runs on the caller's thread right away, not inside the posted block, and logs whether
        // the stored upgrade file was deleted.
        LogHelper.log(0, "FirmUpFragment", "删除升级文件成功：" + BatteryBleHelper.deleteFile(BMApplication.filePath + Constants.UPGRADE_FILE_NAME));
    }

    /**
     * Must be called before the view is created, because initViews reads fromExternal to choose
     * the immediate-download path.
     */
    public void setUpgradeInfo(String newestVersion, String versionDes, String url) {
        fromExternal = true;
        this.newestVersion = newestVersion;
        this.versionDes = versionDes;
        this.url = url;
    }

    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }

    /**
     * Logs, stores and passes each value on to the listener, which is the only place
     * onUpgradingChanged is called.
     */
    public void setUpgrading(boolean upgrading) {
        LogHelper.log(0, "FirmUpFragment", "是否正在升级：" + upgrading);
        this.upgrading = upgrading;
        if (listener != null) {
            listener.onUpgradingChanged(upgrading);
        }
    }

    /**
     * One dialog is made on first use and reused for every later download.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new WaitDialog(getContext());
        }
        loadingDialog.show();
    }

    /**
     * onNext moves past this screen; onUpgradingChanged gets every value given to setUpgrading.
     */
    public interface UpgradeListener {
        void onNext();

        void onUpgradingChanged(boolean upgrading);
    }
}
