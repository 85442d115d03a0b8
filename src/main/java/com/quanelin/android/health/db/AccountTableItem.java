/*
 * Holds one account row as a map from column name to value, and the key constants double as the
 * ACCOUNT_TABLE column names that the database manager uses in its queries and inserts. Each typed
 * accessor casts the stored value to String, so a key that was never set reads as null.
 */
package com.quanelin.android.health.db;

import java.util.HashMap;

public class AccountTableItem extends HashMap<String, Object> {
	
	public static final String USER_ID = "user_id";
	public static final String USER_NAME = "user_name";
	public static final String NICK_NAME = "nick_name";
	public static final String TOKEN = "token";
	public static final String HEAD_IMG = "head_img";
	public static final String IS_VIP = "is_vip";
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * If a non-String value is put under USER_ID through the plain map API, this cast throws
	 * ClassCastException.
	 */
	public String getUserId(){
		return (String) get(USER_ID);
	}
	
	public void setUserId(String id){
		put(USER_ID, id);
	}
	public String getUserName(){
		return (String) get(USER_NAME);
	}
	
	public void setUserName(String id){
		put(USER_NAME, id);
	}
	
	public String getNickName(){
		return (String) get(NICK_NAME);
	}
	
	public void setNickName(String name){
		put(NICK_NAME, name);
	}
	
	public String getToken(){
		return (String) get(TOKEN);
	}
	
	public void setToken(String token){
		put(TOKEN, token);
	}
	
	public String getHeadImg(){
		return (String)get(HEAD_IMG);
	}
	
	public void setHeadImg(String img){
		put(HEAD_IMG, img);
	}
	
	public void setIsVip(String isVip){
		put(IS_VIP, isVip);
	}
	
	public String getIsVip(){
		return (String) get(IS_VIP);
	}
	
}
