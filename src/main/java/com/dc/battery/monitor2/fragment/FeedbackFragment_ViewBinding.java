/*
 * Binds the feedback screen's layout to the fragment: each required view is looked up in the
 * inflated layout, assigned to the matching field, and six of them get debounced click listeners
 * that all call onViewClicked. The constructor runs when the fragment calls ButterKnife.bind, and
 * unbind undoes it all by nulling the fields and removing the listeners. The binding can be
 * cleared only once.
 */
package com.dc.battery.monitor2.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.battery.monitor2.tracker.R;

public class FeedbackFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which also marks the binding as already cleared.
     */
    private FeedbackFragment target;

    /**
     * Clickable views are kept here only so unbind can remove their listeners; the submit button
     * has no field in the fragment, so this is its only reference.
     */
    private View tvConnectStateView;
    private View dataQuestionView;
    private View connectQuestionView;
    private View functionSuggestionView;
    private View othersView;
    private View btnSubmitView;

    @UiThread
    public FeedbackFragment_ViewBinding(final FeedbackFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from the layout, and the description string
        // names the field and method in that error.
        view = Utils.findRequiredView(source, R.id.tv_connect_state, "field 'mTvConnectState' and method 'onViewClicked'");
        target.mTvConnectState = Utils.castView(view, R.id.tv_connect_state, "field 'mTvConnectState'", TextView.class);
        tvConnectStateView = view;
        // The debouncing listener ignores further clicks that arrive before the first one has been
        // handled, so a double tap on submit sends one upload.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.mIvSetting = Utils.findRequiredViewAsType(source, R.id.iv_setting, "field 'mIvSetting'", ImageView.class);
        target.mTvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tv_header_title, "field 'mTvHeaderTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.data_question, "field 'dataQuestion' and method 'onViewClicked'");
        target.dataQuestion = Utils.castView(view, R.id.data_question, "field 'dataQuestion'", TextView.class);
        dataQuestionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.connect_question, "field 'connectQuestion' and method 'onViewClicked'");
        target.connectQuestion = Utils.castView(view, R.id.connect_question, "field 'connectQuestion'", TextView.class);
        connectQuestionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.function_suggestion, "field 'functionSuggestion' and method 'onViewClicked'");
        target.functionSuggestion = Utils.castView(view, R.id.function_suggestion, "field 'functionSuggestion'", TextView.class);
        functionSuggestionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.others, "field 'others' and method 'onViewClicked'");
        target.others = Utils.castView(view, R.id.others, "field 'others'", TextView.class);
        othersView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.etQuestionDes = Utils.findRequiredViewAsType(source, R.id.et_question_des, "field 'etQuestionDes'", EditText.class);
        target.imageRv = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'imageRv'", RecyclerView.class);
        target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etEmail'", EditText.class);
        // Submit is bound for clicks only; the fragment keeps no field for it.
        view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onViewClicked'");
        btnSubmitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        FeedbackFragment target = this.target;
        // A second unbind fails here rather than running again on views that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the binding counts as released even if a later step
        // throws.
        this.target = null;
        target.mTvConnectState = null;
        target.mIvSetting = null;
        target.mTvHeaderTitle = null;
        target.dataQuestion = null;
        target.connectQuestion = null;
        target.functionSuggestion = null;
        target.others = null;
        target.etQuestionDes = null;
        target.imageRv = null;
        target.etEmail = null;
        // Removing the listeners drops the anonymous classes that capture the fragment, so the
        // views no longer keep it in memory.
        tvConnectStateView.setOnClickListener(null);
        tvConnectStateView = null;
        dataQuestionView.setOnClickListener(null);
        dataQuestionView = null;
        connectQuestionView.setOnClickListener(null);
        connectQuestionView = null;
        functionSuggestionView.setOnClickListener(null);
        functionSuggestionView = null;
        othersView.setOnClickListener(null);
        othersView = null;
        btnSubmitView.setOnClickListener(null);
        btnSubmitView = null;
    }
}
