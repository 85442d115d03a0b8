/*
 * Callbacks that AnalyseThread invokes from its own thread as it decodes status, settings and list
 * frames; onEnd comes from ReceiveCallback.
 */
package com.velraria.protocol;

import com.evnevik.ReceiveCallback;
import com.evnevik.WaveHelper;

import java.util.List;

public interface DataListener extends ReceiveCallback{
	@Override
	void onEnd();
	
	// 状态数据
	void onStatus(int mode,int seconds,float iBus,boolean bPreCharged,int preCharged,float iPreCharge);

	// 参数，每个值取自一个字节的高/低四位
	void onSettings(int switchON,int preChargeMode,int vBatUnit,int vBatMin);
	
	// 波形
	void onItems(List<WaveHelper.Wave> items);
}
