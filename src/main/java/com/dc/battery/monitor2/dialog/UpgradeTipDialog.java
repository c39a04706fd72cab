/*
 * Shows an in-app upgrade prompt with the newest version and its change log taken from a
 * FirmUpResponse.DataBean. Tapping the upgrade button opens SettingActivity with that data.
 * setData fills the text views only once they are bound, so it takes effect only when called after
 * onCreate. The data must also be set before the button is clicked. show sizes the window to 80%
 * of the screen width and to the natural height of the dialog's root layout.
 */
package com.dc.battery.monitor2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dc.battery.monitor2.activity.SettingActivity;
import com.dc.battery.monitor2.bean.FirmUpResponse;
import com.dc.battery.monitor2.tracker.R;

/**
 * app内升级
 */
public class UpgradeTipDialog extends Dialog {
    @BindView(R.id.tv_des_content)
    TextView mTvDesContent;
    @BindView(R.id.tv_newest_version)
    TextView mTvNewestVersion;
    @BindView(R.id.tv_upgrade)
    TextView mTvUpgrade;
    @BindView(R.id.ll_upgrade_tip_dialog)
    LinearLayout mLlUpgradeTipDialog;

    /**
     * The data is kept so that the click handler can forward vm, vlog and url to SettingActivity.
     */
    private FirmUpResponse.DataBean data;

    private Unbinder unbinder;

    public UpgradeTipDialog(@NonNull Context context) {
        this(context, 0);
    }

    private UpgradeTipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    private void setDesContent(String desContent) {
        // The view is null before onCreate binds it and again after dismiss unbinds it; in those
        // cases the text is skipped.
        if (mTvDesContent != null) {
            mTvDesContent.setText(desContent);
        }
    }

    private void setNewestVersion(String newestVersion) {
        if (mTvNewestVersion != null) {
            mTvNewestVersion.setText(newestVersion);
        }
    }

    public void setData(FirmUpResponse.DataBean data) {
        this.data = data;
        setNewestVersion(this.data.vm);
        setDesContent(this.data.vlog);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_upgrade_tip);
        unbinder = ButterKnife.bind(this);
    }

    @OnClick(R.id.tv_upgrade)
    public void onViewClicked(View view) {
        // Dismissing first unbinds the views. After that, only the data field is read.
        dismiss();
        Intent intent = new Intent(getContext(), SettingActivity.class);
        // SettingActivity receives the upgrade as these extras: isUpgrade, version, upgradeDes and
        // url.
        intent.putExtra("isUpgrade", true);
        intent.putExtra("version", data.vm);
        intent.putExtra("upgradeDes", data.vlog);
        intent.putExtra("url", data.url);
        getContext().startActivity(intent);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);

            WindowManager.LayoutParams attributes = window.getAttributes();

            window.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.upgrade_tip_dialog_bg));

            WindowManager windowManager = window.getWindowManager();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            // For example, a display 1080 pixels wide gives a dialog 864 pixels wide.
            attributes.width = (int) (displayMetrics.widthPixels * 0.8);

            // measure(0, 0) passes UNSPECIFIED specs, so the layout reports its natural height,
            // and that height becomes the window height.
            mLlUpgradeTipDialog.measure(0, 0);
            attributes.height = mLlUpgradeTipDialog.getMeasuredHeight();

            window.setAttributes(attributes);
        }
    }
}
