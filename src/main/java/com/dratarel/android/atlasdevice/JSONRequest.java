/*
 * Posts form-encoded parameters plus the stored credentials to a URL with the Apache HTTP client
 * and returns the response body as text. When a credential is blank, the status is not 200 or a
 * step throws, it returns a fixed JSON-like error string instead. getJSONFromUrl parses whichever
 * string comes back, so callers get an object in either case.
 */
package com.dratarel.android.atlasdevice;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Executes HTTP requests for JSON
 * 
 */
public class JSONRequest {

	// Settings
	private String apiSid = null;
	private String apiSecret = null;

	public JSONRequest(String apiSid, String apiSecret) {
		setApiSidAndSecret(apiSid, apiSecret);
	}

	public void setApiSidAndSecret(String apiSid, String apiSecret) {
		this.apiSid = apiSid;
		this.apiSecret = apiSecret;
	}
	
	/**
	 * extraParamaters must be non-null and modifiable. The two credential pairs are appended to
	 * it, so a list reused across calls gains another pair of each on every call.
	 */
	public String getStringFromUrl(String url, List<NameValuePair> extraParamaters) {
		
		// Both credentials are checked before any request is built, so a blank one returns without
		// touching the network.
		if (this.apiSid == null || this.apiSid.length() == 0)
			return "{'status':'failed','errors':['apiSid can not be blank or null']}";
	
		if (this.apiSecret == null || this.apiSecret.length() == 0)
			return "{'status':'failed','errors':['apiSecret can not be blank or null']}";
		
		for(NameValuePair p : extraParamaters)
			Log.i("Atlas", p.toString());
		
		extraParamaters.add(new BasicNameValuePair("api_sid", this.apiSid));
		extraParamaters.add(new BasicNameValuePair("api_secret", this.apiSecret));
		
		InputStream is = null;
		
		HttpEntity httpEntity;
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(extraParamaters));
			
			HttpResponse resp = httpclient.execute(httpPost);
			httpEntity = resp.getEntity();
			
			Log.i("Atlas", "Atlas HTTP Response Code: " + resp.getStatusLine().getStatusCode());
			
			// Any status other than 200 returns at once, and the body is never read.
			if(resp.getStatusLine().getStatusCode() != 200) {
				return "{'status': failed, errors: ['" + resp.getStatusLine().getStatusCode() + "']}";
			}
			
			is = httpEntity.getContent();
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "{'status':'failed','errors':['Error UnsupportedEncodingException']}";
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return "{'status':'failed','errors':['Error ClientProtocolException']}";
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("AtlasDevice", Log.getStackTraceString(e));
			return "{'status':'failed','errors':['Error IOException']}";
		}
		
		try {
			
			// Bytes are decoded as ISO-8859-1, one character per byte, with an 8-character read
			// buffer.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);

			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine strips line endings, so each line gets "\n" back. A one-line body of {}
				// is returned as {} followed by a newline.
				sb.append(line + "\n");
			}
			is.close();
			
			Log.i("Atlas", sb.toString());
			
			return sb.toString();
			
		} catch (Exception e) {
			Log.e("Atlas", "Error converting result " + e.toString());
			try {
				is.close();
			} catch (Exception ignored) {
			}
			return "{'status':'failed','errors':['Error parsing response.']}";
		}
		

	}
	
	/**
	 * Bad text never throws out of this method. A parse failure yields an object whose status is
	 * failed.
	 */
	public JSONObject getJSONFromUrl(String url, List<NameValuePair> extraParamaters) {
		
		// try parse the string to a JSON object
		try {
			return new JSONObject(getStringFromUrl(url, extraParamaters));

		} catch (JSONException e) {
			try {
				Log.e("Atlas", "Error parsing data " + e.toString());
				// This fixed fallback is the only other parse. null is returned only if it too
				// fails.
				return new JSONObject(
						"{'status':'failed','errors':['Error parsing json response.']}");
			} catch (JSONException e2) {
				return null;
			}
		}

	}
	

}
