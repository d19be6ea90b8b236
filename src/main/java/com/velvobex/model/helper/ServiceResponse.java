/*
 * Wraps the raw JSON text of one API reply and reads the result object's error, success and code
 * fields from it. Each reader returns a default when the text does not parse.
 */
package com.velvobex.model.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceResponse {
	
	public String RawResponse;
	/**
	 * ServiceHelper fills this from isError(), while offline replies set it directly.
	 */
	public boolean isError = false;	
	public String ErrorMessage = "";
	
	public int Tag = 0;
	public String TAG="";
	public boolean isOffline=false;
	
	public boolean isError()
	{
		boolean errorFlag = false;
		
		//{"result":{"code":2012,"error":"Class is not assigned against this discussion"}}
		//{"result":{"code":0,"error":"","success":"ok"}}
        
		try {
			JSONObject main = new JSONObject(this.RawResponse);
			String strError= main.getJSONObject("result").optString("error");
			// The error must be longer than one character, so "" or a one-character error means
			// success. A missing error key gives "" through optString.
			if(strError.length() > 1)// having error
			{
				return true;	
			}			
		} catch (JSONException e) {
			// Text that is not JSON, such as an empty body, or that lacks a result object, counts
			// as no error.
			return false;			
		}	
		return errorFlag;
	}
	
	public String getErrorMessage()
	{
		String strError="";
		try {
			JSONObject main = new JSONObject(this.RawResponse);
			strError= main.getJSONObject("result").optString("error");
				
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return strError;
	}
	
	public String GetSuccessMessage()
	{
		String strSuccess="";
		try {
			JSONObject main = new JSONObject(this.RawResponse);
			strSuccess= main.getJSONObject("result").optString("success");
				
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return strSuccess;
	}

	
	public String GetCode()
	{
		String strCode="";
		try {
			JSONObject main = new JSONObject(this.RawResponse);
			// The code comes back as text, for example "2012", or "" when it is absent or the
			// reply is unparseable.
			strCode= main.getJSONObject("result").optString("code");
				
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return strCode;
	}
}
