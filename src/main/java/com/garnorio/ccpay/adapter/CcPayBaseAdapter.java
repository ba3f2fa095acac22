/*
 * A list adapter whose getView creates a view and then fills it. After release, getCount reports
 * 0, so a list that refreshes shows nothing.
 */
package com.garnorio.ccpay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter whose getView is createView then bindView. release drops the context and the
 * list; a released adapter shows nothing.
 */
public abstract class CcPayBaseAdapter extends BaseAdapter {
    protected Context mContext;
    protected List<?> mList;

    public CcPayBaseAdapter(Context mContext, List<?> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which is why a released adapter shows no rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // createView gets the recycled view, which may be null, and bindView fills whatever view
        // createView returns.
        View view = createView(mContext, position, convertView);
        bindView(mContext, position, view);
        return view;
    }

    public abstract View createView(Context context, int position, View view);

    public abstract void bindView(Context context, int position, View view);

    /**
     * Does not call notifyDataSetChanged, so an attached list changes only on its next refresh.
     */
    public void release() {
        mContext = null;
        mList = null;
    }
}
