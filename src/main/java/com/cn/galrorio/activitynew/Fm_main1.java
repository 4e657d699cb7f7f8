/*
 * Shows the saved devices in a grid, or an empty-state layout when there are none, and opens the
 * scan, edit and home screens from it. The device list is read from the database on every
 * onResume, and a non-empty list also starts a BLE scan. A background thread registers
 * statusListener with BLETool once its SDK runs, so the grid redraws on each status change;
 * onDestroyView unregisters it. Unlike BaseFragment.setContentView, onCreateView inflates the
 * layout itself and calls initView and initListener, leaving initData unused.
 */
package com.cn.galrorio.activitynew;

import android.bluetooth.BluetoothGatt;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.cn.galrorio.R;
import com.cn.galrorio.adapter.DeviceListAdapter;
import com.cn.galrorio.db.DeviceTable;
import com.cn.galrorio.db.DeviceTableDBUtil;
import com.cn.galrorio.util.BLEScanner;
import com.cn.galrorio.util.BLETool;
import com.cn.galrorio.util.Constants;
import com.cn.galrorio.util.CurrentDevice;
import com.cn.galrorio.util.acp.AcpCallBack;
import com.cn.galrorio.util.acp.AcpUtil;
import com.selletor.library.app.utils.BroadCastUtils;
import com.selletor.library.app.utils.FastClickCheckUtils;
import com.selletor.library.app.utils.MXToast;
import com.selletor.library.ble.callback.BLECallBack;

import java.util.List;

public class Fm_main1 extends BaseFragment implements DeviceListAdapter.OnConnectCheckChangeListener, AdapterView.OnItemClickListener {

    private View rootView;
    private Button addDevice;
    private GridView lvBleList;
    private DeviceListAdapter listAdapter;
    private LinearLayout llNodeviceLayout;
    private boolean isCanceled;
    private LinearLayout lldeviceListLayout;

    public static Fm_main1 newInstance(Bundle args) {
        Fm_main1 fragment = new Fm_main1();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated once and reused on later onCreateView calls, so its listeners are
        // set up only the first time. The BLE callback, removed in onDestroyView, is added each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fm_1, container, false);
            initView(rootView);
            initListener();
        }
        initBle();
        return rootView;
    }

    @Override
    protected void initView(View view) {
        addDevice = view.findViewById(R.id.btn_add_device);
        lvBleList = view.findViewById(R.id.deviceList);

        llNodeviceLayout = view.findViewById(R.id.lyno_device);
        lldeviceListLayout = view.findViewById(R.id.llListLayout);
        listAdapter = new DeviceListAdapter(getContext());
        lvBleList.setAdapter(listAdapter);
        // The adapter reports edit, delete and check actions back through this fragment's
        // OnConnectCheckChangeListener methods.
        listAdapter.setOnConnectCheckChangeListener(this);
        lvBleList.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        addDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the scan screen only when isFastClick(2000) returns false.
                if (!FastClickCheckUtils.isFastClick(2000)) {
                    ScanDeviceActivity.startActivity(getContext());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        toLoadDeviceList();
    }

    /**
     * Redraws the whole grid whenever any device's status changes, and returns false in every
     * case.
     */
    private BLECallBack statusListener = new BLECallBack() {
        @Override
        public boolean onStatusChange(String address, int state, BluetoothGatt gatt) {
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
            return false;
        }
    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (statusListener != null)
            BLETool.removeCallback(statusListener);
    }

    /**
     * The thread loops without pause until BLETool reports its SDK running and only then adds the
     * callback, so registration can lag behind onCreateView.
     */
    private void initBle() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!BLETool.isBleSDKRuning()) {
                }
                BLETool.addCallback(statusListener);
            }
        }).start();

    }


    /**
     * Reads all devices off the UI thread. On the UI thread, a non-empty result fills the grid,
     * swaps the layouts and starts a scan, while null or empty shows the no-device layout.
     */
    private void toLoadDeviceList() {
        new AsyncTask<Void, Void, List<DeviceTable>>() {
            @Override
            protected List<DeviceTable> doInBackground(Void... params) {
                List<DeviceTable> list = null;
                try {
                    list = DeviceTableDBUtil.getInstance().getDao().queryForAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<DeviceTable> result) {
                if (result != null && result.size() > 0) {
                    listAdapter.setList(result);
                    llNodeviceLayout.setVisibility(View.GONE);
                    lldeviceListLayout.setVisibility(View.VISIBLE);
                    BLEScanner.getInstance().startScan();
                } else {
                    llNodeviceLayout.setVisibility(View.VISIBLE);
                    lldeviceListLayout.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Check changes from the adapter are ignored.
     */
    @Override
    public void onCheck(boolean checked, DeviceTable item, int position) {
    }

    /**
     * The row is removed from the grid, the device disconnected and the change broadcast only when
     * the delete affects a row; zero shows an error, and an exception is only printed.
     */
    @Override
    public void onDelete(DeviceTable item, int position) {
        try {
            int result = DeviceTableDBUtil.getInstance().getDao().delete(item);
            if (result > 0) {
                listAdapter.removeItem(position);
                listAdapter.notifyDataSetChanged();
                BLETool.disconnect(item.getAddress());
                BroadCastUtils.sendBroadCast(getContext(), Constants.BROADCAST_NOTIFY_DATA_SET_CHANGE);
            } else {
                MXToast.tip(R.string.delete_err);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onEdit(final DeviceTable item, int position) {
        // Needs storage read and write permission, then a live connection to the device, before
        // the device becomes current and the edit screen, which reads it from CurrentDevice,
        // opens.
        AcpUtil.doAcpWithMessage(getActivity().getApplication(), getString(R.string.read_external_storage), new AcpCallBack() {
            @Override
            public void doAcp() {
                if (!BLETool.isConnected(item.getAddress())) {
                    MXToast.tip(R.string.unconnect);
                } else {
                    CurrentDevice.setDeviceTable(item);
                    EditDeviceActivity.startActivity(getContext());
                }
            }

            @Override
            public void canelAcp() {

            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Makes the tapped device current, then opens the home screen with the whole list and that
        // device.
        DeviceTable item = listAdapter.getItem(position);
        CurrentDevice.setDeviceTable(item);
        NewHomeActivity.startActivity(getContext(), listAdapter.getList(), item);
    }
}
