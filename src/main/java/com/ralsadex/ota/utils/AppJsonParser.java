/*
 * Fills an App or AppDetail object from a server JSON object and reports the outcome as an integer
 * code instead of throwing. parseAppDetail turns the raw string into a JSONObject and hands it to
 * parseApp, which copies each known key onto the model. Only for AppDetail instances does it also
 * copy the screenshot list and the permission text. Both methods return 0 on success, -1 for null
 * or empty input, 202 for malformed JSON, 204 for a value of the wrong type and 205 for any other
 * failure; parseAppDetail returns 203 when the string holds no value.
 */
package com.ralsadex.ota.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralsadex.ota.model.App;
import com.ralsadex.ota.model.AppDetail;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AppJsonParser{
	/**
	 * The context is not kept and the parser holds no state, so one instance can serve any number
	 * of parses.
	 */
	public AppJsonParser(Context ctx) {
		
	}	
	/**
	 * get App from json string 
	 * @param json
	 * @param app
	 */
	private int parseApp(JSONObject json, App app)
	{
		if (json==null || app==null) {
			Log.e("JsonParser", "JsonParser,parseApp,json string or app is null");
			return -1;
		}
		try {
			// Each key is copied only when it is present and non-null, so fields missing from the
			// JSON keep whatever the model already held.
			if(json.isNull("id")==false)
				app.setAppId(json.getLong("id"));
			if(json.isNull("appName")==false)
				app.setName(json.getString("appName"));
			if(json.isNull("apkPackName")==false)
				app.setPackageName(json.getString("apkPackName"));
			if(json.isNull("versionCode")==false)
				app.setVersionCode(json.getString("versionCode"));
			if(json.isNull("versionName")==false)
				app.setVersionName(json.getString("versionName"));
			if(json.isNull("appSize")==false)
				app.setSize(json.getLong("appSize"));
			if(json.isNull("appUrl")==false)
				app.setApk(json.getString("appUrl"));
			if(json.isNull("appIcon")==false)
				app.setIcon(json.getString("appIcon"));
			if(json.isNull("installFlag")==false)
			{
				if(json.getInt("installFlag") == 1)
				{
					Log.d("JsonParser"," " + app.getPackageName() + " flag = " + json.getInt("installFlag"));
				}
				app.setInstallFlag(json.getInt("installFlag"));
			}
			if(json.isNull("appDetail")==false)
				app.setDescription(json.getString("appDetail"));
			if(json.isNull("appContent")==false)
				app.setAppContent(json.getString("appContent"));
            if(json.isNull("md5")==false)
                app.setMd5(json.getString("md5"));
            if(json.isNull("isStart")==false)
				app.setIsStart(json.getInt("isStart"));
            if(json.isNull("service")==false)
                app.setService(json.getString("service"));
			//only in AppDetail to get some info
			if(app instanceof AppDetail){
				if(json.isNull("appDetail")==false)
					app.setDescription(json.getString("appDetail"));
				String appImgs = null;
				// A comma-separated string becomes the screenshot array, so "a.png,b.png" gives
				// two entries; an empty string leaves the screenshots untouched.
				if(json.isNull("appImgs")==false){
					appImgs = json.getString("appImgs");
					if(!TextUtils.isEmpty(appImgs)){
						String screenshots[] = appImgs.split(",");
						((AppDetail)app).setScreenshot(screenshots);
					}
				}
				if(json.isNull("appPermission")==false){
					((AppDetail)app).setPermission(json.getString("appPermission"));
				}
			}
		} catch(JSONException e) {
			Log.w("JsonParser", e.toString(), e);
			return 202;
		} catch(ClassCastException e) {
			Log.w("JsonParser", e.toString(), e);
			return 204;
		} catch(Exception e) {
			Log.w("JsonParser", e.toString(), e);
			return 205;
		}
		return 0;
	}
    public int parseAppDetail(String json,AppDetail appDetail){
    	if (TextUtils.isEmpty(json) || appDetail==null) {
			Log.e("JsonParser", "JsonParser,parseAppDetail,json string or appDetail is null");
			return -1;
		}
    	JSONObject jsonObject;
    	JSONTokener jsonTokener = new JSONTokener(json);
    	try {
    		if(jsonTokener.more()){
    			// A top-level array or bare value in place of an object fails this cast and
    			// returns 204 rather than 202.
    			jsonObject = (JSONObject)jsonTokener.nextValue();
    			if(jsonObject!=null)
    			{
    				return parseApp(jsonObject, appDetail);
    			}else{
    				return 203;
    			}
    		}else{
    			return 203;
    		}		
    	} catch(JSONException e) {
			Log.w("JsonParser", e.toString(), e);
			return 202;
		} catch(ClassCastException e) {
			Log.w("JsonParser", e.toString(), e);
			return 204;
		} catch(Exception e) {
			Log.w("JsonParser", e.toString(), e);
			return 205;
		}
    }
}
