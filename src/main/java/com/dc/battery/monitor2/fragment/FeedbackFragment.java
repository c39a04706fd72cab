/*
 * A feedback form screen where the user picks one of four question types, writes a description and
 * an email, optionally attaches up to six images, and submits everything as one POST with the
 * images attached as files. Views are bound in onViewCreated, and every click goes through
 * onViewClicked. Submit validates the form and then calls uploadReport. The adapter's data list is
 * shared by the adapter, pickImages and the submit path, and an empty string in it marks the "add
 * image" tile, which the code keeps at the end. After a successful upload, or a tap on the header
 * arrow, the form is cleared through the ResetListener set by the host.
 */
package com.dc.battery.monitor2.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dc.battery.monitor2.bean.BMMessage;
import com.dc.battery.monitor2.bean.Constants;
import com.dc.battery.monitor2.tracker.R;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import app.battery.util.BatteryBleHelper;
import app.battery.util.DensityUtil;
import app.battery.util.SystemHelper;
import app.db.BatteryInfoDao;
import app.dialog.WaitDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FeedbackFragment extends Fragment {
    @BindView(R.id.iv_setting)
    ImageView mIvSetting;
    @BindView(R.id.tv_header_title)
    TextView mTvHeaderTitle;
    @BindView(R.id.tv_connect_state)
    TextView mTvConnectState;
    @BindView(R.id.data_question)
    TextView dataQuestion;
    @BindView(R.id.connect_question)
    TextView connectQuestion;
    @BindView(R.id.function_suggestion)
    TextView functionSuggestion;
    @BindView(R.id.others)
    TextView others;
    @BindView(R.id.et_question_des)
    EditText etQuestionDes;
    @BindView(R.id.recycler)
    RecyclerView imageRv;
    @BindView(R.id.et_email)
    EditText etEmail;

    /**
     * Chosen question type, 1 to 4; -1 means none chosen yet, and submit refuses to send until one
     * is picked.
     */
    private int questionType = -1;
    private SuggestionImageAdapter imageAdapter;
    /**
     * Optional host callback; the form fields are cleared only when it is set.
     */
    private ResetListener resetListener;
    private Unbinder unbinder;

    public void setResetListener(ResetListener resetListener) {
        this.resetListener = resetListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    /**
     * Ignores the transit and nextAnim arguments and always slides from the right, in on enter and
     * out on exit.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter) {
            return AnimationUtils.loadAnimation(getContext(), R.anim.fragment_slide_right_in);
        }
        return AnimationUtils.loadAnimation(getContext(), R.anim.fragment_slide_right_out);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initViews, because the binding assigns every view field that initViews
        // uses.
        unbinder = ButterKnife.bind(this, view);
        initViews();
    }

    private void initViews() {
        mTvHeaderTitle.setText(getString(R.string.feedback));
        mIvSetting.setVisibility(View.INVISIBLE);
        Drawable drawable = getResources().getDrawable(R.drawable.left_arrow_selector);
        // setCompoundDrawables draws with the drawable's own bounds, so a 20dp square is set here;
        // without bounds the arrow would not show.
        drawable.setBounds(0, 0, DensityUtil.dp2px(getContext(), 20.0F),
                DensityUtil.dp2px(getContext(), 20.0F));
        mTvConnectState.setCompoundDrawables(drawable, null, null, null);

        // An empty entry stands for the "add image" tile
        List<String> list = new ArrayList<>();
        list.add("");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Horizontal strip, so thumbnails and the add tile sit side by side.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        imageRv.setLayoutManager(layoutManager);
        imageAdapter = new SuggestionImageAdapter(list);
        imageRv.setAdapter(imageAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view references and click listeners once the view is gone, so later
        // callbacks do not touch destroyed views.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @OnClick({R.id.tv_connect_state, R.id.data_question, R.id.connect_question, R.id.function_suggestion, R.id.others, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_connect_state:
                // The header text acts as a back control: it hands control to the host and wipes
                // the typed text, but only when a listener exists.
                if (resetListener != null) {
                    resetListener.reset();
                    etQuestionDes.setText(null);
                    etEmail.setText(null);
                }
                break;
            case R.id.data_question:
                selectQuestionType(1);
                break;
            case R.id.connect_question:
                selectQuestionType(2);
                break;
            case R.id.function_suggestion:
                selectQuestionType(3);
                break;
            case R.id.others:
                selectQuestionType(4);
                break;
            case R.id.btn_submit:
                String des = etQuestionDes.getText().toString().trim();
                String email = etEmail.getText().toString().trim();
                // Checks run in a fixed order (type, then description, then email), and only the
                // first failure is shown as a toast before returning.
                if (questionType == -1) {
                    Toast.makeText(getContext(), getString(R.string.choose_question_type_tip), Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(des)) {
                    Toast.makeText(getContext(), getString(R.string.question_des_tip), Toast.LENGTH_SHORT).show();
                    return;
                } else if (!RegexUtils.isEmail(etEmail.getText().toString())) {
                    Toast.makeText(getContext(), getString(R.string.input_email_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Copies the adapter list and removes the "" add tile, so only real image paths
                // become files; with [a, b, ""] it uploads a and b.
                List<String> pics = new ArrayList<>(imageAdapter.getData());
                pics.remove("");
                List<File> list = new ArrayList<>();
                for (int i = 0; i < pics.size(); i++) {
                    list.add(new File(pics.get(i)));
                }
                uploadReport(des, email, list);
                break;
        }
    }

    private void uploadReport(String des, String email, List<File> photos) {
        // Returns before the wait dialog is created, so no dialog is left open when offline.
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(getContext(), getString(R.string.net_disable), Toast.LENGTH_SHORT).show();
            return;
        }
        final WaitDialog waitDialog = new WaitDialog(getContext());
        waitDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("method", "uploadReport");
        // The values 1 to 4 set by selectQuestionType are sent unchanged as the report type.
        params.put("reportType", String.valueOf(questionType));
        params.put("appVm", com.blankj.utilcode.util.AppUtils.getAppVersionName());
        params.put("osType", "1");
        params.put("osVm", String.valueOf(Build.VERSION.SDK_INT));
        params.put("content", des);
        params.put("email", email);
        params.put("mac", BatteryBleHelper.getLastMacAddressOrNull(getContext()));
        params.put("allMac", BatteryInfoDao.getInstance().getAllMacs());
        params.put("typeCode", Constants.TYPE_CODE);
        PostRequest<String> request = OkGo.<String>post("http://api.feedback.example:8080/v1/reportInterface?")
                .tag(this)
                .params(params);
        // File parts are added only when at least one image is attached; otherwise the request
        // carries only the text parameters.
        if (photos != null && photos.size() > 0) {
            request.addFileParams("photos", photos);
        }
        request.execute(new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                // getString needs an attached fragment and throws otherwise, so the toast is
                // skipped if the user has already left the screen.
                if (isAdded()) {
                    Toast.makeText(getContext(), getString(R.string.upload_feedback_fail), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                if (waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                if (isAdded()) {
                    Toast.makeText(getContext(), getString(R.string.upload_feedback_success), Toast.LENGTH_SHORT).show();
                }
                // Clears the form only while attached, because the bound views are nulled once the
                // view is destroyed.
                if (isAdded() && resetListener != null) {
                    resetListener.reset();
                    etQuestionDes.setText(null);
                    etEmail.setText(null);
                }
                // Posted even when the fragment is no longer attached, so subscribers hear of
                // every successful upload.
                EventBus.getDefault().post(new BMMessage<>(Constants.UPLOAD_LOG));
            }
        });
    }

    private void selectQuestionType(int type) {
        // Clears all four options first so that at most one stays selected; an unknown type leaves
        // none selected and questionType unchanged.
        dataQuestion.setSelected(false);
        connectQuestion.setSelected(false);
        functionSuggestion.setSelected(false);
        others.setSelected(false);
        switch (type) {
            case 1:
                this.questionType = 1;
                dataQuestion.setSelected(true);
                break;
            case 2:
                this.questionType = 2;
                connectQuestion.setSelected(true);
                break;
            case 3:
                this.questionType = 3;
                functionSuggestion.setSelected(true);
                break;
            case 4:
                this.questionType = 4;
                others.setSelected(true);
                break;
        }
    }

    /**
     * Implemented by the host screen to leave or reset the feedback screen.
     */
    public interface ResetListener {
        void reset();
    }

    /**
     * Shows the picked image paths as rounded thumbnails, with one trailing "" entry drawn as the
     * add tile.
     */
    class SuggestionImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        /**
         * Number of images still allowed, worked out on each add-tile tap and passed to the
         * picker.
         */
        private int remainingSlots;

        SuggestionImageAdapter(@Nullable List<String> data) {
            super(R.layout.suggestion_images_layout, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, String item) {
            ImageView imageView = helper.getView(com.luck.picture.lib.R.id.image);
            ImageView deleteView = helper.getView(R.id.delete);
            // The add tile cannot be deleted, so its delete button is hidden.
            deleteView.setVisibility(TextUtils.isEmpty(item) ? View.GONE : View.VISIBLE);
            final boolean isAdd = TextUtils.isEmpty(item);
            imageView.setOnClickListener(v -> {
                if (isAdd) {
                    // At most 6 images; the add tile does not count
                    List<String> list = imageAdapter.getData();
                    if (list.contains("")) {
                        // The tile takes one slot in the list but not in the limit: with 2 images
                        // plus the tile, size is 3, so 6 - 3 + 1 = 4 more may be picked.
                        remainingSlots = 6 - list.size() + 1;
                    } else {
                        remainingSlots = 6 - list.size();
                    }
                    pickImages(remainingSlots);
                } else {
                    List<String> list = imageAdapter.getData();
                    List<String> newList = new ArrayList<>(list);
                    // The tile is removed for preview; since it is always last, each image's
                    // adapter position is still its index in the preview list.
                    newList.remove("");
                    SystemHelper.openPreview(mContext, helper.getAdapterPosition(), newList);
                }
            });
            deleteView.setOnClickListener(v -> {
                // The position is read when the button is clicked rather than at bind time, so it
                // stays correct after earlier items are removed.
                int adapterPosition = helper.getAdapterPosition();
                imageAdapter.remove(adapterPosition);
                // Deleting from a full set of six, which has no tile, brings the add tile back at
                // the end.
                if (imageAdapter.getData().indexOf("") == -1) {
                    imageAdapter.addData("");
                }
            });
            if (isAdd) {
                imageView.setImageResource(R.mipmap.photos_add);
            } else {
                // FitCenter runs before RoundedCorners, so the corners are rounded on the scaled
                // image; RESOURCE caching stores that transformed result on disk.
                Glide.with(getContext())
                        .load(new File(item))
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .apply(new RequestOptions().transforms(new FitCenter(), new RoundedCorners(SizeUtils.dp2px(5.0F))))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(imageView);
            }
        }
    }

    /**
     * Opens the picker limited to count images and merges the result into the adapter list.
     */
    private void pickImages(int count) {
        SystemHelper.openPictureSelector(requireActivity(), count, null, new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                List<String> images = imageAdapter.getData();
                if (result != null && result.size() > 0) {
                    // The tile is removed before appending, so new paths go in ahead of it, and it
                    // is added back at the end.
                    images.remove("");
                    for (int i = 0; i < result.size(); i++) {
                        images.add(result.get(i).getAvailablePath());
                    }
                    // The tile is added back only when the list is short of exactly six: 2 images
                    // plus 4 picked gives 6 and no tile, while 2 plus 1 gives 3 images and a tile.
                    if (images.size() != 6) {
                        images.add("");
                    }
                }
                // Called even for an empty result; the list is then unchanged and the adapter just
                // redraws it.
                imageAdapter.setNewData(images);
            }
            @Override
            public void onCancel() {
            }
        });
    }
}
