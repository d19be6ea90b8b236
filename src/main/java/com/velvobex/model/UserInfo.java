/*
 * Holds a student's profile and class details mapped from JSON keys, plus local credentials and
 * flags that have no @ModelMapper key. parse builds a UserInfo from a response whose payload sits
 * under a "result" object. getUser returns the first stored user row, or null.
 */
package com.velvobex.model;

import app.tga.VelvoBexApplication;

import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.modelmapper.ModelMapHelper;
import com.telvirix.modelmapper.ModelMapper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends ActiveRecordBase
{
	@ModelMapper(JsonKey="studname") public String StudentName ="" ;
	@ModelMapper(JsonKey="facebook_id") public String FacebookId ="" ;
	@ModelMapper(JsonKey="login_id") public int Login_Id = 0;
	@ModelMapper(JsonKey="im") public String IM = "";
	@ModelMapper(JsonKey="class_id") public int ClassId = 0;
	@ModelMapper(JsonKey="std_id") public int StandardId = 0;
	@ModelMapper(JsonKey="class_slug") public String ClassSlug = "";
	@ModelMapper(JsonKey="class_image_thumbs") public String class_image_thumbs = "";
	@ModelMapper(JsonKey="class_image_medium") public String class_image_medium = "";
	@ModelMapper(JsonKey="class_image_large") public String class_image_large = "";
	@ModelMapper(JsonKey="image_thumbs") public String image_thumbs = "";
	@ModelMapper(JsonKey="image_medium") public String image_medium = "";
	@ModelMapper(JsonKey="image_large") public String image_large = "";
	@ModelMapper(JsonKey="imei_id") public String imei_id = "";
	@ModelMapper(JsonKey="classname") public String classname = "";
	
	public String UserName = "";
	public String Password = "";
	public boolean isDemo = false;
	public boolean isDataUpload = false;
	
	
	public static UserInfo parse(String json)
	{
		UserInfo user = null;
		
		try 
		{
			// If newEntity throws, parse returns null. If it succeeds but the JSON is malformed or
			// lacks "result", parse returns the blank entity created here.
			user = VelvoBexApplication.Connection().newEntity(UserInfo.class);
		 
			 JSONObject main = new JSONObject(json);
			 if(main != null)
			 {
				 JSONObject result = main.getJSONObject("result");
				 ModelMapHelper<UserInfo> helper = new ModelMapHelper<UserInfo>();
				 // ModelMapHelper replaces the entity from newEntity with an object built from the
				 // keys of the "result" object.
				 user = helper.getObject(UserInfo.class, result);
			 }
			 
		} 
		catch (ActiveRecordException e) 
		{
			e.printStackTrace();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return user;
	}
	
	public static UserInfo getUser()
	{
		UserInfo user = null;
		
		try 
		{
			// Catches any Exception, not only ActiveRecordException, so a failure yields null just
			// like an empty table.
			List<UserInfo> users = VelvoBexApplication.Connection().findAll(UserInfo.class);
			
			if(users != null && users.size() > 0)
			{
				user = users.get(0);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return user;
	}

	
	
}
