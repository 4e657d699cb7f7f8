/*
 * Runs an AcpCallBack's work behind an Android runtime-permission check. Both methods branch on
 * API level 23, where runtime permissions began. On newer devices they hand the permission names
 * to the Acp library with a listener, and call doAcp only from onGranted. On older devices they
 * call doAcp at once. The second method also passes a message for the denial prompt and does
 * nothing itself on refusal.
 */
package com.cn.galrorio.util.acp;

import android.content.Context;
import android.os.Build;

import com.cn.galrorio.util.L;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;

public class AcpUtil {
    private static final String TAG = "permissions";
    /**
     * 默认的权限工具类
     * 权限通过后执行acpCallBack.doAcp()，拒绝时只记录日志
     *
     */
    public static void doAcp(Context context, final AcpCallBack acpCallBack, String ...permissions) {
            // Below API 23 permissions come with the install, so the else branch runs the work
            // directly without asking.
            if(Build.VERSION.SDK_INT >= 23) {
                Acp acp = Acp.getInstance(context);

                acp.request(new AcpOptions.Builder()
                                .setPermissions(permissions)
                                .build(),
                        new AcpListener() {
                            @Override
                            public void onGranted() {
                                L.v(TAG,"sdk申请通过");
                                acpCallBack.doAcp();
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                // Only the first denied name is reported here, and the callback's
                                // canelAcp is not invoked, so the caller learns nothing of the
                                // refusal.
                                L.v(TAG,"权限拒绝:"+permissions.get(0));
                            }
                        });
            }else {
                L.v(TAG,"sdk小于23");
                acpCallBack.doAcp();
            }
    }

    /**
     * 没有设置权限或者设置权限后点击拒绝弹出的提示语句
     * @param context
     * @param deniedMessage
     * @param acpCallBack
     * @param permissions
     */
    public static void doAcpWithMessage(Context context, final String deniedMessage,final AcpCallBack acpCallBack, String ...permissions) {
        if(Build.VERSION.SDK_INT >= 23) {
            Acp acp = Acp.getInstance(context);
            acp.request(new AcpOptions.Builder()
                            .setPermissions(permissions)
                            .setDeniedMessage(deniedMessage)
                            .build(),
                    new AcpListener() {
                        @Override
                        public void onGranted() {
                            L.v(TAG,"sPermissions申请通过");
                            acpCallBack.doAcp();
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                        }
                    });
        }else {
            L.v(TAG,"sdk小于23");
            acpCallBack.doAcp();
        }
    }



}
