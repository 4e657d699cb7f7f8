/*
 * Lists the saved devices from the local database, with swipe actions to edit or delete each one,
 * and opens the home screen when a row is tapped. When the table is empty it sends the user to the
 * scan screen instead. onCreate registers a screen on/off receiver, builds the title and list, and
 * waits on a background thread for the BLE layer before adding a status callback that redraws the
 * list. It also asks for Bluetooth to be turned on, for an exemption from battery optimisation and
 * for location and storage permissions. onResume reloads the list on every return, and
 * onActivityResult records whether the scan screen was cancelled so an empty list does not reopen
 * it. The back key asks for confirmation, then stops scanning, location and the background service
 * and ends the process.
 */
package com.cn.galrorio.activity;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.adorkable.iosdialog.AlertDialog;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cn.galrorio.R;
import com.cn.galrorio.activitynew.EditDeviceActivity;
import com.cn.galrorio.activitynew.HelpActivity;
import com.cn.galrorio.activitynew.OnePixelReceiver;
import com.cn.galrorio.activitynew.ScanDeviceActivity;
import com.cn.galrorio.adapter.DeviceListAdapter;
import com.cn.galrorio.db.DeviceTable;
import com.cn.galrorio.db.DeviceTableDBUtil;
import com.cn.galrorio.map.GaodeMapUtil;
import com.cn.galrorio.map.GoogleMapUtil;
import com.cn.galrorio.service.GoFinderService;
import com.cn.galrorio.util.BLEConnect;
import com.cn.galrorio.util.BLEScanner;
import com.cn.galrorio.util.BLETool;
import com.cn.galrorio.util.Constants;
import com.cn.galrorio.util.CurrentDevice;
import com.cn.galrorio.util.acp.AcpCallBack;
import com.cn.galrorio.util.acp.AcpUtil;
import com.selletor.library.app.ui.activity.base.BaseActivity;
import com.selletor.library.app.utils.BroadCastUtils;
import com.selletor.library.app.utils.DebugLog;
import com.selletor.library.app.utils.FastClickCheckUtils;
import com.selletor.library.app.utils.MXToast;
import com.selletor.library.app.utils.UIUtils;
import com.selletor.library.ble.callback.BLECallBack;
import com.selletor.library.ble.utils.BleControl;
import com.selletor.library.ble.utils.BleScanTool;

import java.sql.SQLException;
import java.util.List;

/**
 * 选择设备列表界面
 */

