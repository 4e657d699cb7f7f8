/*
 * Fills item_location_list rows with the recorded lost location and the lost time of each
 * DeviceLocationTable entry.
 */
package com.cn.galrorio.adapter;

import android.content.Context;
import android.view.View;

import com.cn.galrorio.R;
import com.cn.galrorio.db.DeviceLocationTable;
import com.selletor.library.app.adapter.MyBaseAdapter;
import com.selletor.library.app.adapter.base.BaseViewHolder;
import com.selletor.library.app.utils.DateUtils;

public class LocationListAdapter extends MyBaseAdapter<DeviceLocationTable> {

	public LocationListAdapter(Context _Ctx) {
		super(_Ctx);
	}

	@Override
	protected int getItemLayout() {
		return R.layout.item_location_list;
	}

	@Override
	protected void onItemInflate(int _Position, final DeviceLocationTable _Item, BaseViewHolder _Holder,View rootView) {
		_Holder.setTextView(R.id.tvLocationName, _Item.getLostLocation());
		// HH gives a 24-hour clock, so a loss at 3 pm shows hour 15, with seconds included.
		_Holder.setTextView(R.id.tvLocationTime, DateUtils.getStringTime("yyyy-MM-dd HH:mm:ss",_Item.getLostTime()));
	}

}
