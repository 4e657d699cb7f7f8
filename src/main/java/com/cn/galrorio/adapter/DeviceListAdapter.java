/*
 * Binds saved DeviceTable rows into item_device_list views and forwards row actions to a single
 * OnConnectCheckChangeListener. Each bind sets the processed name, the stored icon or a default,
 * and a status image that is selected when BLETool reports the address as connected. Tapping the
 * status image reports that selection with the row position. The edit icon toggles a panel whose
 * edit and delete buttons close it and call the listener.
 */
package com.cn.galrorio.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.cn.galrorio.R;
import com.cn.galrorio.db.DeviceTable;
import com.cn.galrorio.util.BLETool;
import com.cn.galrorio.util.BleNameTool;
import com.selletor.library.app.adapter.MyBaseAdapter;
import com.selletor.library.app.adapter.base.BaseViewHolder;

public class DeviceListAdapter extends MyBaseAdapter<DeviceTable> {

    /**
     * Held for Glide.with when a custom icon is loaded.
     */
    private Context context;
    public DeviceListAdapter(Context _Ctx) {
        super(_Ctx);
        this.context = _Ctx;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_device_list;
    }

    @Override
    protected void onItemInflate(final int position, final DeviceTable item, BaseViewHolder viewHolder,View rootView) {

        viewHolder.setTextView(R.id.tvDeviceName, BleNameTool.dealName(item.getName()));
        String iconPath = item.getIconPath();
        // A null icon path shows the bundled default image; any other value is handed to Glide to
        // load.
        if (iconPath == null) {
            viewHolder.setImageView(R.id.ivDeviceIcon, R.mipmap.ic_newhome_1);
        } else {
            Glide.with(context).load(iconPath).into(viewHolder.getImageView(R.id.ivDeviceIcon));
        }
        ImageView imageView = viewHolder.getImageView(R.id.ivDeviceConnectStatus);
        try {
            // If the connection check throws, the image is left unselected and no click listener
            // is attached on this bind, because setOnClickListener comes after the call that
            // threw.
            imageView.setSelected(BLETool.isConnected(item.getAddress()));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The selected state was set from the connection check at bind time, so a
                        // row that was connected reports onCheck(true, item, position).
                        boolean selected = v.isSelected();
                        listener.onCheck(selected,item, position);
                    }
                }
            });
        } catch (Exception e) {
            imageView.setSelected(false);
        }

        ImageView ivEdit = viewHolder.getImageView(R.id.item_edit);
        final LinearLayout lyedit = (LinearLayout) viewHolder.getView(R.id.ly_item_edit_show);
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

        final  Button edit =  viewHolder.getButton(R.id.btn_edit);
        final   Button delete =  viewHolder.getButton(R.id.btn_delete);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit notifies the listener before hiding the panel, while delete hides the panel
                // first and then notifies.
                listener.onEdit(item, position);
                lyedit.setVisibility(View.GONE);

            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lyedit.setVisibility(View.GONE);
                listener.onDelete(item, position);

            }
        });

    }

    /**
     * One listener serves every row; setOnConnectCheckChangeListener replaces any earlier one.
     */
    private OnConnectCheckChangeListener listener;

    public void setOnConnectCheckChangeListener(OnConnectCheckChangeListener listener) {
        this.listener = listener;
    }
    public  interface OnConnectCheckChangeListener {
        void onCheck(boolean isChecked, DeviceTable item, int position);
        void onDelete(DeviceTable deviceTable,int position);
        void onEdit(DeviceTable deviceTable,int position);
    }
}
