/*
 * Caches the current class's settings in the local store and refreshes them from the
 * "load-class-settings" service. LoadSettings sends the stored user's class id. On a usable reply
 * it clears the table, then saves each mapped "Data" object from the "Settings" array.
 * getClassSetting then returns the first stored row. The refresh is asynchronous, so a read right
 * after LoadSettings can still see the old rows.
 */
package com.velvobex.model;

import app.tga.VelvoBexApplication;

import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;
import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.modelmapper.ModelMapHelper;
import com.telvirix.modelmapper.ModelMapper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassSettingInfo extends ActiveRecordBase {


    /**
     * Returns the first stored row, or null when the table is empty or the query throws.
     */
    public static ClassSettingInfo getClassSetting() {
        try {
            List<ClassSettingInfo> lst = VelvoBexApplication.Connection()
                    .findAll(ClassSettingInfo.class);
            if (lst != null && lst.size() > 0)
                return lst.get(0);
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes every stored row of this type. Errors are only printed.
     */
    public static void ClearSettings() {
        try {
            VelvoBexApplication.Connection().delete(ClassSettingInfo.class);

        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
    }

    public static void LoadSettings() {
        ServiceHelper helper = new ServiceHelper("load-class-settings");
        UserInfo user = UserInfo.getUser();
        helper.addParam("class_id", user.ClassId);
        helper.call(new ServiceHelper.ServiceHelperDelegate() {

            @Override
            public void CallFinish(ServiceResponse res) {
                // The body is handled only when the reply is not an error and is a non-empty
                // string other than the literal "null".
                if (!res.isError() && res.RawResponse != null
                        && !res.RawResponse.equalsIgnoreCase("null")
                        && res.RawResponse.length() > 0) {
                    try {
                        // The old rows are removed once the Settings array is read, so a reply
                        // that does not parse keeps them. A save failure after this point leaves
                        // the table only partly refilled.
                        JSONObject resobj = new JSONObject(res.RawResponse);
                        JSONArray arr = resobj.getJSONArray("Settings");
                        ClearSettings();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            // This is a substring test on the whole serialized entry, so any entry
                            // whose text contains "Data" passes. If "Data" is then not an object
                            // key, getJSONObject throws, and the remaining entries are skipped.
                            if (obj.toString().contains("Data")) {
                                JSONObject data = obj.getJSONObject("Data");
                                if (data != null) {
                                    ModelMapHelper<ClassSettingInfo> mapper = new ModelMapHelper<ClassSettingInfo>();
                                    ClassSettingInfo info = mapper.getObject(
                                            ClassSettingInfo.class, data);
                                    // Each mapped entry is saved as its own row, so several rows
                                    // can exist after one load.
                                    if (info != null)
                                        info.save();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ActiveRecordException e) {
                        e.printStackTrace();
                    }
                }

            }

            // A transport failure is ignored, and the previously stored settings stay in place.
            @Override
            public void CallFailure(String ErrorMessage) {

            }
        });
    }

    /**
     * The unique key for mapping and storage.
     */
    @ModelMapper(IsUnique = true, JsonKey = "id")
    public int id = 0;

    @ModelMapper(JsonKey = "login_id")
    public int login_id = 0;
    @ModelMapper(JsonKey = "name")
    public String name = "";
    @ModelMapper(JsonKey = "address")
    public String address = "";
    @ModelMapper(JsonKey = "phone_number")
    public String phone_number = "";
    @ModelMapper(JsonKey = "emailid")
    public String emailid = "";
    @ModelMapper(JsonKey = "contact_person")
    public String contact_person = "";
    @ModelMapper(JsonKey = "imgurl")
    public String imgurl = "";
    @ModelMapper(JsonKey = "enable")
    public int enable = 0;
    @ModelMapper(JsonKey = "authorise")
    public int authorise = 0;
    @ModelMapper(JsonKey = "description")
    public String description = "";
    @ModelMapper(JsonKey = "video_url")
    public String video_url = "";
    @ModelMapper(JsonKey = "facebook")
    public String facebook = "";
    @ModelMapper(JsonKey = "twitter")
    public String twitter = "";

    /**
     * Starts as null, unlike the other string fields, which start empty.
     */
    @ModelMapper(JsonKey = "website")
    public String website;

    @ModelMapper(JsonKey = "linkedin")
    public String linkedin = "";
    @ModelMapper(JsonKey = "meta_title")
    public String meta_title = "";
    @ModelMapper(JsonKey = "flt")
    public String flt = "";
    @ModelMapper(JsonKey = "flt_title")
    public String flt_title = "";
    @ModelMapper(JsonKey = "aimt")
    public String aimt = "";
    @ModelMapper(JsonKey = "aimt_title")
    public String aimt_title = "";

}
