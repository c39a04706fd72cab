/*
 * Shows a modal waiting dialog with a spinning image and an optional message, using the
 * DialogTheme style. onCreate builds an endless rotation animator; show() starts it and dismiss()
 * cancels it, so the image spins only while the dialog is on screen.
 */
package app.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dc.battery.monitor2.tracker.R;

public class WaitDialog extends Dialog {
    private ObjectAnimator animator;
    private TextView messageView;

    public WaitDialog(@NonNull Context context) {
        this(context, R.style.DialogTheme);
    }

    private WaitDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * A null message leaves the current text as it is; messageView is assigned only in onCreate.
     */
    public void setMessage(String message) {
        if (message != null) {
            messageView.setText(message);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wait);
        ImageView imageView = findViewById(R.id.iv_wait);
        messageView = findViewById(com.luck.picture.lib.R.id.message);
        // Spins 0 to 359 degrees once per second at constant speed; a repeat count of -1 repeats
        // without end.
        animator = ObjectAnimator.ofFloat(imageView, "rotation", 0.0f, 359.0f);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(-1);
        // Touching outside the dialog does not close it, but the back button still cancels it.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    @Override
    public void show() {
        super.show();
        // animator is null until onCreate has run; super.show() creates the dialog first if
        // needed.
        if (animator != null) {
            animator.start();
        }
    }
}
