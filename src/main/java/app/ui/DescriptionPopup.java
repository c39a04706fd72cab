/*
 * Shows a full-screen description panel as an overlay in the hosting Activity's content frame,
 * with a back control, a title, a text body and an optional settings button. The constructor
 * inflates the layout without attaching it and loads the slide animations. show attaches the panel
 * and slides its content in. The back control runs dismissWithAnimation, which slides the content
 * out, then detaches the panel, resets the flags and notifies the DismissListener. The showing and
 * dismissing flags stop repeated calls from stacking additions or removals.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.battery.util.BatteryBleHelper;
import app.battery.util.DensityUtil;
import app.dialog.ConfirmDialog;

import listener.DismissListener;

import com.dc.battery.monitor2.tracker.R;

public class DescriptionPopup implements android.view.View.OnClickListener
{
    private Context context;
    private ViewGroup popupView;
    private ViewGroup contentContainer;
    private ViewGroup contentParent;
    private TextView headerTitleView;
    private ImageView settingButton;
    private TextView descriptionView;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private boolean showing;
    private boolean dismissing;
    private DismissListener dismissListener;

    public DescriptionPopup(Context context)
    {
        this.context = context;
        this.initViews();
        this.loadAnimations();
    }

    private void initViews()
    {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // The context is cast to Activity, so only an Activity context works here; the popup lives
        // in the Activity's android.R.id.content frame.
        this.contentParent = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        // Inflated against the parent so it gets matching layout params, but not attached; show
        // adds it later.
        this.popupView = (ViewGroup) inflater.inflate(R.layout.description_view, this.contentParent, false);

        this.contentContainer=popupView.findViewById(R.id.content_container);
        TextView backView = popupView.findViewById(R.id.tv_connect_state);
        Drawable drawable = context.getResources().getDrawable(R.drawable.left_arrow_selector);
        // setCompoundDrawables draws nothing unless bounds are set, so the arrow gets a 20 dp
        // square.
        drawable.setBounds(0,0, DensityUtil.dpToPx(context,20),DensityUtil.dpToPx(context,20));
        backView.setCompoundDrawables(drawable,null,null,null);
        backView.setOnClickListener(this);
        this.settingButton = this.popupView.findViewById(R.id.iv_setting);
        // Hidden, with no click listener, until showSettingButton is called.
        settingButton.setVisibility(View.INVISIBLE);
        headerTitleView = this.popupView.findViewById(R.id.tv_header_title);
        descriptionView = this.popupView.findViewById(R.id.tv_des);
        headerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    private void loadAnimations()
    {
        this.slideInAnimation = this.createSlideInAnimation();
        this.slideOutAnimation = this.createSlideOutAnimation();
    }

    private Animation createSlideInAnimation()
    {
        return AnimationUtils.loadAnimation(this.context, R.anim.fragment_slide_right_in);
    }

    private Animation createSlideOutAnimation()
    {
        return AnimationUtils.loadAnimation(this.context, R.anim.fragment_slide_right_out);
    }

    private void addPopup(ViewGroup popupView)
    {
        this.contentParent.addView(popupView);
        // Only the inner container animates, so the overlay root appears at once while its content
        // slides in.
        contentContainer.startAnimation(this.slideInAnimation);
    }

    public void dismissWithAnimation()
    {
        // A second call during the slide-out returns here, so the listener and the removal are not
        // set up twice.
        if (this.dismissing) return;
        this.dismissing = true;
        this.slideOutAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The removal is posted to the parent's message queue rather than done inside the
                // animation callback.
                DescriptionPopup.this.contentParent.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        removePopup();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
        contentContainer.startAnimation(this.slideOutAnimation);
    }

    private void removePopup()
    {
        this.contentParent.removeView(this.popupView);
        this.showing = false;
        // Both flags are cleared together so that show works again after a dismiss.
        this.dismissing = false;
        if (this.dismissListener != null)
        {
            this.dismissListener.onDismiss();
        }
    }

    public boolean isShowing()
    {
        // True from show until removePopup runs, including during the slide-out, because the view
        // stays attached until then.
        return this.popupView.getParent() != null || this.showing;
    }

    public void show()
    {
        if (this.showing) return;
        this.showing = true;
        this.addPopup(this.popupView);
    }

    public void setDescription(String description)
    {
        if (this.descriptionView != null)
            this.descriptionView.setText(description);
    }

    public void setTitle(String title)
    {
        if (this.headerTitleView != null)
            this.headerTitleView.setText(title);
    }

    public void setDismissListener(DismissListener listener)
    {
        this.dismissListener = listener;
    }

    public void showSettingButton()
    {
        if (this.settingButton != null)
        {
            this.settingButton.setVisibility(View.VISIBLE);
            this.settingButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the settings button and the back control use this listener; any other id does
        // nothing.
        switch (v.getId())
        {
            case R.id.iv_setting:
                ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.show();
                dialog.setContent(context.getString(R.string.confirm_delete_logs));
                dialog.setListener(new ConfirmDialog.ConfirmListener()
                {
                    @Override
                    public void onConfirm()
                    {
                        // After the logs are deleted, the shown text is cleared with
                        // setDescription(null).
                        BatteryBleHelper.deleteLatestLogs();
                        setDescription(null);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel()
                    {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.tv_connect_state:
                this.dismissWithAnimation();
                break;
        }
    }
}
