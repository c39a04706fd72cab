/*
 * Shows a centered confirmation dialog with no title bar, built from a layout that holds a title,
 * a body and confirm and cancel buttons. onCreate inflates the layout, binds the views and sizes
 * the window. setTitle and setContent call create() first, so the views exist even before the
 * dialog is shown. Button taps go to onClick, which reports to the registered ConfirmListener, if
 * there is one, and then always dismisses the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dc.battery.monitor2.tracker.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * Callbacks for the two buttons; each one fires just before the dialog dismisses itself.
     */
    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    private ConstraintLayout containerLayout;
    private TextView titleView;
    private TextView contentView;
    /**
     * Optional; while it is null, a tap only dismisses the dialog.
     */
    private ConfirmListener listener;

    public ConfirmDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        bindViews();
    }

    private void bindViews() {
        containerLayout = findViewById(R.id.cl_container);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        TextView confirmView = findViewById(R.id.tv_confirm);
        TextView cancelView = findViewById(R.id.tv_cancel);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // Runs after containerLayout is bound, because the window height is taken from that view's
        // measured size.
        configureWindow();
    }

    private void configureWindow() {
        Window window = getWindow();
        if (window != null) {
            // A transparent background (color 0) replaces the default dialog frame, so only the
            // layout's own drawing shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            DisplayMetrics metrics = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Measuring with UNSPECIFIED lets the container report its natural height before any
            // layout pass.
            containerLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Width is 80% of the screen: a 1080 px display gives (int)(1080 * 0.8) = 864 px.
            layoutParams.width = ((int) (metrics.widthPixels * 0.8));
            layoutParams.height = containerLayout.getMeasuredHeight();
            window.setAttributes(layoutParams);
        }
    }

    public void setListener(ConfirmListener confirmListener) {
        listener = confirmListener;
    }

    @Override
    public void setTitle(CharSequence title) {
        // create() runs onCreate once if it has not run yet, so titleView is bound even when this
        // is called before show().
        create();
        if (titleView != null) {
            // The title view is made visible each time a title is set.
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public void setContent(CharSequence content) {
        create();
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener, and the view id picks the callback; any other id falls
        // through to the plain dismiss below.
        switch (view.getId()) {
            case R.id.tv_cancel:
                if (listener != null) {
                    listener.onCancel();
                    dismiss();
                    return;
                }
                break;
            case R.id.tv_confirm:
                if (listener != null) {
                    listener.onConfirm();
                    dismiss();
                    return;
                }
                break;
        }
        // Reached when no listener is set or the id matched neither button, so every click closes
        // the dialog.
        dismiss();
    }
}
