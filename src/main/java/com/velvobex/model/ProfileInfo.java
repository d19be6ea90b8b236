/*
 * Keeps the user's profile as a stored record and syncs it with the remote service. LoadProfile
 * answers from the stored copy when one exists and otherwise calls the profile service with this
 * object as callback; CallFinish then replaces the stored row and reports through m_delegate, so
 * LoadProfile has to run before those callbacks. saveProfile posts the edited fields and, on
 * success, saves them locally and copies the Facebook id into the user record.
 */
package com.velvobex.model;

import app.tga.VelvoBexApplication;

import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;
import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.common.Utils;
import com.telvirix.modelmapper.ModelMapHelper;
import com.telvirix.modelmapper.ModelMapper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileInfo extends ActiveRecordBase implements ServiceHelper.ServiceHelperDelegate {
	
	@ModelMapper(JsonKey = "id", IsUnique = true)
	public int id=0;
	
	@ModelMapper(JsonKey = "login_id")
	public int login_id=0;
	
	@ModelMapper(JsonKey = "class_id")
	public int class_id=0;
	
	@ModelMapper(JsonKey = "name")
	public String name="";
	
	@ModelMapper(JsonKey = "address")
	public String address="";
	
	@ModelMapper(JsonKey = "area_id")
	public int area_id=0;
	
	@ModelMapper(JsonKey = "zipcode")
	public String zipcode="";
	
	@ModelMapper(JsonKey = "city_id")
	public int city_id=0;
	
	@ModelMapper(JsonKey = "state_id")
	public int state_id=0;
	
	@ModelMapper(JsonKey = "school_id")
	public String school_id="";
	
	@ModelMapper(JsonKey = "phone_number")
	public String phone_number="";
	
	@ModelMapper(JsonKey = "emailid")
	public String emailid="";
	
	@ModelMapper(JsonKey = "thumbs_imgurl")
	public String imgurl="";
	
	@ModelMapper(JsonKey = "otherinfo")
	public String otherinfo="";
	
	@ModelMapper(JsonKey = "authorise")
	public int authorise=0;
	
	@ModelMapper(JsonKey = "add_date")
	public String add_date="";
	
	@ModelMapper(JsonKey = "gender")
	public String gender="";
	
	@ModelMapper(JsonKey = "state_name")
	public String state_name="";

	@ModelMapper(JsonKey = "city_name")
	public String city_name="";

	/**
	 * m_fb_id and profile_base carry no ModelMapper key; saveProfile sends them as facebook_id and
	 * photo.
	 */
	public String m_fb_id="";
	
	public String profile_base="";
	
	/**
	 * Set by LoadProfile and read by CallFinish and CallFailure; a second LoadProfile on the same
	 * instance replaces it.
	 */
	public ModelDelegates.LoadModelDelegate<ProfileInfo> m_delegate=null;
	public void LoadProfile(ModelDelegates.LoadModelDelegate<ProfileInfo> delegate) throws Exception {

		if (delegate == null) {
			throw new Exception("Delegate could not be null.");
		}
		m_delegate = delegate;
		// A stored profile is delivered synchronously and no request is made.
		ProfileInfo profile=getProfile();
		if(profile!=null)
		{
			m_delegate.ModelLoaded(profile);
		}
		else {
			UserInfo info = UserInfo.getUser();
			ServiceHelper helper = new ServiceHelper("profile");
			// The profile id sent is the user's login id.
			helper.addParam("profile_id", info.Login_Id);
			helper.call(this);
		}
	}

	/**
	 * The values are sent as they are; ServiceHelper encodes them. Both student_id and profile_id
	 * carry the login id. The delegate may be null.
	 */
	public void saveProfile(final ModelDelegates.SaveDataDelegate<ProfileInfo> delegate) {
		UserInfo info = UserInfo.getUser();
		ServiceHelper helper = new ServiceHelper("save-profile",	ServiceHelper.RequestMethod.POST);
		helper.addParam("name", name);
		helper.addParam("student_id", info.Login_Id);
		helper.addParam("profile_id", info.Login_Id);
		helper.addParam("emailid", emailid);
		helper.addParam("photo", profile_base);
		helper.addParam("phone_number", phone_number);
		helper.addParam("school_name", school_id);
		helper.addParam("facebook_id", m_fb_id);
		Utils.LogInfo("PROFILE PIC BASE 64======>>>"+profile_base);
		
		helper.call(new ServiceHelper.ServiceHelperDelegate() {
			
			@Override
			public void CallFinish(ServiceResponse res) {
				
				if (!res.isError()) {
					try {
						// Saves this instance as the local profile, then stores m_fb_id on the
						// user record; a local save error is only printed and success is still
						// reported.
						save();
						info.FacebookId=m_fb_id;
						info.save();
					} catch (ActiveRecordException e) {
						e.printStackTrace();
					}
					if (delegate != null)
						delegate.DataSavedSuccessfully(ProfileInfo.this);
				} else {
					if (delegate != null)
						delegate.DataSavedFailedWithError(res.getErrorMessage());
				}
			}
			

			@Override
			public void CallFailure(String ErrorMessage) {
				
				if (delegate != null)
					delegate.DataSavedFailedWithError(ErrorMessage);
			}
		});
		
	}

	@Override
	public void CallFinish(ServiceResponse res) {
		try {
		
		 if(!res.isError())
		 {
			// Expects a ProfileData array whose elements each hold a Data object; a missing key
			// throws JSONException, which is printed without notifying the delegate.
			JSONObject ResponseRoot = new JSONObject(res.RawResponse);

			JSONArray profilelist = ResponseRoot.getJSONArray("ProfileData");
			
			for(int i=0; i<profilelist.length(); i++){
			JSONObject data = profilelist.getJSONObject(i);
			if(data!=null){
				JSONObject profile= data.getJSONObject("Data");
				
				ModelMapHelper<ProfileInfo> mapper=new ModelMapHelper<ProfileInfo>();
				ProfileInfo info=mapper.getObject(ProfileInfo.class, profile);
				// Deleting the stored profile before saving the new one keeps getProfile, which
				// reads only the first row, returning the latest data.
				ProfileInfo pinfo=getProfile();
				if(pinfo!=null)
				{
					pinfo.delete();
				}
				info.save();
				if (m_delegate != null)
					m_delegate.ModelLoaded(info);
			}
			}
		 }
		 else {
			 if (m_delegate != null)
					m_delegate.ModelLoadFailedWithError(res.getErrorMessage());
		}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ActiveRecordException e) {
		}
	}

	@Override
	public void CallFailure(String ErrorMessage) {
		// Relies on m_delegate having been set by LoadProfile.
		m_delegate.ModelLoadFailedWithError(ErrorMessage);
		
	}
	
	
	public static ProfileInfo getProfile(){
		ProfileInfo profile=null;
		try {
			// Returns the first stored profile, or null when none exists or the query throws.
			List<ProfileInfo> list = VelvoBexApplication.Connection().findAll(ProfileInfo.class);
			if(list!=null && list.size()>0){				
				profile=list.get(0);				
			}
		} catch (Exception e) {
			
		}
		return profile;
	}

	
	public static void deleteProfile(){
		try {
			VelvoBexApplication.Connection().delete(ProfileInfo.class);
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
	}

}
