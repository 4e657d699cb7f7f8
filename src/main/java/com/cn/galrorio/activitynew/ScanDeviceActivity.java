/*
 * Runs a Bluetooth LE scan for devices matching three name filters and lets the user connect to
 * one from a grid. Starting a scan shows a spinning scan layout and arms a 30-second timeout on
 * mHandler. Results from the BLEScanner listener replace the grid and cancel that timeout, and
 * onScanAgan freezes the grid until a rescan. A tap either offers to disconnect a device marked as
 * connected or, after counting saved devices in the background, connects when fewer than five
 * exist. A successful authentication opens EditDeviceActivity, and an OK result from it closes
 * this screen.
 */
package com.cn.galrorio.activitynew;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adorkable.iosdialog.AlertDialog;
import com.cn.galrorio.R;
import com.cn.galrorio.adapter.BleListAdapter;
import com.cn.galrorio.db.DeviceTable;
import com.cn.galrorio.db.DeviceTableDBUtil;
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
import com.selletor.library.app.utils.MXLoading;
import com.selletor.library.app.utils.MXToast;
import com.selletor.library.ble.entity.BleDevice;
import com.selletor.library.ble.utils.BleControl;
import com.selletor.library.ble.utils.BleScanTool;

import java.util.List;

public class ScanDeviceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BLEScanner.OnBleScannerListener {


    private LinearLayout llAddLayout;
    private LinearLayout llListLayout;
    private LinearLayout llScanLayout;
    private Button btnReScan;
    private Button btnCancel;
    private ImageView ivScanner;
    private RelativeLayout ivTitleLeft;
    private BleListAdapter bleListAdapter;
    /**
     * Gate for grid updates: set true whenever a scan is started here, set false by onScanAgan,
     * and checked in onScanDeviceList before the adapter contents are replaced.
     */
    private boolean canUpdate = true;
    private GridView lvBleList;
    private boolean isScanning; // 是否正在扫描

