package com.velraria.protocol;

import com.serial.link.StreamErrorListener;
import com.serial.link.WaveCodec;

import java.util.List;

public interface DataListener extends StreamErrorListener{
	@Override
	void onError();
	
	// 状态数据
	void onStatus(int mode,int seconds,float iBus,boolean bPreCharged,int preCharged,float iPreCharge);

	// 参数，每个值取自一个字节的高/低四位
	void onSettings(int switchON,int preChargeMode,int vBatUnit,int vBatMin);
	
	// 波形
	void onItems(List<WaveCodec.Wave> items);
}
