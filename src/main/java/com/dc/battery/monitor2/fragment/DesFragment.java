/*
 * Shows the software description page with a header whose left text view acts as the back button.
 * ButterKnife binds the views in onViewCreated, and the unbinder it returns is released in
 * onDestroyView. initHeader then sets the title, hides the settings icon and puts a left-arrow
 * icon on the back view. Clicks on the back view go to the listener set through setBackListener,
 * if one is set. Enter and exit use slide-right animations.
 */
package com.dc.battery.monitor2.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dc.battery.monitor2.tracker.R;

import app.battery.util.DensityUtil;

/**
 * 软件说明页面
 */
public class DesFragment extends Fragment {
    /**
     * Null until onViewCreated binds the views; onDestroyView checks this before unbinding.
     */
    private Unbinder unbinder;

    @BindView(R.id.tv_connect_state)
    TextView mTvConnectState;
    @BindView(R.id.iv_setting)
    ImageView mIvSetting;

    @BindView(R.id.tv_header_title)
    TextView mTvHeaderTitle;
    private OnBackClickListener backListener;

    /**
     * 初始化头部
     */
    private void initHeader() {
        mTvHeaderTitle.setText(getString(R.string.software_des));
        mIvSetting.setVisibility(View.INVISIBLE);
        Drawable drawableLeft = getResources().getDrawable(R.drawable.left_arrow_selector);
        // setCompoundDrawables uses the drawable's bounds, so the arrow is sized to a 20 dp square
        // before it is attached.
        drawableLeft.setBounds(0, 0, DensityUtil.dp2px(getContext(),20), DensityUtil.dp2px(getContext(),20));
        mTvConnectState.setCompoundDrawables(drawableLeft, null, null, null);
    }

    /**
     * With no listener set, clicks on the back view do nothing.
     */
    public void setBackListener(OnBackClickListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only the enter flag picks the animation; transit and nextAnim are not used.
        if (enter)
            return AnimationUtils.loadAnimation(getContext(), R.anim.fragment_slide_right_in);
        else
            return AnimationUtils.loadAnimation(getContext(), R.anim.fragment_slide_right_out);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_des, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Skipped when the view was destroyed before onViewCreated had bound anything.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
    @OnClick(R.id.tv_connect_state)
    public void onViewClicked(View v) {
        if (backListener != null) {
            backListener.onBackClick();
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding has to come before initHeader, because initHeader uses the bound header views.
        unbinder = ButterKnife.bind(this, view);
        initHeader();
    }

    public interface OnBackClickListener {
        void onBackClick();
    }
}
