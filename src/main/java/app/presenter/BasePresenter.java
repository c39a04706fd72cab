package app.presenter;

import com.dc.battery.monitor2.base.BaseFragment;

/**
 * Holds the fragment it works for; subclasses put their work in load, which start runs first.
 */
public abstract class BasePresenter<T> {
    protected BaseFragment view;

    public BasePresenter(BaseFragment fragment) {
        this.view = fragment;
    }

    public void start() {
        load();
    }

    abstract public void load();
}
