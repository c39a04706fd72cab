/*
 * Shows history records in a list that loads more pages as the user scrolls, with a text shown
 * instead while no records exist. RecordPresenter supplies each result to handleData; the first
 * result sets up the adapter, and later ones either replace its data or, after
 * onLoadMoreRequested, are appended as a new page.
 */
package com.dc.battery.monitor2.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dc.battery.monitor2.adapter.RecordAdapter;
import com.dc.battery.monitor2.base.BaseFragment;
import com.dc.battery.monitor2.bean.BMMessage;
import com.dc.battery.monitor2.bean.RecordBean;
import com.dc.battery.monitor2.decoration.SpaceItemDecoration;
import com.dc.battery.monitor2.tracker.R;

import java.util.ArrayList;
import java.util.List;

import app.presenter.BasePresenter;
import app.presenter.RecordPresenter;

public class RecordFragment extends BaseFragment<List<RecordBean>> implements BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.record_recycler)
    RecyclerView mRecordRecycler;
    @BindView(R.id.tv_no_data)
    TextView mTvNoData;
    @BindView(R.id.fl_container)
    FrameLayout mFlContainer;
    private RecordAdapter adapter;
    /**
     * 历史数据的集合
     */
    public List<RecordBean> records = new ArrayList<>();
    /**
     * 是否正在加载更多
     */
    private boolean loadingMore;


    @Override
    protected BasePresenter createPresenter() {
        return new RecordPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_record;
    }

    @Override
    protected void initViews() {
        mRecordRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecordRecycler.setHasFixedSize(true);
        // The decoration is given the same records list that handleData fills, so it sees every
        // record gathered.
        mRecordRecycler.addItemDecoration(new SpaceItemDecoration(records));
    }

    @Override
    public void handleData(List<RecordBean> data) {
        if (data != null) {
            // A reply to a load-more request is appended; an empty page ends paging for good.
            if (loadingMore) {
                loadingMore = false;
                if (data.size() > 0) {
                    adapter.addData(data);
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd(true);
                }
            } else {
                // The adapter and its load-more hook are created only once, on the first
                // non-load-more result.
                if (adapter == null) {
                    adapter = new RecordAdapter(data);
                    adapter.setOnLoadMoreListener(this, mRecordRecycler);
                    mRecordRecycler.setAdapter(adapter);
                }
                adapter.setNewData(data);
            }
            // records gathers every non-null reply, including first loads, so the empty text shows
            // only while no reply has held rows.
            records.addAll(data);
            if (records.size() == 0) {
                // The views can be null after unbind, so each use is checked.
                if (mFlContainer != null) {
                    mFlContainer.bringChildToFront(mTvNoData);
                }
                if (mTvNoData != null)
                    mTvNoData.setVisibility(View.VISIBLE);

                if (mRecordRecycler != null)
                    mRecordRecycler.setVisibility(View.INVISIBLE);
            } else {
                if (mFlContainer != null) {
                    mFlContainer.bringChildToFront(mRecordRecycler);
                }
                if (mTvNoData != null)
                    mTvNoData.setVisibility(View.INVISIBLE);

                if (mRecordRecycler != null)
                    mRecordRecycler.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // The flag is set before load so handleData treats the reply as a page to append.
        loadingMore = true;
        presenter.load();
    }

    @Override
    protected void handleMessage(BMMessage msg) {

    }
}
