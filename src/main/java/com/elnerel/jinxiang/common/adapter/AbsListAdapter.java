/*
 * Generic base for list adapters. It holds a context, an inflater made once from that context, and
 * a replaceable list of rows that subclasses read through getters when they build views.
 */
package com.elnerel.jinxiang.common.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: holds the context, an inflater and the rows. getItemId is the
 * position, which callers use as an index.
 */
public abstract class AbsListAdapter<T> extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private List<T> dataSource;

    public AbsListAdapter(Context context, List<T> dataSource) {
        this.context = context;
        // Created once here, so subclasses need not look it up on every getView.
        this.inflater = LayoutInflater.from(context);
        this.dataSource = dataSource;
    }

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public List<T> getDataSource() {
        return dataSource;
    }

    public void setDataSource(List<T> dataSource) {
        this.dataSource = dataSource;
        // Replacing the list refreshes the attached view at once. Changing the returned list in
        // place does not, and needs its own notifyDataSetChanged.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no items.
        return dataSource == null ? 0 : dataSource.size();
    }

    @Override
    public T getItem(int position) {
        // Expects a position below getCount; the list is indexed directly.
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
