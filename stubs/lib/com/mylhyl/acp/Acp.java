// Stand-in for com.mylhyl.acp.Acp (not served by any registry): grants at once what the app already
// holds; the missing permissions are asked for by AcpActivity, one request after another.
package com.mylhyl.acp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Acp {
    private static Acp instance;
    private final Context context;
    // Requests waiting for AcpActivity; the head is the one being asked.
    final LinkedList<Request> queue = new LinkedList<Request>();

    static class Request {
        final AcpOptions options;
        final AcpListener listener;
        final List<String> missing;

        Request(AcpOptions options, AcpListener listener, List<String> missing) {
            this.options = options;
            this.listener = listener;
            this.missing = missing;
        }
    }

    private Acp(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Acp getInstance(Context context) {
        if (instance == null) {
            instance = new Acp(context);
        }
        return instance;
    }

    static Acp getInstance() {
        return instance;
    }

    public void request(AcpOptions options, AcpListener listener) {
        List<String> missing = new ArrayList<String>();
        for (String permission : options.permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        queue.add(new Request(options, listener, missing));
        if (queue.size() == 1) {
            askNext();
        }
    }

    // One AcpActivity per request, so each asks on a screen with no request pending.
    void askNext() {
        if (!queue.isEmpty()) {
            context.startActivity(new Intent(context, AcpActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
