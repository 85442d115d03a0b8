// Stand-in for the Creative PC700 SDK's file callback type.
package com.creative.pod.filemanage;

public class PC700FileOperation {
	public interface IFileOperateCallBack {
	}
}
