/*
 * Base for fragments that inflate a subclass layout, then in onViewCreated bind views, run
 * initViews, create and start a presenter, and register with the default EventBus. Registration
 * and binding last as long as the view: both are undone in onDestroyView. BMMessage events arrive
 * on the main thread and are handed to handleMessage. T is the payload type that handleData
 * accepts.
 */
package com.dc.battery.monitor2.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dc.battery.monitor2.bean.BMMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.presenter.BasePresenter;

public abstract class BaseFragment<T> extends Fragment {

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract BasePresenter createPresenter();

    protected abstract void handleMessage(BMMessage message);

    public abstract void handleData(T data);

    public BasePresenter presenter;

    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(unbinder != null) unbinder.unbind();
        // Unregistering here mirrors the register call in onViewCreated. Without it, a recreated
        // view would register the same fragment twice.
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers each event on the UI thread, so handleMessage may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BMMessage event) {
        handleMessage(event);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, view);
        initViews();

        // The presenter may be null. Because it starts before EventBus registration, messages
        // posted during start are not received by this fragment.
        presenter = createPresenter();
        if (presenter != null) presenter.start();

        EventBus.getDefault().register(this);
    }
}
