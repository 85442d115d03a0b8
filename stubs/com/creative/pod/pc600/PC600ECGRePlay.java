// Stand-in for the Creative PC600 SDK's replay player; no device screen is driven.
package com.creative.pod.pc600;

import android.content.Context;

import com.creative.pod.filemanage.PC600FileOperation;

public class PC600ECGRePlay {
	public PC600ECGRePlay(Context context, PC600FileOperation.IFileOperateCallBack callBack) {
	}

	public void Start() {
	}

	public void Stop() {
	}
}
