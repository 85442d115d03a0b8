/*
 * Holds three levels of place lists for a picker: provinces, sub-cities and counties. Each load
 * method clears its own name and id lists, then refills them from CityInfo entries so that name i
 * and id i describe the same entry, and returns the name list. One lazily created instance is
 * shared. Callers load provinces from a list, sub-cities keyed by a province name, and counties
 * keyed by a sub-city name.
 */
package com.quanelin.android.health.datepicker;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityDataManager {
	
	
	/**
	 * Load methods return these lists themselves, and the next load of the same level clears them,
	 * so a list a caller kept will change under it.
	 */
	private ArrayList<String> cityNames = new ArrayList<String>();
	private ArrayList<String> subCityNames = new ArrayList<String>();
	private ArrayList<String> countyNames = new ArrayList<String>();
	private Context context;

	/**
	 * Public id lists that run parallel to the name lists by index. The setters replace a whole
	 * list rather than its contents.
	 */
	public ArrayList<String> subCityIds = new ArrayList<String>();
	public ArrayList<String> countyIds = new ArrayList<String>();
	public ArrayList<String> cityIds = new ArrayList<String>();
	
	public ArrayList<String> getCityIds() {
		return cityIds;
	}


	public ArrayList<String> getSubCityIds() {
		return subCityIds;
	}


	public void setSubCityIds(ArrayList<String> subCityIds) {
		this.subCityIds = subCityIds;
	}


	public ArrayList<String> getCountyIds() {
		return countyIds;
	}


	public void setCountyIds(ArrayList<String> countyIds) {
		this.countyIds = countyIds;
	}


	public void setCityIds(ArrayList<String> cityIds) {
		this.cityIds = cityIds;
	}


	public static CityDataManager instance;  
    private CityDataManager() {   
    }   
    /**
     * Created on the first call and reused afterwards, so the lists persist between loads.
     */
    public static CityDataManager getInstance() { 
        if (instance == null) {  
            instance = new CityDataManager();   
        }   
        return instance;   
    }  
	
	/**   
     * 加载省级数据   
     */  
	public ArrayList<String> loadCities(List<CityInfo> cityAddressInfo){
		
		// Clearing both lists before refilling keeps ids aligned with names; without it a reload
		// would append, and index i would no longer match between the two lists.
		if (cityIds.size()>0) {
			cityIds.clear();
		}
		if (cityNames.size()>0) {
			cityNames.clear();
		}
		for (int i = 0; i <cityAddressInfo.size(); i++) {
			cityNames.add(cityAddressInfo.get(i).getCityName());
			cityIds.add(cityAddressInfo.get(i).getId());
		}

		return cityNames;
	}

	/**   
     * 加载市级数据
     */  
	public ArrayList<String> loadSubCities(HashMap<String, List<CityInfo>> cityAreaInfo, String provinceName){
		
		if (subCityIds.size()>0) {
			subCityIds.clear();
		}
		if (subCityNames.size()>0) {
			subCityNames.clear();
		}
		List<CityInfo> cityAreaInfolist=new ArrayList<CityInfo>();
		// The new list made above is replaced by the map's list, so provinceName must be a key;
		// for example, a key mapping to two entries yields two names.
		cityAreaInfolist=cityAreaInfo.get(provinceName);
		
		for (int i = 0; i <cityAreaInfolist.size(); i++) {
			subCityNames.add(cityAreaInfolist.get(i).getCityName());
			subCityIds.add(cityAreaInfolist.get(i).getId());
		}

		return subCityNames;
	}
	
	/**   
     * 加载区/县级数据
     */  
	public ArrayList<String> loadCounties(HashMap<String, List<CityInfo>> cityAreaInfo, String subCityName){
		
		if (countyIds.size()>0) {
			countyIds.clear();
		}
		if (countyNames.size()>0) {
			countyNames.clear();
		}
		
		List<CityInfo> cityAreaInfolist=null;
		if (null==cityAreaInfolist) {
			cityAreaInfolist=new ArrayList<CityInfo>();
		}else {
			cityAreaInfolist.clear();
		}
		// This lookup alone decides the list used, so subCityName must be a key in the map.
		cityAreaInfolist=cityAreaInfo.get(subCityName);
		
		for (int j = 0; j <cityAreaInfolist.size(); j++) {
			countyNames.add(cityAreaInfolist.get(j).getCityName());
			countyIds.add(cityAreaInfolist.get(j).getId());
		}
		return countyNames;
	}



	
	
	
}
