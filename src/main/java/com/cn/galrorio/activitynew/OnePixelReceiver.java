/*
 * Reacts to screen broadcasts. When the screen turns off it opens the one-pixel activity, and when
 * it turns on it broadcasts "finish" to close that activity and brings up the home screen.
 */
package com.cn.galrorio.activitynew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnePixelReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //锁屏、解锁广播
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            //锁屏时，启动1像素Activity
            Intent onePixelIntent = new Intent(context, OnePiexlActivity.class);
            // A new task is needed because a receiver's context is not an activity.
            onePixelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(onePixelIntent);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            //开屏时，通过广播结束1像素Activity
            Intent finishIntent = new Intent("finish");
            context.sendBroadcast(finishIntent);
            // 回到桌面
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            // Clears any activities above the launcher so it comes to the front.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            context.startActivity(homeIntent);
        }
    }
}
