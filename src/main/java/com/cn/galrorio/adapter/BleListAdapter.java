/*
 * Binds scanned BleDevice entries into item_ble_list grid rows for the scan screen. Each row shows
 * the device name passed through BleNameTool.dealName, in a fixed dark colour. The row's edit icon
 * is hidden, and its edit and delete buttons do nothing when tapped.
 */
package com.cn.galrorio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.galrorio.R;
import com.cn.galrorio.util.BleNameTool;
import com.selletor.library.app.adapter.MyBaseAdapter;
import com.selletor.library.app.adapter.base.BaseViewHolder;
import com.selletor.library.ble.entity.BleDevice;

public class BleListAdapter extends MyBaseAdapter<BleDevice>{

    public BleListAdapter(Context _Ctx) {
        super(_Ctx);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_ble_list;
    }

    @Override
    protected void onItemInflate(int _Position, final BleDevice _Item, BaseViewHolder _Holder,View rootView) {
        TextView tvDeviceName =  _Holder.getTextView(R.id.tvDeviceName);
        ImageView ivEdit = _Holder.getImageView(R.id.item_edit);
        final LinearLayout lyedit = (LinearLayout) _Holder.getView(R.id.ly_item_edit_show);
        // Hidden on every bind, so the toggle listener attached below has no visible icon to
        // receive taps.
        ivEdit.setVisibility(View.GONE);
        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the panel between VISIBLE and GONE.
                if (lyedit.getVisibility() == View.VISIBLE) {
                   lyedit.setVisibility(View.GONE);
                }else{
                   lyedit.setVisibility(View.VISIBLE);
                }
            }
        });
        final  Button edit =  _Holder.getButton(R.id.btn_edit);
        final   Button delete =  _Holder.getButton(R.id.btn_delete);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });
        // Every row is drawn in the unconnected style, and colour and text are set again on each
        // bind, so a recycled row never keeps the previous device's name.
        setIsUnConnected(_Item,tvDeviceName);
    }

    private void setIsUnConnected(BleDevice _Item, TextView tvDeviceName) {
        // The colour is parsed from a hex string on each bind; #222222 is a near-black grey.
        tvDeviceName.setTextColor(Color.parseColor("#222222"));
        tvDeviceName.setText(BleNameTool.dealName(_Item.mDeviceName));
    }

    private void setIsConnected(BleDevice _Item, TextView tvDeviceName, TextView tvDeviceAddress) {
        tvDeviceName.setTextColor(Color.RED);
        tvDeviceAddress.setTextColor(Color.RED);
        tvDeviceName.setText(_Item.mDeviceName +" "+tvDeviceName.getContext().getString(R.string.isconnect));
        tvDeviceAddress.setText(_Item.mDeviceAddress);
        tvDeviceAddress.setTag(true);
    }
}