public class DeviceSelectActivity extends BaseActivity
                                  implements SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DeviceListAdapter.OnConnectCheckChangeListener {
    /**
     * Request code for the scan screen opened when the database holds no devices; onActivityResult
     * only reacts to results carrying this code.
     */
    private static final int REQUEST_ADD_DEVICE = 1;
    private DeviceListAdapter listAdapter;
    /**
     * Set once the scan screen returns RESULT_CANCELED. onResume reloads on every return, so
     * without this flag an empty table would reopen the scan screen each time the user backed out
     * of it.
     */
    private boolean isCanceled;
    /**
     * Receiver for screen-off, screen-on and user-present broadcasts, registered in onCreate and
     * unregistered in onDestroy.
     */
    private OnePixelReceiver mOnepxReceiver;

    /**
     * Every BLE status change redraws the whole list, whatever the device name or status, and the
     * method returns false in every case.
     */
    private BLECallBack statusListener = new BLECallBack() {
        @Override
        public boolean onStatusChange(String name, int status, BluetoothGatt gatt) {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
            return false;
        }
    };

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, DeviceSelectActivity.class));
    }

    private SwipeMenuListView mSwipeMenuListView;
    /**
     * Builds the same two actions for every row, edit first and delete second; onMenuItemClick
     * depends on that order, treating index 0 as edit and index 1 as delete. Each action is 90 dp
     * wide, converted to pixels for the screen density.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            int itemWidth = UIUtils.dip2px(getApplicationContext(), 90);
            // create "edit" item
            SwipeMenuItem editItem = new SwipeMenuItem(getApplicationContext());
            editItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
            editItem.setWidth(itemWidth);
            editItem.setTitle(getString(R.string.edit));
            editItem.setTitleSize(18);
            editItem.setTitleColor(android.graphics.Color.WHITE);
            menu.addMenuItem(editItem);
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            deleteItem.setWidth(itemWidth);
            deleteItem.setTitle(getString(R.string.delete));
            deleteItem.setTitleSize(18);
            deleteItem.setTitleColor(android.graphics.Color.WHITE);
            menu.addMenuItem(deleteItem);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initTitle and initListView look up views in this layout, so they must run after
        // setContentView.
        setContentView(R.layout.activity_device_select);

        //广播接收者实例化，用于启动相关服务
        mOnepxReceiver = new OnePixelReceiver();
        // Screen-off, screen-on and user-present broadcasts all go to the same receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);//屏幕灭屏广播
        filter.addAction(Intent.ACTION_SCREEN_ON);//屏幕亮屏广播
        filter.addAction(Intent.ACTION_USER_PRESENT);
        //注册广播
        registerReceiver(mOnepxReceiver, filter);


        initTitle();
        initListView();
        initBle();

        //蓝牙开启提示
        if (!BleScanTool.getInstance().isBluetoothOpen()) {
            // When Bluetooth is off the user sees a tip and a request to turn it on is made; the
            // rest of onCreate continues either way.
            MXToast.tip(R.string.ble_unopen);
            BleControl.getInstance().openBluetooth(this);
        }

        // The battery-optimisation exemption exists from API 23. If the package is not exempt yet,
        // the system screen asking the user to exempt it is opened. Any exception thrown here is
        // printed and ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent whitelistIntent = new Intent();
                String packageName = context.getPackageName();
                PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
                if (pm.isIgnoringBatteryOptimizations(packageName))
                    System.out.println("已经是白名单");
                else {
                    System.out.println("请求白名单");
                    whitelistIntent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    whitelistIntent.setData(Uri.parse("package:" + packageName));
                    context.startActivity(whitelistIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        // Both callbacks are empty, so the screen behaves the same whether location permission is
        // granted or declined.
        AcpUtil.doAcpWithMessage(getApplication(), getString(R.string.location_permissions_home), new AcpCallBack() {
            @Override
            public void doAcp() {
            }

            @Override
            public void canelAcp() {

            }
        }, Manifest.permission.ACCESS_COARSE_LOCATION);

        // The storage permissions are asked for again before the edit screen opens in
        // onMenuItemClick.
        AcpUtil.doAcpWithMessage(getApplication(), getString(R.string.read_external_storage), new AcpCallBack() {
            @Override
            public void doAcp() {
            }

            @Override
            public void canelAcp() {

            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

    }


    private void initBle() {
        // Runs on its own thread so that waiting for the BLE SDK to start does not hold up
        // onCreate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!BLETool.isBleSDKRuning()) {
                    //wait sdk start
                }
                // Not after onDestroy has removed it.
                if (!isDestroyed()) {
                    BLETool.addCallback(statusListener);
                }
            }
        }).start();
    }

    /**
     * 初始化title
     */

    private void initTitle() {
        setTitle(getString(R.string.device_list));
        // The left title button opens the scan screen, and the right one opens the help screen.
        setTitleLeftView(null, R.mipmap.ic_add, new View.OnClickListener() { //跳转到扫描设备列表界面
            @Override
            public void onClick(View v) {
                ScanDeviceActivity.startActivity(DeviceSelectActivity.this);
            }
        });
        //跳转到帮助界面
        setTitleRightView(null, R.mipmap.ic_help, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpActivity.startActivity(DeviceSelectActivity.this);
            }
        });
    }

    /**
     * 绑定控件
     */

    private void initListView() {
        mSwipeMenuListView = (SwipeMenuListView) findViewById(R.id.mSwipeMenuListView);
        mSwipeMenuListView.setOnMenuItemClickListener(this);
        mSwipeMenuListView.setMenuCreator(creator);
        // The adapter starts empty; toLoadDeviceList fills it from the database on each onResume.
        listAdapter = new DeviceListAdapter(this);
        mSwipeMenuListView.setAdapter(listAdapter);
        mSwipeMenuListView.setOnItemClickListener(this);
        mSwipeMenuListView.setOnItemLongClickListener(this);
        listAdapter.setOnConnectCheckChangeListener(this);
    }


    @Override
    protected void onDestroy() {
        // Undoes what onCreate and initBle registered. The callback may be removed before
        // initBle's thread has added it, which is why that thread checks isDestroyed first.
        super.onDestroy();
        unregisterReceiver(mOnepxReceiver);
        BLETool.removeCallback(statusListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here makes edits, deletions and devices added on the scan screen appear when
        // the user comes back.
        toLoadDeviceList();
    }

    /**
     * 获取设备列表
     */

    private void toLoadDeviceList() {
        // The query runs off the UI thread. Any exception leaves the result null, which
        // onPostExecute treats the same as an empty table.
        new AsyncTask<Void, Void, List<DeviceTable>>() {
            @Override
            protected List<DeviceTable> doInBackground(Void... voids) {
                List<DeviceTable> data = null;
                try {
                    data = DeviceTableDBUtil.getInstance().getDao().queryForAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            protected void onPostExecute(List<DeviceTable> deviceTables) {
                // With one or more devices, the adapter gets the list and a BLE scan starts. With
                // none, the scan screen opens for a result. Example: on first launch with an empty
                // table the scan screen opens; if the user backs out, isCanceled becomes true, and
                // the next onResume finds the list still empty and stays here.
                if (deviceTables != null && deviceTables.size() > 0) {
                    listAdapter.setList(deviceTables);
                    BLEScanner.getInstance().startScan();
                } else {
                    if (!isCanceled) {
                        startActivityForResult(new Intent(DeviceSelectActivity.this, ScanDeviceActivity.class), REQUEST_ADD_DEVICE);
                    }
                }
            }
        }.execute();

    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The row's device is recorded in CurrentDevice before either action runs.
        DeviceTable item = listAdapter.getItem(position);
        CurrentDevice.setDeviceTable(item);
        switch (index) {
            case 0: //编辑设备
                // The edit screen opens only once the storage permissions are granted; declining
                // does nothing.
                AcpUtil.doAcpWithMessage(getApplication(), getString(R.string.read_external_storage), new AcpCallBack() {
                    @Override
                    public void doAcp() {
                        EditDeviceActivity.startActivity(DeviceSelectActivity.this);
                    }

                    @Override
                    public void canelAcp() {

                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

                break;
            case 1: //删除设备
                try {
                    // The database row is deleted first. Only if at least one row was removed is
                    // the list row dropped, the device disconnected by address and a data-changed
                    // broadcast sent. A zero count or an exception shows the delete error and
                    // leaves the list unchanged.
                    int ret = DeviceTableDBUtil.getInstance().getDao().delete(item);
                    if (ret > 0) {
                        listAdapter.removeItem(position);
                        BLETool.disconnect(item.getAddress());
                        BroadCastUtils.sendBroadCast(this, Constants.BROADCAST_NOTIFY_DATA_SET_CHANGE);
                    } else {
                        MXToast.tip(R.string.delete_err);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MXToast.tip(R.string.delete_err);
                }
                break;
        }
        return false;
    }

    /**
     * 跳转到主界面
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceTable item = listAdapter.getItem(position);
        System.out.println(item.toString());
        CurrentDevice.setDeviceTable(item);
        // The home screen receives the full device list together with the tapped item.
        HomeActivity.startActivity(this, listAdapter.getList(), item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ADD_DEVICE:
                // RESULT_OK is only logged, because the list refresh comes from onResume.
                if (resultCode == RESULT_OK) {
                    DebugLog.i("更新或新增设备:ok");
                } else if (resultCode == RESULT_CANCELED) { //退出程序
                    DebugLog.i("更新或新增设备:取消");
                    isCanceled = true;
                }
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so it does nothing and no click follows it.
        return true;
    }


    @Override
    public void onCheck(boolean isChecked, DeviceTable item, int postion) {
        // Does nothing when isFastClick(500) reports a click within 500 ms. When isChecked is
        // false, the device is marked for auto-connect and a connection is started, with its
        // address passed for both arguments. In both cases the item is saved and a data-changed
        // broadcast is sent; an SQLException is only printed.
        if (!FastClickCheckUtils.isFastClick(500)) {
            //设备离线
            if (!isChecked) {
                item.setAutoConnect(true);
                BLEConnect.getInstance().connectDevice(this, item.getAddress(), item.getAddress(), null);
            }
            try {
                DeviceTableDBUtil.getInstance().getDao().update(item);
                BroadCastUtils.sendBroadCast(this, Constants.BROADCAST_NOTIFY_DATA_SET_CHANGE);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Empty, because rows are edited and deleted through onMenuItemClick instead.
     */
    @Override
    public void onDelete(DeviceTable item, int postion) {
    }

    @Override
    public void onEdit(DeviceTable item, int postion) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns true, so this screen never closes on the key alone. Confirming stops the
        // BLE scan, location in both map helpers and GoFinderService, then finishes and calls
        // System.exit(0). Cancel only dismisses the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog(this).Builder().setCancelable(true).setMessage((R.string.app_sign_out)).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BLEScanner.getInstance().stopScan();
                    //定位服务断开
                    GaodeMapUtil.getInstance().stopLocation();
                    GoogleMapUtil.getInstance().stopLocation();
                    // 全局后台服务
                    Intent iService = new Intent(DeviceSelectActivity.this, GoFinderService.class);
                    stopService(iService);
                    finish();
                    System.exit(0);
                }
            }).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
