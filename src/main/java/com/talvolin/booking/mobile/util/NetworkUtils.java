/*
 * Provides the network side of the update flow. fetchVersionInfo() gets a JSON version list
 * through httpGet() and maps its first entry to an AppVersionInfo. downloadApk() streams an APK to
 * external storage while updating a progress dialog. getAppVersion() supplies the local version
 * string to compare against.
 */
package com.talvolin.booking.mobile.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import com.talvolin.booking.mobile.R;
import com.talvolin.booking.mobile.model.AppVersionInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetworkUtils {
	/**
	 * Returns null without any network access when external storage is not mounted. Otherwise the
	 * file always has the same name in the storage root, so each download overwrites the previous
	 * one.
	 */
	public static File downloadApk(String downLoadUrl, ProgressDialog progressDialog) throws IOException{
		File file = null;
		String sdStatus = Environment.getExternalStorageState(); 
		// 检测sd是否可用  
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
        	return null;
        } else {
        	URL url = new URL(downLoadUrl);
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setConnectTimeout(5 * 1000);
	        // getContentLength() returns -1 when the server sends no length, so the bar's maximum
	        // is meaningful only for responses that declare one.
	        progressDialog.setMax(conn.getContentLength());
	        InputStream is = conn.getInputStream();
	        file = new File(Environment.getExternalStorageDirectory(), "bookingUpdate.apk");
	        FileOutputStream fos = new FileOutputStream(file);
	        BufferedInputStream bis = new BufferedInputStream(is);
	        try {
		        byte[] buffer = new byte[1024];
		        int len;
		        int total = 0;
		        while ((len = bis.read(buffer)) != -1) {
		        	fos.write(buffer, 0, len);
		        	total += len;
		            // Progress is the running byte total, in the same unit as setMax; after three
		            // full reads it is 3072.
		            progressDialog.setProgress(total);
		        }
	        } finally {
		        fos.close();
		        bis.close();
		        is.close();
	        }
        }
        return file;
	}
	
	/**
	 * UpdateChecker compares this resource string, not the installed package's versionName, with
	 * the server's value.
	 */
	public static String getAppVersion(Context context) {
		return context.getResources().getString(R.string.str_app_version);
	}
	
	/**
	 * Performs a GET with a 3-second connect timeout and a 5-second socket timeout, and returns
	 * the body decoded as UTF-8. The status code is not examined, and a response without an entity
	 * yields an empty string.
	 */
	public static String httpGet(String uri) throws IOException {
		StringBuilder sb = new StringBuilder();  
        
        HttpClient client = new DefaultHttpClient();
  
        //连接超时和Socket超时
        HttpParams httpParams = client.getParams();  
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);  
        HttpConnectionParams.setSoTimeout(httpParams, 5000);  
          
        HttpGet get = new HttpGet(uri);  
   
        try {
            HttpResponse response = client.execute(get);  
  
            // Get hold of the response entity
            HttpEntity entity = response.getEntity();
       
            // If the response does not enclose an entity, there is no need
            // to worry about connection release
          
            if (entity != null) {  
                // A Simple JSON Response Read  
                InputStream is = entity.getContent();  

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8192);
            
            
                //读取InputStream为String      
                String line = "";   
                // readLine() drops line terminators, so "\n" is added back after each line;
                // "a\r\nb" becomes "a\nb\n", with a trailing newline even when the body had none.
                while ((line = bufferedReader.readLine()) != null) {  
                    line += "\n";  
                    sb.append(line);  
                }
                bufferedReader.close();
            }  
        } finally {
            // Runs in finally so the connection is released whether or not reading failed.
            client.getConnectionManager().shutdown();
        }
        
        return sb.toString();
	}
	
	/**
	 * Expects a JSON array whose first object has the keys appname, apkname, version, force,
	 * content and downurl. A missing key throws JSONException, an empty array returns null, and a
	 * body that is not an array, such as an empty one, makes the JSONArray constructor throw.
	 */
	public static AppVersionInfo fetchVersionInfo(Context context) throws IOException, JSONException {
		
		String result = NetworkUtils.httpGet("http://booking.example/bookingMobile/bookingVersion.json");
		
		JSONArray jsonArray = new JSONArray(result);
		if (jsonArray != null && jsonArray.length() > 0) {
			JSONObject jo = jsonArray.getJSONObject(0);
			AppVersionInfo versionInfo = new AppVersionInfo();
			versionInfo.setAppName(jo.getString("appname"));
			versionInfo.setApkName(jo.getString("apkname"));
			versionInfo.setVersion(jo.getString("version"));
			versionInfo.setForce(jo.getString("force"));
			versionInfo.setContent(jo.getString("content"));
			versionInfo.setDownloadUrl(jo.getString("downurl"));
			
			return versionInfo;
		}
		
		return null;
	}
}
