/*
 * Uploads an image with its metadata to the file server as a multipart POST on a background
 * thread. uploadImage reads the member id from SessionState, builds the metadata with
 * buildUploadParams and serialises it with mapToJson. It signs that JSON through
 * ClingNetWorkService and writes text parts plus the image bytes into a MultipartEntity. The
 * outcome goes to the callback of the NetworkRequest passed in: onMapResponse when status_code is
 * "200", and onSuccess otherwise, with the JSON or the exception.
 */
package com.tortavia.clingsdk.network;

import com.tortavia.clingsdk.util.SdkUtils;
import com.tortavia.clingsdk.util.SessionState;
import com.tortavia.clingsdk.util.TagLogger;
import com.tortavia.clingsdk.util.TimeUtils;
import com.tortavia.clingsdk.util.json.JsonUtil;
import com.tortavia.clingsdk.model.UserProfileModel;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.client.NonRepeatableRequestException;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploader {
	private static String TAG = ImageUploader.class.getSimpleName();
	
	private final String[] fileExtensions = {".jpg", ".jpeg", ".png", ".bmp", ".gif", ".txt", ".doc", ".docx", ".csv", ".xls", ".xlsx", ".pdf"};
	
	
	/**
	 * Build a json string by manually add elements and format
	 * @param param map to serialize; lists inside it must hold maps
	 */
	private static String mapToJson(Map<String, Object> param) {
		// Keys come out in HashMap iteration order, and every quote is written as a backslash then
		// a quote, so {"a":"b"} becomes {\"a\":\"b\"}. String values are not otherwise escaped.
		// Each map in a list value is serialised by recursion.
		StringBuilder sb = null;
		if (param != null) {
			sb = new StringBuilder();
			
			sb.append("{");
			int itemCount = 0;
			for (String key : param.keySet()) {
				if (itemCount > 0) {
					sb.append(",");
				}
				
				// Quotes are written backslash-escaped
				sb.append("\\\"" + key + "\\\":");
				
				Object value = param.get(key);
				
				// A null value leaves the key followed by a bare colon.
				if (value == null) {
					// don't append anything
				}
				else if (value instanceof List) {
					List<Map> merges = (List)value;
					sb.append("[");
					int mergeItemCount = 0;
					for (Map merge : merges) {
						if (mergeItemCount > 0) {
							sb.append(",");
						}
						
						sb.append(mapToJson(merge));
						
						mergeItemCount++;
					}
					sb.append("]");
				}
				else if (value instanceof String) {
					sb.append("\\\"" + value.toString() + "\\\"");
				}
				else {
					sb.append(value.toString());
				}
				
				itemCount++;
			}
			sb.append("}");
		}
		
		return sb.toString();
	}
	
	
	/**
	 * Holds fixed metadata: a category derived from the type, and two centre-square crops of 150
	 * and 250 pixels.
	 */
	private static Map<String, Object> buildUploadParams(int type, String baseFileName) {
		Map<String, Object> root = new HashMap<String, Object>();
		
		root.put("category", SdkUtils.getFileCategory(type));
		root.put("type", "pictures");
		root.put("client", "user");
		
		UserProfileModel sessionData = SessionState.getInstance().getUserProfile();
		// userid is added only when a profile exists.
		if (sessionData != null ) {
			root.put("userid", sessionData.mMemberId);
		}
		
		List<Map> merge = new ArrayList<Map>();
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", "centersquare");
		map.put("width", 150);
		map.put("height", 150);
		merge.add(map);
		
		map = new HashMap<String, Object>();
		map.put("type", "centersquare");
		map.put("width", 250);
		map.put("height", 250);
		merge.add(map);
		
		root.put("crop", merge);
		
		return root;
	}
		
	/**
	 * Upload image to the file server.
	 * 
	 * @param type the type of image file
	 * @param imageData byte array generated from image file
	 * @param udid device's uuid
	 * @param version version sent with the upload
	 * @param request request whose callback receives the result
	 */
	public static void uploadImage(final int type, final byte[] imageData, final String udid, final String version, NetworkRequest request) throws NonRepeatableRequestException {
		TagLogger.enableTag(TAG);
		
		// The callback is read once, so the worker thread and the outer catch both report to the
		// same one. It is null when request is null.
		final RequestCallback callback = (request != null) ? request.callback : null;
		
		try {
			UserProfileModel sessionData = SessionState.getInstance().getUserProfile();
			
			// Without a positive member id no upload starts and the callback hears nothing.
			if (sessionData.mMemberId <= 0) {
				// exit early
				return;
			}
			
			// The file name is the member id plus a GMT+8 month_day_hour_minute_second stamp.
			// Member 42 gets 42_MM_dd_HH_mm_ss.png for type 0; every other type gets .jpg.
			SimpleDateFormat sdf = new SimpleDateFormat("MM_dd_HH_mm_ss", Locale.US);
			String timeString = TimeUtils.formatDateInZone(new Date(System.currentTimeMillis()), sdf, TimeZone.getTimeZone("GMT+8"));
			String baseFileName = String.format(Locale.US, "%d_%s", sessionData.mMemberId, timeString);
			
			String extension = (type == 0) ? "png" : "jpg";
			
			String fileName = baseFileName + "." + extension;
			
			
			String timestamp = String.valueOf(TimeUtils.getCurrentTimeSeconds());
			String requestBody = mapToJson(buildUploadParams(type, baseFileName));
			
			// The signature is computed over the same requestBody and timestamp strings that are
			// sent as parts below.
			String params = ClingNetWorkService.createSignatureWithParamStringOld(requestBody, timestamp);
	        
	        MultipartEntity entity = new MultipartEntity("----WebKitFormBoundaryHK8cnWpYILsvr3LC");
	        
	        entity.addTextPart("udid", udid);
	        entity.addTextPart("version", version);
	        entity.addTextPart("timestamp", timestamp);
	        entity.addTextPart("signature", params);
	        entity.addTextPart("request_body", requestBody);
	        
	        // Writes only the part header; the image bytes follow below
	        entity.addFilePart("ufile", null, fileName, extension);
	        
	        // appendBytes adds the raw image and then a line break, which completes the ufile part
	        // before finish writes the closing boundary.
	        entity.appendBytes(imageData);
	        
	        entity.finish();
	        
	        TagLogger.logInfo(TAG, "entity:\n" + entity.toString());
	        
	        final HttpPost post = new HttpPost(SdkUtils.cloudUrl("http://upload.vendor.example:8091/api/direct"));
	        
	        HttpParams params2 = new BasicHttpParams();
	        params2.setParameter("charset", "UTF-8");
	        params2.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
	        params2.setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
	        
	        
	        // Sets the request's url so callbacks can identify this reply by URL.
	        if (request != null) {
	        	request.url = SdkUtils.cloudUrl("http://upload.vendor.example:8091/api/direct");
	        }
	        
	        post.setEntity(entity);
	        
	        final HttpClient client = new DefaultHttpClient(params2);
	        
	        final RequestCallback finalCallback = callback;
	        
	        // Network I/O runs on a new thread, so the callbacks below are invoked on that thread,
	        // not the caller's.
	        Thread thread = new Thread(new Runnable(){
			    @Override
			    public void run() {
			        try {
			        	Header[] headers = post.getAllHeaders();
			        	for (Header header : headers) {
			        		TagLogger.logInfo(TAG, "header: " + header.getName() + ": " + header.getValue());
			        	}
			        	
			        	HttpResponse response = client.execute(post);
			        	
			        	HttpEntity httpEntity = response.getEntity();

			            String text = EntityUtils.toString(httpEntity);
			            
			            TagLogger.logInfo(TAG, "Multipart: response: %s", text);
			            
			            if (finalCallback != null) {
			            	JSONObject json;
							json = new JSONObject(text);
			            	
			            	
			            	HashMap<String, Object> jmap = new HashMap<String, Object>();
			            	JsonUtil.jsonObjectToMap(json, jmap, (String[]) null);
			            	
			            	// Success is judged by the JSON body's status_code, not the HTTP
			            	// status. Other codes go to onSuccess with the parsed JSONObject.
			            	String errorCode = json.getString("status_code");
			            	if (errorCode.equals("200")){
				                finalCallback.onMapResponse(request, jmap);
			            	}
			            	else {
			            		finalCallback.onSuccess(request, json);
			            	}
			            }
			            
			        } catch (ClientProtocolException e) {
			            e.printStackTrace();
			            if (finalCallback != null) {
			            	finalCallback.onSuccess(request, e);
			            }
			        } catch (IOException e) {
			            e.printStackTrace();
			            if (finalCallback != null) {
			            	finalCallback.onSuccess(request, e);
			            }
			        } catch (JSONException e) {
			        	e.printStackTrace();
			            if (finalCallback != null) {
			            	finalCallback.onSuccess(request, e);
			            }
					}
			    }
			});
	        
	        thread.start();
		}
		catch(Exception e) {
			e.printStackTrace();
			
			if (callback != null) {
				callback.onSuccess(request, e);
			}
		}
	}
	
}
