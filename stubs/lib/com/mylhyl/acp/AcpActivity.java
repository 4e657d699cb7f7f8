// Stand-in for the permission screen of com.mylhyl.acp (not served by any registry): a transparent
// activity that asks for the missing permissions of the first queued request, reports the result,
// shows the denied message as a toast and hands the next request to a new AcpActivity.
package com.mylhyl.acp;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class AcpActivity extends Activity {
    private static final int REQUEST_CODE = 56;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Acp acp = Acp.getInstance();
        if (acp == null || acp.queue.isEmpty()) {
            finish();
        } else if (savedInstanceState == null) {
            List<String> missing = acp.queue.getFirst().missing;
            requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Acp acp = Acp.getInstance();
        Acp.Request request = acp.queue.removeFirst();
        // An interrupted request comes back empty: all of it counts as denied.
        List<String> denied = new ArrayList<String>(request.missing);
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                denied.remove(permissions[i]);
            }
        }
        finish();
        if (denied.isEmpty()) {
            request.listener.onGranted();
        } else {
            if (request.options.deniedMessage != null) {
                Toast.makeText(this, request.options.deniedMessage, Toast.LENGTH_LONG).show();
            }
            request.listener.onDenied(denied);
        }
        acp.askNext();
    }
}
