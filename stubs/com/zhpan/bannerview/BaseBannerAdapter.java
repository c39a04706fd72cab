// Stand-in for BannerViewPager (com.zhpan.bannerview.BaseBannerAdapter): makes and binds the pages
// of a BannerViewPager, one per data item.
package com.zhpan.bannerview;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBannerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {
    /** Filled by BannerViewPager. */
    final List<T> data = new ArrayList<>();

    /** Binds page {@code position} of {@code pageSize} to its item. */
    protected abstract void bindData(BaseViewHolder<T> holder, T data, int position, int pageSize);

    /** The page layout; its root must be match_parent both ways, as ViewPager2 requires. */
    public abstract int getLayoutId(int viewType);

    @NonNull
    @Override
    public BaseViewHolder<T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder<>(LayoutInflater.from(parent.getContext())
                .inflate(getLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<T> holder, int position) {
        bindData(holder, data.get(position), position, data.size());
    }

    @Override
    public int getItemCount() {
        // One page per item, with no extra pages for looping as BannerViewPager adds.
        return data.size();
    }
}
