/*
 * Lists the wifi networks stored for the current device and lets the user add the phone's
 * connected network or swipe one away. The device address is read once in onCreate and used for
 * inserts, while the list query and the duplicate check read the current device again. Adding goes
 * through isHas, a confirm dialog, a database insert and a reload by toLoadWifiList. Deleting
 * removes the row by id and then the adapter item in place. After each add and each delete,
 * DisConnectAlertChecker.setAlertConfigAutoChecker is called with the address.
 */
package com.cn.galrorio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.adorkable.iosdialog.AlertDialog;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cn.galrorio.R;
import com.cn.galrorio.adapter.WifiRegionAdapter;
import com.cn.galrorio.db.WifiTable;
import com.cn.galrorio.db.WifiTableDBUtil;
import com.cn.galrorio.util.CurrentDevice;
import com.cn.galrorio.util.DisConnectAlertChecker;
import com.cn.galrorio.util.WifiUtil;
import com.selletor.library.app.ui.activity.base.BaseActivity;
import com.selletor.library.app.utils.DebugLog;
import com.selletor.library.app.utils.MXToast;
import com.selletor.library.app.utils.UIUtils;

import java.sql.SQLException;
import java.util.List;

public class WifiRegionActivity extends BaseActivity implements SwipeMenuListView.OnMenuItemClickListener {

    /**
     * Starts the screen with no extras; the device comes from CurrentDevice, so it must be set
     * before this call.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, WifiRegionActivity.class);
        context.startActivity(intent);
    }

    private SwipeMenuListView mSwipeMenuListView;
    /**
     * Gives every row one red delete item 90 dp wide; onMenuItemClick relies on this single item
     * and never checks the index.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            // dip2px converts 90 dp to pixels for the screen density, so the button keeps the same
            // physical width across densities.
            int itemWidth = UIUtils.dip2px(getApplicationContext(), 90);
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                    0x3F, 0x25)));
            // set item width
            deleteItem.setWidth(itemWidth);
            deleteItem.setTitle(R.string.delete);
            deleteItem.setTitleSize(18);
            deleteItem.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };
    private WifiRegionAdapter listAdapter;

    /**
     * Bluetooth address of the device whose wifi entries are shown; set in onCreate and used as
     * the key for new rows and for the alert checker.
     */
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifiregion);
        // If there is no current device the lookup throws, a toast is shown and finish is
        // requested; the setup calls below still run.
        try{
            address = CurrentDevice.getCurrentDevice().getAddress();
        }catch (Exception e){
            MXToast.tip(R.string.unconnect);
            finish();
        }

        initTitle();
        initView();
    }


    private void initTitle() {
        setTitle(getString(R.string.wifi_region));
        setTitleLeftKeyBack();
        setTitleRightView(null, R.mipmap.ic_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names containing "0x", both angle brackets, or "unknown ssid" are taken to mean
                // the phone has no usable wifi name, and only an info dialog is shown.
                String connectWifiName = WifiUtil.getConnectWifiName(WifiRegionActivity.this);
                if(connectWifiName.contains("0x")||(connectWifiName.contains("<") && connectWifiName.contains(">"))||connectWifiName.contains("unknown ssid")){
                    new AlertDialog(WifiRegionActivity.this).Builder().setCancelable(true).setTitle(R.string.wifi_region).setMessage(R.string.un_connect_wifi).setPositiveButton(R.string.ok, null).show();
                }else{
                    // A network already stored for this device is not added twice; the user gets
                    // the exists message instead.
                    boolean isHas = isHas(connectWifiName);
                    if(!isHas){
                        new AlertDialog(WifiRegionActivity.this).Builder().setCancelable(false).setTitle(R.string.wifi_region)
                                .setMessage(getString(R.string.iftake) + connectWifiName +getString(R.string.set_to_region))
                                .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    DebugLog.e("增加wifi ----address:" + address+ "connectWifiName:" + connectWifiName);
                                    // Insert errors are only printed; the checker and the reload
                                    // below run either way.
                                    WifiTableDBUtil.getInstance().getDao().createIfNotExists(new WifiTable(address, connectWifiName));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                DisConnectAlertChecker.setAlertConfigAutoChecker(WifiRegionActivity.this, address);
                                // Reloads from the database so the new row appears at the top of
                                // the list, which is ordered by id descending.
                                toLoadWifiList();
                            }
                        }).show();
                    }else{
                        new AlertDialog(WifiRegionActivity.this).Builder().setCancelable(true).setTitle(R.string.wifi_region).setMessage(R.string.tip_is_exists).setPositiveButton(R.string.ok, null).show();
                    }
                }
            }
        });
    }

    /**
     * Returns true when at least one row matches both the current device address and the given
     * network name; any query error gives false.
     */
    private boolean isHas(String connectWifiName){
        boolean isHas = false;
        try {
            List<WifiTable> wifiTables = WifiTableDBUtil.getInstance().getDao().queryBuilder().where().eq("address", CurrentDevice.getCurrentDevice().getAddress()).and().eq("wifiName", connectWifiName).query();
            for (WifiTable wifiTable : wifiTables) {
                DebugLog.e("wifiTable:"+wifiTable.toString());
            }
            if(wifiTables.size()>0){
                isHas = true;
            }else{
                isHas = false;
            }
        } catch (Exception e) {

        }
        return isHas;
    }

    private void initView() {
        mSwipeMenuListView = (SwipeMenuListView) findViewById(R.id.mSwipeMenuListView);
        mSwipeMenuListView.setOnMenuItemClickListener(this);
        // set creator
        mSwipeMenuListView.setMenuCreator(creator);
        listAdapter = new WifiRegionAdapter(this);
        mSwipeMenuListView.setAdapter(listAdapter);

        toLoadWifiList();
    }

    /**
     * Deletes the row by its id before dropping it from the adapter, so an SQLException skips the
     * adapter change and the checker call and leaves the list as shown.
     */
    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        try {
            WifiTable item = listAdapter.getItem(position);
            WifiTableDBUtil.getInstance().getDao().deleteById(item.getId());
            listAdapter.removeItem(position);
            listAdapter.notifyDataSetChanged();
            DisConnectAlertChecker.setAlertConfigAutoChecker(WifiRegionActivity.this, address);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Queries the current device's rows in the background, newest id first, and hands them to the
     * adapter on the UI thread. A null or empty result leaves the adapter's list as it was.
     */
    private void toLoadWifiList() {
        new AsyncTask<Void, Void, List<WifiTable>>() {
            @Override
            protected List<WifiTable> doInBackground(Void... params) {
                List<WifiTable> list = null;
                try {
                    list = WifiTableDBUtil.getInstance().getDao().queryBuilder().orderBy("id", false).where().eq("address", CurrentDevice.getCurrentDevice().getAddress()).query();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<WifiTable> result) {
                if (result != null && result.size() > 0) {
                    listAdapter.setList(result);
                }
            }
        }.execute();
    }

}
