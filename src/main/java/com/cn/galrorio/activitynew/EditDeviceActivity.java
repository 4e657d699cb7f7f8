/*
 * Edits the name and icon picture of the device held in CurrentDevice. onCreate fixes the file
 * path for the icon and makes its folder. Tapping the icon asks for permissions and opens
 * SelectHeadTools, whose results come in through onActivityResult and come back as a callback that
 * shows the picture. Saving writes the trimmed name, and the icon path if that file exists, to the
 * device table, then broadcasts a change and finishes with RESULT_OK.
 */
package com.cn.galrorio.activitynew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.cn.galrorio.R;
import com.cn.galrorio.db.DeviceTable;
import com.cn.galrorio.db.DeviceTableDBUtil;
import com.cn.galrorio.util.CameraPermissionCompat;
import com.cn.galrorio.util.Constants;
import com.cn.galrorio.util.CurrentDevice;
import com.cn.galrorio.util.SelectHeadTools;
import com.cn.galrorio.util.acp.AcpCallBack;
import com.cn.galrorio.util.acp.AcpUtil;
import com.selletor.library.app.ui.activity.base.BaseActivity;
import com.selletor.library.app.utils.BroadCastUtils;
import com.selletor.library.app.utils.DebugLog;
import com.selletor.library.app.utils.MXToast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.sql.SQLException;

public class EditDeviceActivity extends BaseActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, EditDeviceActivity.class);
        context.startActivity(intent);
    }

    /**
     * For callers that want to know about a save: RESULT_OK is set only when the update changes at
     * least one row.
     */
    public static void startActivityForResult(Activity context, int request) {
        Intent intent = new Intent(context, EditDeviceActivity.class);
        context.startActivityForResult(intent, request);
    }

    private DeviceTable deviceTable;
    /**
     * Where the picked picture is written and read back; the same path is passed to
     * SelectHeadTools and checked in toSave.
     */
    private String imagePath;
    private CircleImageView ivDeviceIcon;
    private EditText etDeviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_device);
        // Requires a current device; its icon path, name and address are read right away.
        deviceTable = CurrentDevice.getCurrentDevice();
        // With no stored icon, a per-device path is built from the address with its colons
        // removed, e.g. AA:BB:CC:DD:EE:FF gives head_AABBCCDDEEFF.jpg under the external storage
        // folder.
        if (deviceTable.getIconPath() == null) {
            imagePath = Environment.getExternalStorageDirectory().getPath() + "/" + "Android/com.cn.galrorio/data/icon/head_" + deviceTable.getAddress().replaceAll(":", "") + ".jpg";
        } else {
            imagePath = deviceTable.getIconPath();
        }
        File file = new File(imagePath);
        // The parent folder is made ahead of time so a picture can be written to imagePath; a
        // failure here is ignored.
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
        } catch (Exception ex) {

        }
        initTitle();
        initView();
    }

    private void initView() {
        ivDeviceIcon = (CircleImageView) findViewById(R.id.ivDeviceIcon);
        etDeviceName = (EditText) findViewById(R.id.etDeviceName);
        etDeviceName.setText(deviceTable.getName());

        toShowHeadImage(imagePath);

        ivDeviceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera, vibrate and external storage write permissions are requested first; the
                // picker opens only from doAcp.
                AcpUtil.doAcpWithMessage(EditDeviceActivity.this, getString(R.string.camera_permissions), new AcpCallBack() {
                    @Override
                    public void doAcp() {
                        // On Android M and later the picker opens directly; on older versions
                        // CameraPermissionCompat checks the camera first, and a denial shows a
                        // toast instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            SelectHeadTools.openDialog(EditDeviceActivity.this, imagePath, true, new SelectHeadTools.OnImageCallback() {
                                @Override
                                public void onImageResult(String filePath, int requestType) {
                                    toShowHeadImage(filePath);
                                }

                                @Override
                                public void onError() {
                                    MXToast.tip(R.string.err_choice);
                                }
                            });

                        } else {
                            CameraPermissionCompat.checkCameraPermission(EditDeviceActivity.this, new CameraPermissionCompat.OnCameraPermissionListener() {
                                @Override
                                public void onGrantResult(boolean state) {
                                    DebugLog.e("onGrantResult：" + state);
                                    if (state) {
                                        SelectHeadTools.openDialog(EditDeviceActivity.this, imagePath, true, new SelectHeadTools.OnImageCallback() {
                                            @Override
                                            public void onImageResult(String filePath, int requestType) {
                                                toShowHeadImage(filePath);
                                            }

                                            @Override
                                            public void onError() {
                                                MXToast.tip(R.string.err_choice);
                                            }
                                        });
                                    } else {
                                        Toast.makeText(EditDeviceActivity.this, getString(R.string.camera_permissions), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void canelAcp() {

                    }
                }, "android.permission.CAMERA", "android.permission.VIBRATE", "android.permission.WRITE_EXTERNAL_STORAGE");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to SelectHeadTools, since the picker's screens report back to
        // this activity.
        SelectHeadTools.setActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing when the file is missing, so the view keeps whatever it already shows.
     */
    private void toShowHeadImage(String fileName) {
        File f = new File(fileName);
        if (f.exists()) {
            // Keyed by the file's time too, so a new picture at the same path is not the cached one.
            Glide.with(context).load(fileName).signature(new StringSignature(String.valueOf(f.lastModified()))).into(ivDeviceIcon);
        }
    }


    private void initTitle() {
        setTitle(getString(R.string.edit_msg));
        setTitleLeftKeyBack();
        setTitleRightView(null, R.mipmap.ic_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSave();
            }
        });

    }

    /**
     * A blank or spaces-only name is refused with a prompt. The icon path is stored only when a
     * file exists at imagePath at save time; otherwise the device keeps its previous path.
     */
    private void toSave() {
        String deviceName = etDeviceName.getText().toString().trim();
        if (!TextUtils.isEmpty(deviceName)) {
            deviceTable.setName(deviceName);
            if (new File(imagePath).exists()) {
                deviceTable.setIconPath(imagePath);
                DebugLog.i("setIconPath!!!!");
            }
            DebugLog.i("setIconPath done");
            try {
                // update returns the number of rows changed; zero counts as a failure, like an
                // SQLException, and keeps the screen open.
                int result = DeviceTableDBUtil.getInstance().getDao().update(deviceTable);
                if (result > 0) {
                    // Lets receivers of BROADCAST_NOTIFY_DATA_SET_CHANGE know the stored device
                    // changed.
                    BroadCastUtils.sendBroadCast(EditDeviceActivity.this, Constants.BROADCAST_NOTIFY_DATA_SET_CHANGE);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    MXToast.tip(R.string.save_err);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                MXToast.tip(R.string.save_err);
            }
        } else {
            MXToast.tip(R.string.please_input_name);
        }
    }
}
