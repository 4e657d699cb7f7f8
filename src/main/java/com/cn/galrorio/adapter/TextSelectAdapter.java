/*
 * Shows saved devices in a list that appears endless. getCount reports Integer.MAX_VALUE whenever
 * the list has entries, and getItem and getItemId fold any position back onto the real list with
 * modulo, so the rows repeat in a cycle. Each row shows the device name after
 * BleNameTool.dealName.
 */
package com.cn.galrorio.adapter;

import android.content.Context;
import android.view.View;

import com.cn.galrorio.R;
import com.cn.galrorio.db.DeviceTable;
import com.cn.galrorio.util.BleNameTool;
import com.selletor.library.app.adapter.MyBaseAdapter;
import com.selletor.library.app.adapter.base.BaseViewHolder;

import java.util.List;

public class TextSelectAdapter extends MyBaseAdapter<DeviceTable> {

    /**
     * List size recorded by getCount; getItem and getItemId read it, so getCount must have run
     * since the list last changed.
     */
    private int count;

    public TextSelectAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        if (lists != null) {
            count = lists.size();
            if (count > 0) {
                return Integer.MAX_VALUE;
            }
        }
        return 0;
    }

    @Override
    public void setList(List<DeviceTable> lists) {
        super.setList(lists);
    }

    @Override
    public DeviceTable getItem(int position) {
        // Folds the large position onto the real list: with 3 devices, position 7 gives 7 % 3 = 1.
        int pos = position >= count ? position % count : position;
        return lists.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position >= count ? position % count : position;
    }

    @Override
    protected void onItemInflate(int position, DeviceTable info, BaseViewHolder viewHolder, View convertView) {
        viewHolder.setTextView(R.id.tvDeviceName, BleNameTool.dealName(info.getName()));
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_text;
    }
}
