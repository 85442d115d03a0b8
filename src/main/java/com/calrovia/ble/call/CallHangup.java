/*
 * Ends the current phone call through a binder proxy got by reflectively calling the hidden
 * android.os.ServiceManager.getService for the telephony service and wrapping the result with
 * TelephonyStub.asInterface. Both hangUp and hangUpQuietly get that proxy from getTelephony;
 * hangUp logs each outcome through logResult, while hangUpQuietly adds no logging of its own and
 * only prints a RemoteException's stack trace.
 */
package com.calrovia.ble.call;

import android.Manifest;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.calrovia.ble.core.log.LogManager;
import com.calrovia.ble.core.log.Logger;
import com.calrovia.ble.core.log.level.LogLevel;
import com.telephony.service.aidl.Telephony;
import com.telephony.service.aidl.TelephonyStub;

import java.lang.reflect.Method;

public class CallHangup {

	/**
	 * 获取ITelephony对象
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static Telephony getTelephony(Context mContext) {
		// These are declared outside the try so the catch can report how far it got: a null method
		// means the lookup failed, and a null iBinder means the invoke failed or returned null.
		Telephony telephony = null;
		Method method = null;
		IBinder iBinder = null;
		try {
			// 通过反射获取ITelephony对象
			Class clzITelephony = Class.forName("android.os.ServiceManager");
			method = clzITelephony.getMethod("getService", String.class);
			// getService is static, so the invoke receiver is null.
			iBinder = (IBinder) method.invoke(null,
					new Object[] { Context.TELEPHONY_SERVICE });
			// 获取到iTelephony的实例化对象
			telephony = TelephonyStub.asInterface(iBinder);
		} catch (Exception e) {
			e.printStackTrace();
			logResult("failed to get ITelephony obj,has exception >>"
					+ (e.getClass() != null ? e.getClass().getName() : null)
					+ describeState(mContext, iBinder, method, null), false);
		}
		return telephony;
	}

	private static String describeState(Context mContext, IBinder iBinder,
			Method method, Telephony telephony) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("{");
		// Adds whether CALL_PHONE is granted, so a failure log shows the permission state.
		buffer.append("permission="
				+ PermissionUtil.checkPermission(mContext,
						Manifest.permission.CALL_PHONE) + ",");
		if (iBinder == null)
			buffer.append("IBinder=null,");
		if (method == null)
			buffer.append("Method=null,");
		if (telephony == null)
			buffer.append("ITelephony=null,");
		buffer.append("}");
		return buffer.toString();
	}

	/**
	 * 结束通话
	 */
	public static boolean hangUp(Context mContext) {
		boolean val = false;
		Telephony telephony;
		try {
			telephony = getTelephony(mContext);
			// Null, for example, when getTelephony caught an exception and already logged it.
			if (telephony == null) {
				logResult("failed to hang up,is null", false);
				return false;
			}
			// The same result is returned and passed as the success flag of the log entry.
			val = telephony.endCall();
			logResult("telephony end call results=" + val, val);
		} catch (Exception e1) {
			e1.printStackTrace();
			logResult(
					"failed to hang up,has exception >>"
							+ (e1.getClass() != null ? e1.getClass().getName()
									: null)
							+ "("
							+ PermissionUtil.checkPermission(mContext,
									Manifest.permission.CALL_PHONE) + ")",
					false);
			return false;
		}
		return val;
	}

	private static void logResult(String message, boolean isSuccess) {
		// Each message goes to both loggers.
		Logger.log(null, message, 1);
		LogManager.getInstance().log(null, LogLevel.Warning_Message, isSuccess,
				message, null);
	}

	/**
	 * 结束通话，不记录日志
	 */
	public static boolean hangUpQuietly(Context mContext) {
		boolean val = false;
		try {
			Telephony telephony = getTelephony(mContext);
			// 获取失败时直接返回false
			if (telephony != null) {
				telephony.endCallOrThrow();
				// Success means endCallOrThrow returned without throwing; a RemoteException leaves
				// val false.
				val = true;
			}
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
		return val;
	}
}
