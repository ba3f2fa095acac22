/*
 * Adapter for a photo picker: position 0 shows a camera cell and every later position shows a
 * photo cell bound from the PhotoItemBean at that index of mList. createView inflates by view type
 * and bindView fills photo cells, then gives every cell a click listener that holds the adapter
 * and its position. The showCheck flag decides whether photo cells show a selectable tick or hide
 * it.
 */
package com.garnorio.ccpay.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.garnorio.ccpay.R;
import com.garnorio.ccpay.bean.PhotoItemBean;
import com.garnorio.ccpay.utils.ImageLoader;
import com.garnorio.ccpay.utils.ViewInflater;

import java.util.List;

/**
 * 图片选择适配器
 */
public class ChoicePhotoAdapter extends CcPayBaseAdapter {
    /**
     * Set to null by release(), so anything that reads it after release must handle null.
     */
    PhotoChoiceListener listener;
    // 是否需要显示选中标志
    private boolean showCheck = true;

    public ChoicePhotoAdapter(Context mContext, List<?> datas,
                              PhotoChoiceListener l) {
        super(mContext, datas);
        listener = l;
    }

    /**
     * Returns this so it can be chained after the constructor; it only affects cells bound after
     * the call.
     */
    public ChoicePhotoAdapter setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
        return this;
    }

    @Override
    public View createView(Context context, int position, View view) {
        // Only position 0 has type 0 and gets the camera layout. The passed-in view is ignored, so
        // a new view is inflated on every call.
        if (this.getItemViewType(position) != 0) {
            view = ViewInflater.inflate(mContext,
                    R.layout.lion_activity_choice_photo_item);
        } else {
            view = ViewInflater.inflate(mContext,
                    R.layout.lion_activity_choice_photo_camera);
        }
        return view;
    }

    @Override
    public void bindView(Context context, int position, View view) {
        // The camera cell has no bean to bind, so the entry at index 0 of mList is never cast or
        // read here.
        if (this.getItemViewType(position) != 0) {
            bindItem(context, position, view);
        }
        // Every cell gets a click listener, the camera cell included, and each one carries its own
        // position.
        view.setOnClickListener(new ChoicePhotoClickListener(this, position));
    }

    /**
     * ui显示
     */
    private void bindItem(Context context, int position, View view) {
        // Assumes every entry after index 0 is a PhotoItemBean; any other type throws
        // ClassCastException.
        PhotoItemBean bean = (PhotoItemBean) this.mList.get(position);
        {// 选中标志
            ImageView check = (ImageView) view
                    .findViewById(R.id.lion_activity_community_choice_photo_item_check);
            // 设置是否显示选中标志
            if (showCheck) {
                // 可以选择
                check.setImageResource(R.drawable.lion_common_tick_selector);
                check.setVisibility(View.VISIBLE);
                // The selected state switches the tick selector drawable between its checked and
                // unchecked look.
                check.setSelected(bean.selected);
            } else {
                // 不允许有选中标志
                check.setVisibility(View.GONE);
            }
        }
        {// 图片
            ImageView icon = (ImageView) view
                    .findViewById(R.id.lion_activity_community_choice_photo_item_icon);
            // 记录图片地址
            icon.setTag(bean.imageUrl);
            // The icon is tagged with its URL before loading, so the load listener gets a view
            // that records which URL it was last bound to.
            ImageLoader.load(mContext, bean.imageUrl, new ChoicePhotoLoadListener(this, icon));
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // For example, position 0 gives type 0 and position 5 gives type 1.
        if (position > 0) {
            type = 1;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values, 0 and 1, that getItemViewType returns.
        return 2;
    }

    @Override
    public void release() {
        super.release();
        listener = null;
    }
}
