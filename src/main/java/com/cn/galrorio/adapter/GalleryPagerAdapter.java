/*
 * Supplies one ViewPager page per DeviceTable in the given list. Each page shows the name, a
 * connection indicator and text read from BLETool when the page is built, and the device icon or a
 * default. It also has a ring button that reports the item and position to
 * OnConnectCheckChangeListener1. A lost-location button asks for coarse location, then opens the
 * Google map or Gaode map screen for the device address, as chosen by MapTypeChecker.
 */
package com.cn.galrorio.adapter;

import android.Manifest;
import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cn.galrorio.R;
import com.cn.galrorio.activitynew.LostGaodeActivity;
import com.cn.galrorio.activitynew.LostGoogleMapActivity;
import com.cn.galrorio.db.DeviceTable;
import com.cn.galrorio.util.BLETool;
import com.cn.galrorio.util.MapTypeChecker;
import com.cn.galrorio.util.acp.AcpCallBack;
import com.cn.galrorio.util.acp.AcpUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.selletor.library.app.utils.DebugLog;
import com.selletor.library.app.utils.MXToast;

import java.util.List;

public class GalleryPagerAdapter extends PagerAdapter {

    /**
     * The list is stored by reference, so getCount follows changes the caller makes to it; the
     * pager sees those changes only after notifyDataSetChanged.
     */
    private List<DeviceTable> mData;
    private Activity mCxt;

    public GalleryPagerAdapter(List<DeviceTable> mData, Activity mCxt) {
        this.mData = mData;
        this.mCxt = mCxt;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE marks every page as changed on notifyDataSetChanged, so the
        // pager destroys and rebuilds all pages and refreshes names and connection status.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their root view, because instantiateItem returns the same view it
        // adds.
        return (view == object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the root view that instantiateItem added; the pager calls this for pages leaving
        // its window and for every page after POSITION_NONE.
        container.removeView(((View) object));

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without a parent; the container adds the view explicitly at the end of this
        // method.
        View viewpagerItem = LayoutInflater.from(mCxt).inflate(R.layout.viewpager_item, null);

        final DeviceTable item = mData.get(position);
        TextView tv_title = (TextView) viewpagerItem.findViewById(R.id.tv_title);
        // Concatenating with an empty string turns a null name into the text "null" instead of
        // passing null to setText.
        tv_title.setText(""+item.getName());
        TextView ivDeviceConnectStatusBledes = (TextView)viewpagerItem.findViewById(R.id.ivDeviceConnectStatusBleDes);
        ImageView ivDeviceConnectStatusBle = (ImageView)viewpagerItem.findViewById(R.id.ivDeviceConnectStatusBle);
        // Connection state is read once per page build, so the indicator changes on screen only
        // when the page is rebuilt.
        boolean isCon = BLETool.isConnected(item.getAddress());
        if (isCon){
            ivDeviceConnectStatusBledes.setText(viewpagerItem.getResources().getString(R.string.connectsuccess));
            ivDeviceConnectStatusBle.setSelected(isCon);
        }else{
            ivDeviceConnectStatusBle.setSelected(isCon);
            ivDeviceConnectStatusBledes.setText(viewpagerItem.getResources().getString(R.string.connectfail));
        }
        Button ivRingAlert = (Button)viewpagerItem.findViewById(R.id.ivRingAlert);
        ivRingAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Uses the listener set through setOnConnectCheckChangeListener1, which must
                    // be set before a ring tap.
                    listener.onCheck(item,position);
            }
        });

        ImageView ivDeviceIcon = (ImageView) viewpagerItem.findViewById(R.id.ivDeviceIcon);
        String iconPath = item.getIconPath();
        if (iconPath == null) {
            ivDeviceIcon.setImageResource(R.mipmap.ic_newhome_1);
        } else {
            Glide.with(mCxt).load(iconPath).into(ivDeviceIcon);
        }

        ImageView ivLostLocation = (ImageView)viewpagerItem.findViewById(R.id.ivLostLocation);
        ivLostLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AcpUtil.doAcpWithMessage(view.getContext(),view.getResources().getString(R.string.location_permissions),new AcpCallBack() {
                    @Override
                    public void doAcp() {

                        // map type 0: Google map
                        if (MapTypeChecker.getMapType(view.getContext()) == 0) {
                            // Any status other than SUCCESS, such as missing or outdated Play
                            // services, shows the play_err toast and opens no map.
                            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(view.getContext());
                            DebugLog.i("Google："+status);
                            if (status != ConnectionResult.SUCCESS) {
                                DebugLog.i("Google：play_err");
                                MXToast.tip(R.string.play_err);
                            } else {
                                LostGoogleMapActivity.startActivity(view.getContext(),item.getAddress());
                            }
                        } else {
                            DebugLog.i("Gaode");
                            LostGaodeActivity.startActivity(view.getContext(),item.getAddress());
                        }


                    }
                    @Override
                    public void canelAcp() {

                    }
                },Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        });

        container.addView(viewpagerItem);

        return viewpagerItem;
    }

    private OnConnectCheckChangeListener1 listener;

    public void setOnConnectCheckChangeListener1(OnConnectCheckChangeListener1 listener) {
        this.listener = listener;
    }
    public interface OnConnectCheckChangeListener1 {
        void onCheck(DeviceTable item, int position);
    }


}
