package com.cn.galrorio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.cn.galrorio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a picture from the camera or the gallery into a given file. The activity passes its
 * onActivityResult on to setActivityResult.
 */
public class SelectHeadTools {

    public static final int REQUEST_CAMERA = 0x5101, REQUEST_GALLERY = 0x5102;

    private static Context appContext;
    private static String filePath;
    private static OnImageCallback callback;

    public interface OnImageCallback {
        /** requestType is REQUEST_CAMERA or REQUEST_GALLERY. */
        void onImageResult(String filePath, int requestType);

        void onError();
    }

    /**
     * Offers camera or gallery; cancelable says whether the dialog can be dismissed without a
     * choice.
     */
    public static void openDialog(final Activity activity, final String file, boolean cancelable, OnImageCallback imageCallback) {
        appContext = activity.getApplicationContext();
        filePath = file;
        callback = imageCallback;
        String[] items = {activity.getString(R.string.take_photo), activity.getString(R.string.choose_photo)};
        new AlertDialog.Builder(activity).setCancelable(cancelable).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // A content URI that the camera app may write, as a file URI is refused from target 24.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                            activity.getPackageName() + ".fileprovider", new File(file)));
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivityForResult(intent, REQUEST_CAMERA);
                } else {
                    activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
                }
            }
        }).show();
    }

    /**
     * A gallery pick is copied into the file. The callback gets the file once it is there, or
     * onError; a cancelled pick calls neither.
     */
    public static void setActivityResult(int requestCode, int resultCode, Intent data) {
        if (callback == null || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)
                || resultCode != Activity.RESULT_OK) {
            return;
        }
        OnImageCallback result = callback;
        callback = null;
        if (requestCode == REQUEST_GALLERY && (data == null || data.getData() == null || !copy(data.getData()))) {
            result.onError();
        } else if (new File(filePath).exists()) {
            result.onImageResult(filePath, requestCode);
        } else {
            result.onError();
        }
    }

    private static boolean copy(Uri uri) {
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(filePath)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
