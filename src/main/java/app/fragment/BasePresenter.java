package app.fragment;

import com.dc.battery.monitor2.base.BaseFragment;

/**
 * Holds the fragment it works for; subclasses put their work in execute.
 */
public abstract class BasePresenter<T> {
    public BaseFragment fragment;

    public BasePresenter(BaseFragment fragment) {
        this.fragment = fragment;
    }

    abstract public void execute();
}
