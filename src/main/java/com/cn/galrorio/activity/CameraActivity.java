/*
 * Runs a camera screen whose capture can come from the on-screen button or from a Bluetooth tag
 * notification. The camera is opened on resume with the lens in cameraPosition and closed on
 * pause; the title button swaps lenses by closing and reopening. A capture request focuses first,
 * and the focus callback takes a JPEG and plays a click sound. The picture callback rotates and
 * saves the image on a worker thread under DCIM/GoFinder, then updates the thumbnail, stores the
 * path in Setting and asks the media scanner to index it. It then reconnects the camera and
 * restarts the preview.
 */
package com.cn.galrorio.activity;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.galrorio.R;
import com.cn.galrorio.util.BLETool;
import com.cn.galrorio.util.Setting;
import com.cn.galrorio.view.AutoFocusView;
import com.cn.galrorio.view.SquareCameraPreview;
import com.selletor.library.app.ui.activity.base.BaseActivity;
import com.selletor.library.app.utils.BitmapUtils;
import com.selletor.library.app.utils.MXToast;
import com.selletor.library.app.utils.StatusBarCompatUtils;
import com.selletor.library.ble.callback.BLECallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.bozho.easycamera.DefaultEasyCamera;
import net.bozho.easycamera.EasyCamera;

/**
 * @类描述 拍照
 */

public class CameraActivity extends BaseActivity {

    // True while this screen is in front; a tag key press then does not ring the phone.
    public static boolean isCameraLive;
    private SquareCameraPreview camera_preview_view;
    /**
     * Null while paused, after a lens switch closes it, or when opening fails; autoFocus checks
     * this before doing anything.
     */
    private EasyCamera camera;
    /**
     * The actions object returned by startPreview in open; takePicture goes through it.
     */
    private EasyCamera.CameraActions actions;
    private void takePic() {
        autoFocus(true);
    }