    public static void startActivity(Context _Ctx) {
        _Ctx.startActivity(new Intent(_Ctx, ScanDeviceActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // 1、 title 处理
        initTitle();
        //首先初始化绑定控件id
        initView();
        initListView();
        initBleScan();
        // Asks for coarse location, which Android requires before BLE scan results are delivered;
        // both callbacks are empty and initBleScan has already run, so the scan does not wait for
        // the answer.
        AcpUtil.doAcpWithMessage(getApplication(),getString(R.string.location_permissions_home),new AcpCallBack() {
            @Override
            public void doAcp() {

            }
            @Override
            public void canelAcp() {

            }
        },Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Registers the name filters and this activity as listener on the shared BLEScanner, then
     * starts a scan only when BLE is supported and Bluetooth is on.
     */
    private void initBleScan() {
        //添加扫描条件
        BLEScanner.getInstance().addFilterName("GoFinder");
        BLEScanner.getInstance().addFilterName("HB");
        BLEScanner.getInstance().addFilterName("Smart1");
        BLEScanner.getInstance().setOnBleScannerListener(this);
        // 刷新扫描列表
        canUpdate = true;
        // Three outcomes: no BLE support shows only a toast; Bluetooth off shows a toast and an
        // enable request but starts no scan, leaving btnReScan to retry; otherwise the scan
        // starts.
        if (!BleScanTool.getInstance().isSupportBLE()) {
            MXToast.tip(R.string.unsupport_ble);
        } else if (!BleScanTool.getInstance().isBluetoothOpen()) {
            MXToast.tip(R.string.ble_unopen);
            BleControl.getInstance().openBluetooth(this);
        } else {
            isScanning = true;
            setViewVisibility(llAddLayout, false);
            setViewVisibility(llListLayout, false);
            setViewVisibility(llScanLayout, true);
            BLEScanner.getInstance().startScan();
            // Removing any pending timeout before posting a new one keeps a single 30000 ms
            // deadline per scan, so an earlier scan's timeout cannot switch the layout early.
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1, 30000);
        }
    }

    private void initView() {
        llAddLayout = (LinearLayout) findViewById(R.id.llAddLayout);
        llScanLayout = (LinearLayout) findViewById(R.id.llScanLayout);
        llListLayout = (LinearLayout) findViewById(R.id.llListLayout);
        ivScanner = (ImageView) findViewById(R.id.ivScanner);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnReScan = (Button) findViewById(R.id.btnReScan);
        btnReScan.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        ivTitleLeft = (RelativeLayout) findViewById(R.id.ivscanleft);
        ivTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void initListView() {
        lvBleList = (GridView) findViewById(R.id.deviceList);
        bleListAdapter = new BleListAdapter(this);
        lvBleList.setAdapter(bleListAdapter);
        lvBleList.setOnItemClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 开启动画
        RotateAnimation ra = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // Spins the scanner icon from 0 to 359 degrees around its own centre, one linear turn
        // every 2000 ms, repeating until onPause clears it.
        ra.setRepeatCount(Animation.INFINITE);
        ra.setRepeatMode(Animation.RESTART);
        ra.setInterpolator(new LinearInterpolator());
        ra.setDuration(2000);
        ivScanner.startAnimation(ra);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 停止动画
        if (ivScanner != null) {
            ivScanner.clearAnimation();
        }
    }

    private void initTitle() {
        setTitleVisibility(View.GONE);
    }

    /**
     * Handles only message 1, the scan timeout: if no non-empty device list arrived within 30
     * seconds, the add layout replaces both the scan and list layouts.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setViewVisibility(llAddLayout, true);
                    setViewVisibility(llListLayout, false);
                    setViewVisibility(llScanLayout, false);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 重新扫描
            case R.id.btnReScan:
                // Same steps as initBleScan, except the grid is emptied first so devices from the
                // previous scan disappear before new results arrive.
                bleListAdapter.clear();
                canUpdate = true;
                if (!BleScanTool.getInstance().isSupportBLE()) {
                    MXToast.tip(R.string.unsupport_ble);
                } else if (!BleScanTool.getInstance().isBluetoothOpen()) {
                    MXToast.tip(R.string.ble_unopen);
                    BleControl.getInstance().openBluetooth(this);
                } else {
                    isScanning = true;
                    setViewVisibility(llAddLayout, false);
                    setViewVisibility(llListLayout, false);
                    setViewVisibility(llScanLayout, true);
                    BLEScanner.getInstance().startScan();
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 30000);
                }
                break;
            case R.id.btnCancel:
                 finish();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadCastUtils.sendBroadCast(Constants.BROADCAST_NOTIFY_BLESCANNERLISTENER);
        MXLoading.dismiss();
    }


    /**
     * 点击列表连接对应item ID 的蓝牙
     * */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final String address = bleListAdapter.getItem(position).mDeviceAddress;
        try {
            TextView tv = (TextView) view.findViewById(R.id.tvDeviceName);
            // The connected flag is read from the tag of the row's name view; any failure here,
            // such as a missing or non-Boolean tag, lands in the empty catch and the tap falls
            // through to the connect path.
            boolean isconnected = ((Boolean) tv.getTag()).booleanValue();
            if (isconnected) {
                AlertDialog mAlertDialog = new AlertDialog(this).Builder().setCancelable(true).setMessage(getString(R.string.want_disconnect)).setNegativeButton(getString(R.string.cancel), null).setPositiveButton(getString(R.string.disconnect), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BLETool.disconnect(address);
                        bleListAdapter.notifyDataSetChanged();
                    }
                });
                mAlertDialog.show();
                return;
            }
        } catch (Exception e) {
        }
        checkDeviceList(address);
    }

    //扫描到东西
    @Override
    public void onScanUpdate() {
        if (bleListAdapter != null)
            bleListAdapter.notifyDataSetChanged();

    }

    @Override
    public void onScanDeviceList(List<BleDevice> devices) {
        // Results are ignored unless a scan was started from this screen, and null or empty lists
        // are dropped, so a scan that finds nothing leaves the timeout armed.
        if (!isScanning) {
            DebugLog.e("服务扫描中,这边界面不能受改变");
        } else if (bleListAdapter != null && devices != null && devices.size() > 0) {
            if (canUpdate) {
                // A non-empty result cancels the 30-second timeout before the list is replaced, so
                // the add layout does not appear for this scan.
                mHandler.removeMessages(1);
                bleListAdapter.setList(devices);
                if (bleListAdapter.getCount() > 0) {
                    setViewVisibility(llAddLayout, false);
                    setViewVisibility(llListLayout, true);
                    setViewVisibility(llScanLayout, false);
                }
            } else {
                DebugLog.e("canUpdate=false");
            }
        }
    }

    @Override
    public void onScanAgan() {
        // Blocks later onScanDeviceList updates until initBleScan or btnReScan sets canUpdate back
        // to true.
        canUpdate = false;
    }

    /**
     * Holds the last tapped address. Each task connects to the address it was started with.
     */
    private  String lastTappedAddress;
    /**
     * 校验队列是否超了
     */
    private void checkDeviceList(final String  address){
        lastTappedAddress = address;
        // The saved-device query runs off the main thread in doInBackground; onPostExecute then
        // runs on the main thread, where the connect call and the toasts happen.
        new AsyncTask<Void, Void, List<DeviceTable>>() {
            @Override
            protected List<DeviceTable> doInBackground(Void... params) {
                List<DeviceTable> list = null;
                try {
                    // A failed query is only logged and returns null, which onPostExecute treats
                    // as zero saved devices.
                    list = DeviceTableDBUtil.getInstance().getDao().queryForAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<DeviceTable> result) {
                int savedDeviceCount = 0 ;
                if (null!=result && result.size()>0){
                    savedDeviceCount = result.size();
                }
                // At most five devices may be saved: with 4 saved rows the connect starts, and
                // with 5 or more the limit toast shows instead.
                if (savedDeviceCount<5){
                    BLEConnect.getInstance().connectDevice(ScanDeviceActivity.this, address, address, new BLEConnect.BLEConnectCallBack() {
                        @Override
                        public void onAuthed(DeviceTable deviceTable) {
                            // RESULT_OK is set before the edit screen opens, so a caller that
                            // started this activity for a result sees success when it finishes.
                            setResult(RESULT_OK);
                            CurrentDevice.setDeviceTable(deviceTable);
                            EditDeviceActivity.startActivityForResult(ScanDeviceActivity.this, REQUEST_EDIT);
                        }
                        @Override
                        public void onAuthError() {

                        }
                        @Override
                        public void onRefresh() {
                            bleListAdapter.notifyDataSetChanged();
                        }
                    });
                }else{
                    MXToast.tip(R.string.ble_size_5);
                }
            }
        }.execute();
    }

    /**
     * Request code 12 links the launch in onAuthed to the check in onActivityResult.
     */
    private static final int REQUEST_EDIT = 12;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the edit screen closes this activity; a cancelled edit returns
        // the user to the scan grid.
        if (REQUEST_EDIT == requestCode && resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
