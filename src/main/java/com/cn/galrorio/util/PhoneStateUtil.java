/*
 * Treats every TelephonyManager call state other than idle, so ringing as well as an active call,
 * as calling.
 */
package com.cn.galrorio.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneStateUtil {

	/**
	 * 通过TelephonyManager判断当前是否处于通话状态
	 */
	public static boolean isCalling(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		int state = tm.getCallState();
		if (state == TelephonyManager.CALL_STATE_IDLE) {
			return false;
		} else {
			return true;
		}
	}

}
