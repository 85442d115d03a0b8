package com.dallatec.file2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一条血氧记录（.SPO 文件），data 以 "spo"/"PR" 为键
 */
public class SpoRecord {
	public int index;
	public int mode;
	public String time;
	/**
	 * Starts empty, so a record without samples has no keys at all.
	 */
	public Map<String, List<Integer>> data = new HashMap<String, List<Integer>>();
}