    ViewGroup.LayoutParams firstPm;
    private ImageView ivPreview;
    private AutoFocusView autoFoucusView;
    /**
     * Path of the newest photo, loaded from Setting at start and replaced after each save; a null
     * value makes the thumbnail click do nothing.
     */
    private String picFile;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, CameraActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompatUtils.compat(this, Color.BLACK);
        setContentView(R.layout.activity_camera);
        findViewById(R.id.ll_base_content).setBackgroundColor(Color.BLACK);
        initTitle();
        autoFoucusView = (AutoFocusView) findViewById(R.id.autoFoucusView);
        camera_preview_view = (SquareCameraPreview) findViewById(R.id.camera_preview_view);
        ivPreview = (ImageView) findViewById(R.id.ivPreview);
        findViewById(R.id.btnTakePic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePic();
            }
        });
        // The matching removeCallback is in onDestroy, so tag presses trigger captures for as long
        // as this activity exists.
        BLETool.addCallback(bleCallBack);
        toShowLastPreview();
        ivPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picFile == null) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The saved file is handed to any app that views images.
                intent.setDataAndType(Uri.fromFile(new File(picFile)), "image/*");
                startActivity(intent);
            }
        });
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch only refocuses; it never takes a picture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            autoFocus(false);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 对焦
     *
     * @param takePic 是否聚焦后拍照
     */
    private void autoFocus(final boolean takePic) {
        // No camera while paused or after it failed to open.
        if (camera == null) {
            return;
        }
        // setCenterXY starts the focus indicator, and setAutoFocusDone at the end of the callback
        // closes it whether focus succeeded or not.
        autoFoucusView.setCenterXY();

        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success) {
                    camera.cancelAutoFocus();
                }
                // A picture is attempted even when focusing failed.
                if (takePic) {
                    // Any exception from the capture or the sound is swallowed, so a failed shot
                    // leaves no trace beyond the missing image.
                    try {
                        actions.takePicture(EasyCamera.Callbacks.create().withJpegCallback(callback));
                        // The previous click player is released first, so at most one is held;
                        // onDestroy releases the last one.
                        if (player != null) {
                            player.release();
                        }
                        player = MediaPlayer.create(CameraActivity.this, R.raw.camera_click);
                        player.start();
                    } catch (Exception e) {
                    }
                }
                autoFoucusView.setAutoFocusDone();
            }
        });
    }

    /**
     * 显示上次的预览图
     */

    private void toShowLastPreview() {
        try {
            // picFile is assigned before decoding, so if the thumbnail fails to load the click
            // handler still has the stored path.
            picFile = Setting.getCameraPreviewImag();
            if (picFile != null)
                ivPreview.setImageBitmap(BitmapUtils.getScalBitmap(BitmapUtils.getBitmap(picFile), 200, 200, 0));
        } catch (Exception e) {
        }
    }

    private void initTitle() {
        setTitleLeftKeyBack();
        setTitle(getString(R.string.easy_takepic));
        setTitleRightView(null, R.mipmap.ic_change_camera, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCamera();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isCameraLive = true;
        // The lens in use before pausing is reopened, because cameraPosition survives onPause.
        open(cameraPosition);
    }

    //0:后置  1：前置
    private int cameraPosition = 0;

    private void changeCamera() {
        // On a device with a single camera the button does nothing.
        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount > 1) {
            // The current camera, if one is open, is stopped and closed before the other id is
            // opened; a failed open then leaves none.
            if (camera != null) {
                camera.stopPreview();
                camera.close();
                camera = null;
            }
            if (cameraPosition == 1) {
                cameraPosition = 0;
            } else {
                cameraPosition = 1;
            }
            open(cameraPosition);
        }
    }

    /**
     * Orientation is aligned and JPEG format set before startPreview, whose result replaces
     * actions. A RuntimeException from the camera service shows the err2 toast.
     */
    private void open(int id) {
        try {
            camera = DefaultEasyCamera.open(id);
            camera.alignCameraAndDisplayOrientation(getWindowManager());
            Camera.Parameters params = camera.getParameters();
            params.setPictureFormat(ImageFormat.JPEG);
            camera.setParameters(params);

            actions = camera.startPreview(camera_preview_view.getHolder());
            camera.enableShutterSound(true);
        } catch (RuntimeException e) {
            MXToast.tip(R.string.err2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isCameraLive = false;
        try {
            camera.close();
            camera = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        BLETool.removeCallback(bleCallBack);
        if (player != null) {
            player.release();
        }
        try {
            camera.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BLECallBack bleCallBack = new BLECallBack() {
        @Override
        public boolean onDataChange(String sn, int cid, BluetoothGatt gatt, UUID chUUID, byte[] datas) {
            // A notification with cid 9 and a first byte of 1 counts as a shutter press and goes
            // through the same focus-then-shoot path as the button.
            if (cid == 9 && datas[0] == 1) {
                takePic();
            }
            // Every notification, whatever its cid, makes the callback unregister and register
            // itself again before returning false.
            BLETool.removeCallback(this);
            BLETool.addCallback(this);
            return false;
        }
    };
    private MediaPlayer player;

    EasyCamera.PictureCallback callback = new EasyCamera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] bytes, EasyCamera.CameraActions easyCameraActions) {

            // Decoding, rotating and compressing run off the UI thread; only view and broadcast
            // work is posted back.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Date date = new Date();
                        // The name is a 14-digit timestamp to the second plus ".jpg", so two shots
                        // within one second get the same name, and the second overwrites the
                        // first.
                        final SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                        String name = df.format(date) + ".jpg";// 照片名字
                        String filepath = Environment.getExternalStorageDirectory() + "/DCIM/GoFinder/";
                        File fileFolder = new File(filepath);
                        if (!fileFolder.exists()) {
                            // mkdirs also creates DCIM when it does not exist yet.
                            fileFolder.mkdirs();
                        }
                        final File jpgFile = new File(fileFolder, name);

                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        Matrix m = new Matrix();
                        m.reset();
                        // Rear-lens images are rotated 90 degrees. Front-lens images are rotated
                        // 270 and then mirrored left to right by the -1 x scale.
                        if(cameraPosition==0)
                            m.postRotate(90);
                        else {
                            m.postRotate(270);
                            m.postScale(-1, 1);
                        }
                        // The rotation swaps the dimensions, so for example a 1920x1080 buffer
                        // becomes a 1080x1920 bitmap.
                        final Bitmap bm =Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),m,true);
                        FileOutputStream out = new FileOutputStream(jpgFile);
                        // The file is written as JPEG at quality 80.
                        bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        out.close();
                        // picFile changes on the worker thread, before the UI runnable stores the
                        // same path in Setting.
                        picFile = jpgFile.getPath();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The thumbnail is made from bm before bm is recycled at the end
                                // of this runnable, so that order must stay.
                                ivPreview.setImageBitmap(BitmapUtils.getScalBitmap(bm, 200, 200, 0));
                                Setting.setCameraPreviewImage(picFile);
                                // The scan broadcast lets the gallery list the new file without
                                // waiting for a full rescan.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri uri = Uri.fromFile(jpgFile);
                                intent.setData(uri);
                                context.sendBroadcast(intent);
                                bm.recycle();

                            }
                        });
                        // Only the decoded source is recycled here; the rotated bitmap stays alive
                        // for the UI runnable.
                        bitmap.recycle();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            // This runs right away on the callback thread and does not wait for the worker to
            // finish saving, because the worker already holds the byte array.
            try {
                //重新连接相机
                camera.reconnect();

                // 开始预览
               camera.startPreview(camera_preview_view.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Keeps the widest size for which the integer width/4 equals height/3. For example, 1600x1200
     * gives 400 and 400 and matches, while 1920x1080 gives 480 and 360 and does not. Because the
     * division truncates, near-4:3 sizes such as 1603x1200 also match. If nothing matches, the
     * last entry of the list is returned.
     */
    private Camera.Size determineBestSize(List<Camera.Size> sizes, int widthThreshold) {
        Camera.Size bestSize = null;
        boolean isDesireRatio;
        boolean isBetterSize;
        Camera.Size size;
        int numOfSizes = sizes.size();

        for (int i = 0; i < numOfSizes; i++) {
            size = sizes.get(i);
            isDesireRatio = (size.width / 4) == (size.height / 3);
            isBetterSize = (bestSize == null) || size.width > bestSize.width;

            if (isDesireRatio && isBetterSize) {
                bestSize = size;
            }
        }

        if (bestSize == null) {
            bestSize = sizes.get(sizes.size() - 1);
        }

        return bestSize;
    }
}
