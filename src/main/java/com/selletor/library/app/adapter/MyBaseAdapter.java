/*
 * A BaseAdapter over a list of items where each subclass gives only the row layout and the code
 * that fills a row. getView inflates the layout only when the ListView has no view to recycle, and
 * stores a BaseViewHolder in that view's tag so later reuses skip findViewById. Every row, new or
 * recycled, then goes through onItemInflate. Each list mutator calls notifyDataSetChanged
 * afterwards.
 */
package com.selletor.library.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selletor.library.app.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：列表适配器基类，每行布局只加载一次，控件缓存在BaseViewHolder里
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    protected List<T> lists = new ArrayList<T>();
    private LayoutInflater inflater;

    public MyBaseAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    protected abstract int getItemLayout();

    protected abstract void onItemInflate(int position, T item, BaseViewHolder holder, View convertView);

    public void setList(List<T> lists) {
        // The list is kept by reference, not copied, so outside changes to it show only after the
        // next notify; getCount gives 0 for a null list.
        this.lists = lists;
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return lists;
    }

    public void addItem(T item) {
        lists.add(item);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        lists.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        lists.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lists == null ? 0 : lists.size();
    }

    @Override
    public T getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(getItemLayout(), parent, false);
            holder = new BaseViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Every view this adapter inflates carries a holder in its tag, so the cast holds
            // while the ListView recycles only rows it got from here.
            holder = (BaseViewHolder) convertView.getTag();
        }
        onItemInflate(position, getItem(position), holder, convertView);
        return convertView;
    }
}
