// Stand-in for the Creative PC700 SDK's 12-lead replay player; no device screen is driven.
package com.creative.pod.pc700;

import android.content.Context;

import com.creative.pod.filemanage.PC700FileOperation;

public class PC700ECG12RePlay {
	public PC700ECG12RePlay(Context context, PC700FileOperation.IFileOperateCallBack callBack) {
	}

	public void Start() {
	}

	public void Stop() {
	}
}
