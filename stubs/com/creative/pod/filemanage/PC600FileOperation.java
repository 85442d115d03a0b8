// Stand-in for the Creative PC600 SDK's file callback type.
package com.creative.pod.filemanage;

public class PC600FileOperation {
	public interface IFileOperateCallBack {
	}
}
