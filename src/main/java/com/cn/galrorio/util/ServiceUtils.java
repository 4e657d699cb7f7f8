/*
 * Checks whether a service with the given fully qualified class name appears among the running
 * services that ActivityManager reports.
 */
package com.cn.galrorio.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtils {
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(100);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			String cn = serviceList.get(i).service.getClassName();
			if (className.equals(cn)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	

}
