/*
 * Home screen with a bottom tab bar. The first and third tabs swap a fragment into main_content,
 * while the middle tab opens the device scan screen instead. Startup asks to switch Bluetooth on,
 * asks on Android 6 and later to be exempted from battery optimizations, and requests location,
 * camera and storage permissions. The activity is registered on the default EventBus until
 * onDestroy. The back key asks for confirmation, then stops BLE scanning, both map location
 * sources and the background service before ending the process.
 */
package com.cn.galrorio.activitynew;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.adorkable.iosdialog.AlertDialog;
import com.cn.galrorio.R;
import com.cn.galrorio.map.GaodeMapUtil;
import com.cn.galrorio.map.GoogleMapUtil;
import com.cn.galrorio.service.GoFinderService;
import com.cn.galrorio.util.BLEScanner;
import com.cn.galrorio.util.acp.AcpCallBack;
import com.cn.galrorio.util.acp.AcpUtil;
import com.selletor.library.app.ui.activity.base.BaseActivity;
import com.selletor.library.app.utils.MXToast;
import com.selletor.library.ble.utils.BleControl;
import com.selletor.library.ble.utils.BleScanTool;

import org.simple.eventbus.EventBus;

/**
 * 主页
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup group;
    private RadioButton btn_1, btn_2, btn_3;
    private Fragment main_content;
    private FragmentManager fragmentManager;
    private EventBus eventBus;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        initTitle();
        initView();
    }

    private void initView() {
        btn_1 = (RadioButton) findViewById(R.id.btn_1);
        btn_2 = (RadioButton) findViewById(R.id.btn_2);
        btn_3 = (RadioButton) findViewById(R.id.btn_3);
        // Checked before the listener is attached, so this does not fire onCheckedChanged; the
        // first fragment is installed explicitly just below.
        btn_1.setChecked(true);

        group = (RadioGroup) findViewById(R.id.group);
        group.setOnCheckedChangeListener(this);

        fragmentManager = getSupportFragmentManager();
        // Passing true means the transaction is not added to the back stack.
        changeFragment(new Fm_main1(), true);

        eventBus = EventBus.getDefault();
        eventBus.register(this);

        //ble
        if(!BleScanTool.getInstance().isBluetoothOpen()){
            //打开蓝牙
            MXToast.tip(R.string.ble_unopen);
            BleControl.getInstance().openBluetooth(MainActivity.this);
        }
        /**
         * 安卓6.0开始需要添加到白名单
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try{
                Intent intent = new Intent();
                String packageName = context.getPackageName();
                PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
                // An app that is already exempt does nothing. Otherwise the system dialog for this
                // package opens; any exception, such as no activity handling the action, is caught
                // and printed.
                if (pm.isIgnoringBatteryOptimizations(packageName))
                    System.out.println("已经是白名单");
                else {
                    System.out.println("请求白名单");
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    context.startActivity(intent);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        /**
         * 需要获取手机权限
         */
        AcpUtil.doAcpWithMessage(getApplication(), getString(R.string.location_permissions_home), new AcpCallBack() {
            @Override
            public void doAcp() {

            }

            @Override
            public void canelAcp() {

            }
        },  Manifest.permission.ACCESS_COARSE_LOCATION);
        AcpUtil.doAcpWithMessage(getApplication(), getString(R.string.read_external_storage), new AcpCallBack() {
            @Override
            public void doAcp() {

            }

            @Override
            public void canelAcp() {

            }
        },  Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

    }

    private void initTitle() {
        setTitleVisibility(View.GONE);
    }

    /**
     * main_content records the current fragment for the middle tab's check. true replaces it
     * without a back stack entry, and false adds the replacement to the back stack.
     */
    public void changeFragment(Fragment main, boolean isTag) {
        main_content = main;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.main_content, main);
        if (!isTag)
            transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView.
        eventBus.unregister(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.btn_1:
                changeFragment(new Fm_main1(), true);
                break;
            case R.id.btn_2:
                // Acts only while the home fragment is shown. Re-checking btn_1 fires this
                // listener again, which replaces Fm_main1 with a fresh instance. When Fm_main3 is
                // showing, the middle tab stays checked and nothing opens.
                if (main_content instanceof Fm_main1) {
                    btn_1.setChecked(true);
                    ScanDeviceActivity.startActivity(this);
                }
                break;
            case R.id.btn_3:
                changeFragment(new Fm_main3(), true);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Every back press goes to the confirmation dialog, and returning true consumes the event
        // so the default handling does not finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog(MainActivity.this).Builder().setCancelable(true).setMessage(R.string.app_sign_out)
                    .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //停止ble扫描
                    BLEScanner.getInstance().stopScan();
                    //停止地图定位
                    GaodeMapUtil.getInstance().stopLocation();
                    GoogleMapUtil.getInstance().stopLocation();
                    //杀掉service
                    Intent iService = new Intent(MainActivity.this, GoFinderService.class);
                    // The service is stopped before finish and System.exit, so it does not outlive
                    // the process exit request.
                    stopService(iService);
                    MainActivity.this.finish();
                    //真正强制关闭app
                    System.exit(0);
                }
            }).show();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
