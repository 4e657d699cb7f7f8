/*
 * Binds saved Wi-Fi entries to item_wifi_list rows, one row per entry, showing each network name.
 */
package com.cn.galrorio.adapter;

import android.content.Context;
import android.view.View;

import com.cn.galrorio.R;
import com.cn.galrorio.db.WifiTable;
import com.selletor.library.app.adapter.MyBaseAdapter;
import com.selletor.library.app.adapter.base.BaseViewHolder;

public class WifiRegionAdapter extends MyBaseAdapter<WifiTable> {

    public WifiRegionAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onItemInflate(int position, WifiTable info, BaseViewHolder viewHolder, View convertView) {
        // Every double-quote character is removed before display, so a stored "Home" with quotes
        // shows as Home.
        viewHolder.setTextView(R.id.tvWifiName, info.getWifiName().replaceAll("\"", ""));
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_wifi_list;
    }
}
